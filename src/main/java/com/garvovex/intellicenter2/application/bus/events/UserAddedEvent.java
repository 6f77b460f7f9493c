package com.garvovex.intellicenter2.application.bus.events;

/**
 * Bus event with the outcome of adding a user to the installation: an error flag and the message to show.
 */
public class UserAddedEvent {

    private final boolean error;
    private final String message;

    public UserAddedEvent(boolean isError, String message) {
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
