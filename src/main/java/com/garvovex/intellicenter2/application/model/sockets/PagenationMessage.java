/*
 * Carries a total count, a command and a message ID read from JSON. The ID is final and is set to
 * a random UUID at construction.
 */
package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class PagenationMessage implements Serializable {

    @SerializedName(value = "totalCount")
    private String count;

    @SerializedName(value = "command")
    private String command;

    @SerializedName(value = "messageID")
    private final String messageID;

    public PagenationMessage() {
        this.messageID = UUID.randomUUID().toString();
    }

    public String getCommand() {
        return command;
    }

    public String getMessageID() {
        return messageID;
    }

    /**
     * The count arrives as a string under totalCount. Integer.parseInt throws
     * NumberFormatException when that string is null or not a whole number.
     */
    public int getTotalCount() {
        return Integer.parseInt(count);
    }
}
