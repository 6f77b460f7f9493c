/*
 * Builds the argument object for creating or editing a circuit group. The caller fills the group's
 * name, type, display name, time and DNTSTP through setters and appends members with addObject.
 * Gson then writes it out under the uppercase keys.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Argument of CREATEGROUP / EDITGROUP: the group and its members under OBJLIST. Keys follow
 * HeaterGroupRequestObject.
 */
public class CircuitGroupRequestObject<T> implements Serializable {

    @SerializedName(value = "OBJNAM")
    private String objectName;

    @SerializedName(value = "OBJTYP")
    private String objectType;

    @SerializedName(value = "SNAME")
    private String name;

    @SerializedName(value = "TIME")
    private String time;

    @SerializedName(value = "DNTSTP")
    private String dntstop;

    /**
     * Members are serialised in the order addObject received them.
     */
    @SerializedName(value = "OBJLIST")
    private List<T> objectList;

    /**
     * The list starts empty so addObject can be called at once. Setters the caller never calls
     * leave their fields null, which Gson by default leaves out of the JSON.
     */
    public CircuitGroupRequestObject() {
        objectList = new LinkedList<T>();
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDntstop(String dntstop) {
        this.dntstop = dntstop;
    }

    public void addObject(T object) {
        objectList.add(object);
    }
}
