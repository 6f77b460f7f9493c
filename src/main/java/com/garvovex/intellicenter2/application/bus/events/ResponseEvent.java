/*
 * Pairs a message ID with its command string in two final public fields.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class ResponseEvent {
    public final String messageId;
    public final String command;
    public ResponseEvent(String messageId, String command){
        this.messageId = messageId;
        this.command = command;
    }
}
