/*
 * Wraps the changed Entity in a final public field for event delivery.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.data.model.Entity;

public class ParamListChangeEvent {
    public final Entity entity;
    public ParamListChangeEvent(Entity entity){
        this.entity = entity;
    }
}
