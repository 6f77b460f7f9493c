package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of the forecast reply: a success flag and the forecasts under "response".
 */
public class Weather implements Serializable {

    @SerializedName("success")
    private boolean success;
    @SerializedName("response")
    private List<Forecast> forecasts;

    public boolean getSuccess() {
        return success;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }
}
