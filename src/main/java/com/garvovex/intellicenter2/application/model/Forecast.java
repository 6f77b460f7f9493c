package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One forecast of a place: its periods (days), the first being today.
 */
public class Forecast implements Serializable {

    @SerializedName("periods")
    private List<Period> periods;

    public List<Period> getPeriods() {
        return periods;
    }
}
