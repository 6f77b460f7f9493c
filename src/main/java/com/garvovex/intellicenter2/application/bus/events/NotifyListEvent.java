/*
 * Carries a list of Entity objects in a final public field; the list reference is shared, not
 * copied.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.data.model.Entity;

import java.util.List;

public class NotifyListEvent {
    public final List<Entity> entities;

    public NotifyListEvent(List<Entity> entities){
        this.entities = entities;
    }
}
