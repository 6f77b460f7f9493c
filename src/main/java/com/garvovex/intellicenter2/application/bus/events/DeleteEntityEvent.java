/*
 * Wraps one Entity in a final public field for delivery as a deletion event.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.data.model.Entity;

public class DeleteEntityEvent {
  public final Entity entity;
  public DeleteEntityEvent(Entity entity) {
    this.entity = entity;
  }
}
