package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One forecast period. sunriseISO is an ISO 8601 time with offset, e.g. "2024-06-01T06:12:00-04:00".
 */
public class Period implements Serializable {

    @SerializedName("weatherPrimary")
    private String weatherPrimary;
    @SerializedName("sunriseISO")
    private String sunriseISO;

    public String getWeatherPrimary() {
        return weatherPrimary;
    }

    public String getSunriseISO() {
        return sunriseISO;
    }
}
