/*
 * Envelope whose answer key holds a single MessageFlags object. The constructor puts an empty
 * MessageFlags there, with all category strings set to "", so getObject returns non-null until
 * setObject changes it.
 */
package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryResponseMessageFlags extends CommandMessage implements Serializable  {

    @SerializedName(value = "answer")
    private MessageFlags answer;

    public QueryResponseMessageFlags() {
        super();
        answer = new MessageFlags();
    }

    public MessageFlags getObject() {
        return answer;
    }

    public void setObject(MessageFlags object) {
        this.answer = object;
    }
}
