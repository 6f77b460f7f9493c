/*
 * Envelope whose answer key holds a list of items of type T, which this class exposes as the
 * object list. addToObjectList appends one item, and setObjectList replaces the whole list.
 */
package com.garvovex.intellicenter2.application.model.sockets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class QueryResponseMessage<T> extends CommandMessage implements Serializable {

    public static final String COMMAND_SEND_QUERY_RESPONSE = "SENDQUERY";

    @SerializedName(value = "answer")
    private List<T> answer;

    public QueryResponseMessage() {
        super();
        // Starting with an empty list lets addToObjectList work before any setter call. A list
        // passed to setObjectList is stored as given.
        answer = new LinkedList<T>();
    }

    public List<T> getObjectList() {
        return answer;
    }

    public void setObjectList(List<T> objectList) {
        this.answer = objectList;
    }

    public void addToObjectList(T object) {
        answer.add(object);
    }
}
