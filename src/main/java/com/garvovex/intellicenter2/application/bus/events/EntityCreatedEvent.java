/*
 * Wraps one newly created Entity in a final public field for event delivery.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.data.model.Entity;

public class EntityCreatedEvent {
  public final Entity entity;

  public EntityCreatedEvent(Entity entity){
    this.entity = entity;
  }
}
