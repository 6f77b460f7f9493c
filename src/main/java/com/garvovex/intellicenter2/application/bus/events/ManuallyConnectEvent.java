/*
 * Carries an IP address string in a final public field.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class ManuallyConnectEvent {
  public final String ipAddress;
  public ManuallyConnectEvent(String ipAddress) {
    this.ipAddress = ipAddress;
  }
}
