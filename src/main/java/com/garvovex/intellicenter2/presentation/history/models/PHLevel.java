/*
 * One pH reading whose time and value are parsed from strings; text that does not parse throws
 * NumberFormatException, and a null value throws NullPointerException.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PHLevel {
    public PHLevel(String time, String value, String objnam){
        this.time = Long.valueOf(time);
        this.value = Double.parseDouble(value);
        this.objnam = objnam;
    }

    @SerializedName("time")
    @Expose
    public long time;
    @SerializedName("value")
    @Expose
    public Double value;
    @SerializedName("objnam")
    @Expose
    public String objnam;
}
