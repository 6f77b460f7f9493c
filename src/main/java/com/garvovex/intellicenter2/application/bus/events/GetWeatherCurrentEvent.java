/*
 * Reports current-weather lookup state as a running flag plus a WeatherCurrent result, both fixed
 * at construction; the result is whatever the sender passed, including null.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.application.model.WeatherCurrent;

public class GetWeatherCurrentEvent {
    private final boolean running;
    private final WeatherCurrent weatherCurrent;

    public GetWeatherCurrentEvent(boolean running, WeatherCurrent weatherCurrent) {
        this.running = running;
        this.weatherCurrent = weatherCurrent;
    }

    public boolean isRunning() {
        return this.running;
    }

    public WeatherCurrent getWeatherCurrent() {
        return this.weatherCurrent;
    }
}
