package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Argument of an object-affect command: the parent object's name and the list of its entries.
 */
public class ObjectListRequestObject<T> implements Serializable {

    @SerializedName(value = "OBJNAM")
    private String objectName;

    @SerializedName(value = "OBJLIST")
    private List<T> objectList;

    public ObjectListRequestObject() {
        objectList = new LinkedList<T>();
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void addObject(T object) {
        objectList.add(object);
    }
}
