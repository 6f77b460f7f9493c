package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the current-conditions reply; the observation object sits under "response".
 */
public class WeatherCurrent {

    @SerializedName("response")
    private CurrentConditionsObject currentConditionsObject;

    public CurrentConditionsObject getCurrentConditionsObject() {
        return currentConditionsObject;
    }
}
