package com.garvovex.intellicenter2.util;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

/**
 * An outgoing request waiting for the controller's reply with the same messageID: its command, the
 * frame sent, the time it was sent and the Deferred the reply resolves.
 */
public class MessageQueueItem {

    private final String messageID;
    private final String command;
    private final String message;
    private final long sentTime;
    private final Deferred<String, String, Void> deferred = new DeferredObject<>();

    public MessageQueueItem(String messageID, String command, String message) {
        this.messageID = messageID;
        this.command = command;
        this.message = message;
        this.sentTime = System.currentTimeMillis();
    }

    public String getMessageID() {
        return messageID;
    }

    public String getCommand() {
        return command;
    }

    public String getMessage() {
        return message;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Deferred<String, String, Void> getDeferred() {
        return deferred;
    }
}
