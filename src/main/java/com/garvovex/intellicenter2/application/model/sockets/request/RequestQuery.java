/*
 * Builds a GETQUERY request. The constructor sets the command, a random UUID message ID and an
 * empty arguments string. The caller chooses the query with setQueryName, usually with one of the
 * QUERY_NAME_ constants. queryName has no default and stays null until it is set.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class RequestQuery implements Serializable {
    public static final String COMMAND_QUERY = "GETQUERY";
    public static final String QUERY_NAME_HARDWARE_DEFINITION = "GETHARDWAREDEFINITION";
    public static final String QUERY_NAME_CONFIGURATION = "GETCONFIGURATION";
    public static final String QUERY_NAME_GET_STATUS_MESSAGE_FLAGS = "GETSTATUSMESSAGEFLAGS";
    /**
     * Unlike the other names this one is in mixed case, and it is sent exactly as written.
     */
    public static final String QUERY_NAME_SET_STATUS_MESSAGE_FLAGS = "SetStatusMessageFlags";
    public static final String QUERY_NAME_ACTIVE_STATUS_MESSAGES = "GETACTIVESTATUSMESSAGES";
    public static final String QUERY_NAME_GET_REMOTES = "GETREMOTES";

    @SerializedName(value = "command")
    private String command;

    @SerializedName(value = "queryName")
    private String queryName;

    @SerializedName(value = "messageID")
    private String messageID;

    @SerializedName(value = "arguments")
    private String arguments;

    /**
     * arguments starts empty rather than null, so Gson still writes an arguments key when none are
     * set, because by default it skips null fields.
     */
    public RequestQuery() {
        command = COMMAND_QUERY;
        messageID = UUID.randomUUID().toString();
        arguments = "";
    }

    public void setQueryName(String name) {
        this.queryName = name;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
}
