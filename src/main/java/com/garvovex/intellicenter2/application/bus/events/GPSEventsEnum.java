/*
 * Enumerates GPS event kinds; GPS_START is the only constant.
 */
package com.garvovex.intellicenter2.application.bus.events;

public enum GPSEventsEnum {
    GPS_START
}
