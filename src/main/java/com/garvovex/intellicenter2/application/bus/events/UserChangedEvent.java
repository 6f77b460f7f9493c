package com.garvovex.intellicenter2.application.bus.events;

/**
 * Bus event with the outcome of a change to (or removal of) a user of the installation: an error flag and the message to show.
 */
public class UserChangedEvent {

    private final boolean error;
    private final String message;

    public UserChangedEvent(boolean isError, String message) {
        this.error = isError;
        this.message = message;
    }

    public boolean isError() {
        return this.error;
    }

    public String getMessage() {
        return this.message;
    }
}
