/*
 * Reports web socket status as three flags fixed at construction: connected, error and cancel.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class WebSocketEvent {
    private final boolean connected;
    private final boolean error;
    private final boolean cancel;

    public WebSocketEvent(boolean connected) {
        // The one-argument form sets error and cancel to false, so only the connected state
        // varies.
        this(connected, false, false);
    }

    public WebSocketEvent(boolean connected, boolean isError, boolean isCancel) {
        this.connected = connected;
        this.error = isError;
        this.cancel = isCancel;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isError() {
        return this.error;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    @Override
    public String toString() {
        // Builds a debug string of the three flags.
        return "WebSocketEvent{" +
                "connected=" + connected +
                "cancel=" + cancel +
                ", error=" + error +
                '}';
    }
}
