/*
 * Reports user lookup state as a running flag, a PropertyUser list and a total count.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.data.model.PropertyUser;

import java.util.List;

public class GetUsersEvent {
    private final boolean running;
    private final List<PropertyUser> users;
    private final int totalCount;

    public GetUsersEvent(boolean running, List<PropertyUser> propertyUserList, int totalCount) {
        this.running = running;
        this.users = propertyUserList;
        // The total is supplied by the caller rather than taken from the list size, so the two can
        // differ.
        this.totalCount = totalCount;
    }

    public boolean isRunning() {
        return this.running;
    }

    public List<PropertyUser> getUserList() {
        return this.users;
    }

    public int getTotalCount(){
        return this.totalCount;
    }
}
