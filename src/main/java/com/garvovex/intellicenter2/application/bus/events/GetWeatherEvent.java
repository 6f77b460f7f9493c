/*
 * Reports forecast lookup state as a running flag plus one Weather value, both fixed at
 * construction and read back through getters.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.application.model.Weather;

public class GetWeatherEvent {
    private final boolean running;
    private final Weather foreasts;

    public GetWeatherEvent(boolean running, Weather foreasts) {
        this.running = running;
        this.foreasts = foreasts;
    }

    public boolean isRunning() {
        return this.running;
    }

    public Weather getForecasts() {
        return this.foreasts;
    }
}
