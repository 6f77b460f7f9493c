/*
 * Reports installation lookup state as a running flag plus an Installation array, with the array's
 * size computed once at construction.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.application.model.Installation;

public class GetInstallationsEvent {
    private final boolean running;
    private final Installation[] connections;
    private final int connectionCount;

    public GetInstallationsEvent(boolean running, Installation[] connectionList) {
        this.running = running;
        this.connections = connectionList;
        // The count is 0 for a null array and 3 for a three-element one; later edits to the stored
        // array do not change it.
        this.connectionCount = connectionList != null ? connectionList.length : 0;
    }

    public boolean isRunning() {
        return this.running;
    }

    public Installation[] getConnections() {
        return this.connections;
    }

    public int getTotalCount() {
        return this.connectionCount;
    }
}
