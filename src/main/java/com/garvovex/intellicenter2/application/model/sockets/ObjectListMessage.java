package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Command message that carries a list of objects under "objectList" (GETPARAMLIST,
 * SETPARAMLIST, CREATEOBJECT, NOTIFYLIST, ...).
 */
public class ObjectListMessage<T> extends CommandMessage implements Serializable {

    @SerializedName(value = "objectList")
    private List<T> objectList;

    /**
     * objectList starts as an empty list so addToObjectList works at once.
     */
    public ObjectListMessage() {
        super();
        objectList = new ArrayList<T>();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<T> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<T> objectList) {
        this.objectList = objectList;
    }

    public void addToObjectList(T object) {
        objectList.add(object);
    }
}
