/*
 * Has no fields, so its type alone is the event's whole message.
 */
package com.garvovex.intellicenter2.application.bus.events;

public class RequestTimeoutEvent {
    public RequestTimeoutEvent(){
    }
}
