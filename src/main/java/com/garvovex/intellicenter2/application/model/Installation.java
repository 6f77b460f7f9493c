/*
 * Models one installation of the account, parsed by Gson from the cloud list, whose JSON keys
 * differ from the field names. Equality and hashing use only the UUID. Two entries with the same
 * UUID but different names or online flags therefore count as one in a set or in list lookups.
 */
package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One installation (property) of the account, as the cloud lists it. Local rows reuse it with the
 * host in place of the property UUID. Two installations are equal when their UUIDs are.
 */
public class Installation implements Serializable {

    /**
     * Gson maps these capitalised JSON keys onto the fields; a key missing from the reply leaves
     * its field null, or false for connected.
     */
    @SerializedName("PoolName")
    private String name;
    @SerializedName("InstallationId")
    private String propertyUUID;
    @SerializedName("OnLine")
    private boolean connected;
    @SerializedName("Address")
    private String address;
    @SerializedName("City")
    private String city;
    @SerializedName("State")
    private String state;
    @SerializedName("Zip")
    private String zip;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("Email")
    private String email;
    @SerializedName("OwnerName")
    private String ownerName;
    @SerializedName("Location")
    private String location;
    /**
     * Whole-hour UTC offset as text, e.g. "-5".
     */
    @SerializedName("TimeZone")
    private String timeZone;

    /**
     * Sets only the three identifying fields; address, contact and time zone stay null on objects
     * built this way.
     */
    public Installation(String name, String propertyUUID, boolean connected) {
        this.name = name;
        this.propertyUUID = propertyUUID;
        this.connected = connected;
    }

    public String getName() {
        return name;
    }

    public String getPropertyUUID() {
        return propertyUUID;
    }

    public boolean getConnected() {
        return connected;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getLocation() {
        return location;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Compares UUIDs only: ("Pool A", "x1", true) equals ("Pool B", "x1", false).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Installation)) return false;
        String other = ((Installation) o).propertyUUID;
        // Null-safe, so two installations that both lack a UUID are equal to each other.
        return propertyUUID != null ? propertyUUID.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, with 0 for a null UUID, so the two stay
        // consistent in hash-based collections.
        return propertyUUID != null ? propertyUUID.hashCode() : 0;
    }
}
