/*
 * Carries one MessageFlags value, set once at construction and read through a getter, as a
 * notification event payload.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.application.model.sockets.MessageFlags;

public class GetNotificationEvent {
    private final MessageFlags messageFlags;

    public GetNotificationEvent(MessageFlags flags) {
        this.messageFlags = flags;
    }

    public MessageFlags getMessageFlags() {
        return this.messageFlags;
    }
}
