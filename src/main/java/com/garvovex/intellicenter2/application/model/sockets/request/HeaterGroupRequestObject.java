/*
 * Request payload that describes a heater group. It holds a type, name, action and object name as
 * strings under OBJTYP, SNAME, ACT and OBJNAM, plus a list of member items of type T under
 * OBJLIST. The list starts empty, and addObject appends to it. setObjectList swaps in the given
 * list, which later adds then go to.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class HeaterGroupRequestObject<T> implements Serializable {
    @SerializedName(value = "OBJTYP")
    private String objectType;

    @SerializedName(value = "SNAME")
    private String name;

    @SerializedName(value = "ACT")
    private String objectAct;

    @SerializedName(value = "OBJNAM")
    private String objectName;

    @SerializedName(value = "OBJLIST")
    private List<T> objectList;

    /**
     * Creating the list here lets addObject run on a new instance; without it the first add would
     * throw NullPointerException.
     */
    public HeaterGroupRequestObject() {
        objectList = new LinkedList<T>();
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectAct() {
        return objectAct;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setObjectAct(String objectAct) {
        this.objectAct = objectAct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectName() {
        return objectName;
    }

    public List<T> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<T> objectList) {
        this.objectList = objectList;
    }

    public void addObject(T object) {
        objectList.add(object);
    }
}
