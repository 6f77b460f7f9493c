/*
 * Base JSON envelope for socket messages: Gson maps its private fields to the keys command,
 * messageID, queryName, condition, method and response. Each new instance gets a random UUID
 * string as its message ID, and subclasses add their payload fields on top of these. Command and
 * method values come from the string constants declared here. Readers always see the command
 * upper-cased, and a missing response reads as "500".
 */
package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

/**
 * Command message for outgoing socket communication.
 */

public class CommandMessage implements Serializable {

    /**
     * Values for the command field. They are already upper case, so each one matches what
     * getCommand returns for it.
     */
    public static final String COMMAND_REQUEST_PARAM_LIST = "REQUESTPARAMLIST";
    public static final String COMMAND_GET_PARAM_LIST = "GETPARAMLIST";
    public static final String COMMAND_SET_PARAM_LIST = "SETPARAMLIST";
    public static final String COMMAND_DELETE_OBJECT = "DELETEOBJECT";
    public static final String COMMAND_CLEAR_PARAM = "CLEARPARAM";
    public static final String COMMAND_SEND_NOTIFY_LIST = "NOTIFYLIST";
    public static final String COMMAND_CREATE_OBJECT = "CREATEOBJECT";
    public static final String COMMAND_USER_LIST = "USERLIST";
    public static final String COMMAND_EDIT_USER = "EDITUSER";
    public static final String COMMAND_DELETE_REMOTE = "DELETEREMOTE";
    public static final String COMMAND_EDIT_REMOTE = "EDITREMOTE";
    public static final String COMMAND_CREATE_REMOTE = "CREATEREMOTE";
    public static final String COMMAND_SEND_PARAM_LIST = "SENDPARAMLIST";
    public static final String COMMAND_OBJECT_CREATED = "OBJECTCREATED";
    public static final String COMMAND_WRITEPARAM_LIST = "WRITEPARAMLIST";

    /**
     * The METHOD_ values go in the method field; the two COMMAND_ names after them are further
     * command values.
     */
    public static final String METHOD_CREATE_OBJECT_AFFECT = "CREATEOBJECTAFFECT";
    public static final String METHOD_DELETE_OBJECT_AFFECT = "DELETEOBJECTAFFECT";
    public static final String METHOD_EDIT_OBJECT_AFFECT = "EDITOBJECTAFFECT";
    public static final String METHOD_CREATE_GROUP = "CREATEGROUP";
    public static final String METHOD_EDIT_GROUP = "EDITGROUP";
    public static final String COMMAND_WRITE_HISTORY_MESSAGE = "WRITEHISTORYMESSAGE";
    public static final String COMMAND_SET_COMMAND = "SETCOMMAND";
    @SerializedName(value = "command")
    private String command;

    @SerializedName(value = "messageID")
    private String messageID;

    @SerializedName(value = "queryName")
    private String queryName;

    @SerializedName(value = "condition")
    private String condition;

    @SerializedName(value = "method")
    private String method;

    @SerializedName(value = "response")
    private String response;

    /**
     * Upper-cases on each read but leaves the stored field alone, so a command set as
     * "getparamlist" is returned as "GETPARAMLIST", and null stays null.
     */
    public String getCommand() {
        return command != null ? command.toUpperCase() : command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Gives each instance, subclasses included, a fresh UUID. When Gson builds an object from JSON
     * it runs this constructor first, then overwrites messageID if the incoming JSON has that key.
     */
    public CommandMessage() {
        messageID = UUID.randomUUID().toString();
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * A null response is replaced by "500" and stored, so the first read also changes the field,
     * and later serialization includes that value.
     */
    public String getResponse() {
        if(response == null) {
            response = "500";
        }
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
