/*
 * Extends the command envelope with a single payload of any type, which Gson writes and reads
 * under the JSON key "arguments" next to the inherited fields.
 */
package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArgumentsMessage<T> extends CommandMessage implements Serializable {

    @SerializedName(value = "arguments")
    private T argument;

    public T getArgument() {
        return argument;
    }

    public void setArgument(T argument) {
        this.argument = argument;
    }
}
