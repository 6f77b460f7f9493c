package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A command about a single object, e.g. the OBJECTCREATED push: {"command","objnam"}.
 */
public class ObjectMessage extends CommandMessage implements Serializable {

    @SerializedName(value = "objnam")
    private String objectName;

    public String getObjectName() {
        return objectName;
    }
}
