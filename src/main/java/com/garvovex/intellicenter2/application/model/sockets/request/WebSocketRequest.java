/*
 * Object-list message typed to RequestObject entries. The constructor swaps in an empty ArrayList,
 * so a new request starts with no objects.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class WebSocketRequest extends ObjectListMessage<RequestObject> implements Serializable {


    public WebSocketRequest() {
        super();
        setObjectList(new ArrayList<RequestObject>());
    }
}
