/*
 * Carries one enabled flag, fixed at construction and read through isEnabled.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class RemotesEvent {
    private final boolean enabled;

    public RemotesEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
