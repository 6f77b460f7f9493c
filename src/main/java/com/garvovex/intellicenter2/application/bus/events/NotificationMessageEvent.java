package com.garvovex.intellicenter2.application.bus.events;

/**
 * Bus event with a connection status message and a second, detail text.
 */
public class NotificationMessageEvent {

    private final String message;
    private final String detail;

    public NotificationMessageEvent(String message, String detail) {
        this.message = message;
        this.detail = detail;
    }

    public String getMessage() {
        return this.message;
    }
}
