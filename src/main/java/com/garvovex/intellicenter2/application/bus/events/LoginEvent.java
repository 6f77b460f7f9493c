/*
 * Reports login state through four values fixed at construction: a running flag, an error flag, a
 * message and a status code. Nothing ties them together, and each getter returns exactly what the
 * sender passed.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class LoginEvent {
    private final boolean running;
    private final boolean error;
    private final String message;
    private final int statusCode;

    public LoginEvent(boolean running, boolean error, String message, int statusCode) {
        this.running = running;
        this.error = error;
        this.message = message;
        this.statusCode = statusCode;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isError() {
        return this.error;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
