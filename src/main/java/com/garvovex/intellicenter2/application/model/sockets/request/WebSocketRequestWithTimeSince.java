/*
 * Object-list message that also carries a timeSince value, for any item type.
 * buildNotificationRequest returns one with the command REQUESTPARAMLIST and the inherited
 * timeSince of "0".
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessageWithTimeSince;

import java.io.Serializable;

public class WebSocketRequestWithTimeSince<T> extends ObjectListMessageWithTimeSince<T> implements Serializable {

    public static <T> WebSocketRequestWithTimeSince<T> buildNotificationRequest() {
        WebSocketRequestWithTimeSince<T> request = new WebSocketRequestWithTimeSince<T>();
        request.setCommand(COMMAND_REQUEST_PARAM_LIST);
        return request;
    }

}
