package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A command with a method and a list of string arguments, e.g. SETCOMMAND / DELETEOBJECT with the
 * object names to delete.
 */
public class MethodCommandMessage extends CommandMessage implements Serializable {

    @SerializedName(value = "arguments")
    private List<String> arguments;

    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }
}
