/*
 * Pairs a running flag with a raw response string, both fixed at construction and read back
 * through getters.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class HttpsResponseEvent {
    private final boolean running;
    private final String response;

    public HttpsResponseEvent(boolean running, String response) {
        this.running = running;
        this.response = response;
    }

    public boolean isRunning() {
        return running;
    }

    public String getResponse() {
        return response;
    }
}
