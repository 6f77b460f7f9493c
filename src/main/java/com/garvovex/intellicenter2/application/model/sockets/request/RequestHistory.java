/*
 * Builds a READHISTORYMESSAGE request for a time window. The constructor sets the command, a
 * random UUID message ID and the start and end times. The times cannot change after construction
 * and have no getters.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class RequestHistory {

    public static final String COMMAND_NAME = "READHISTORYMESSAGE";

    @SerializedName("timeStart")
    private final String timeStart;

    @SerializedName("timeEnd")
    private final String timeEnd;

    @SerializedName(value = "command")
    private String command;

    @SerializedName("messageID")
    private String messageID;

    /**
     * Both times are kept as the given strings, with no format check here.
     */
    public RequestHistory(String timeStart, String timeEnd) {
        this.command = COMMAND_NAME;
        this.messageID = UUID.randomUUID().toString();
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
}
