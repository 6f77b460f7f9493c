/*
 * Carries one message string, fixed at construction, as a logoff event payload.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class LogoffMessageEvent {

    private final String message;

    public LogoffMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
