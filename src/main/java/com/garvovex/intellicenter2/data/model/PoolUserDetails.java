/*
 * Maps a pool and owner record from JSON via Gson, binding each public field to the capitalized
 * key in its annotation.
 */
package com.garvovex.intellicenter2.data.model;

import com.google.gson.annotations.SerializedName;

public class PoolUserDetails {

    @SerializedName("AccessToken")
    public String accessToken;
    @SerializedName("MAC")
    public String mac;
    @SerializedName("PoolName")
    public String poolName;
    @SerializedName("OwnerId")
    public String ownerId;
    @SerializedName("OwnerName")
    public String ownerName;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("Email")
    public String email;
    @SerializedName("Address")
    public String address;
    @SerializedName("City")
    public String city;
    @SerializedName("State")
    public String state;
    @SerializedName("Location")
    public String location;
    @SerializedName("Zip")
    public String zip;
    @SerializedName("InstallationId")
    public String installationId;
    @SerializedName("TotalAdmins")
    public int totalAdmins;
    /**
     * Boolean rather than boolean, so onLine stays null when the key is absent, while totalAdmins
     * falls to 0.
     */
    @SerializedName("OnLine")
    public Boolean onLine;
    /**
     * Bound to the key spelled SecurtityName exactly as written.
     */
    @SerializedName("SecurtityName")
    public String securityName;
}
