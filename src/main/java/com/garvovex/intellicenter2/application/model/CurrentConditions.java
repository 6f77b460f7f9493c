/*
 * Gson target for one weather observation: condition text, an icon, and paired metric and imperial
 * readings for temperature, precipitation, pressure, feels-like temperature, dew point and wind
 * speed, plus humidity, UV index and wind direction. Values are kept as received, with no
 * conversion between units. Keys missing from the JSON leave the Java defaults: 0 for numeric
 * fields and null for strings.
 */
package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so an instance can be written through Java serialization together with
 * CurrentConditionsObject, which wraps it.
 */
public class CurrentConditions implements Serializable {

    /**
     * The JSON key "weather" maps to weather_condition, the only field with a setter.
     */
    @SerializedName("weather")
    private String weather_condition;
    @SerializedName("icon")
    private String icon;
    @SerializedName("tempC")
    private float tempC;
    @SerializedName("tempF")
    private float tempF;
    @SerializedName("precipMM")
    private float precipMM;
    @SerializedName("precipIN")
    private float precipIN;
    @SerializedName("humidity")
    private int humidity;
    @SerializedName("uvi")
    private int uvi;
    /**
     * Pressure in millibars and both wind speeds are held as ints, while the inch values are
     * floats.
     */
    @SerializedName("pressureMB")
    private int pressureMB;
    @SerializedName("pressureIN")
    private float pressureIN;
    @SerializedName("feelslikeC")
    private float feelslikeC;
    @SerializedName("feelslikeF")
    private float feelslikeF;
    @SerializedName("dewpointC")
    private float dewpointC;
    @SerializedName("dewpointF")
    private float dewpointF;
    @SerializedName("windDir")
    private String windDir;
    @SerializedName("windSpeedKPH")
    private int windSpeedKPH;
    @SerializedName("windSpeedMPH")
    private int windSpeedMPH;

    public String getIcon() {
        return icon;
    }

    public String getWeather_condition() {
        return weather_condition;
    }

    public void setWeather_condition(String weather_condition) {
        this.weather_condition = weather_condition;
    }

    public float getTempC() {
        return tempC;
    }

    public float getTempF() {
        return tempF;
    }

    public float getPrecipMM() {
        return precipMM;
    }

    public float getPrecipIN() {
        return precipIN;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getUvi() {
        return uvi;
    }

    public int getPressureMB() {
        return pressureMB;
    }

    public float getPressureIN() {
        return pressureIN;
    }
    public float getFeelslikeC() {
        return feelslikeC;
    }

    public float getFeelslikeF() {
        return feelslikeF;
    }

    public float getDewpointC() {
        return dewpointC;
    }

    public float getDewpointF() {
        return dewpointF;
    }

    public String getWindDir() {
        return windDir;
    }

    public int getWindSpeedKPH() {
        return windSpeedKPH;
    }

    public int getWindSpeedMPH() {
        return windSpeedMPH;
    }



}
