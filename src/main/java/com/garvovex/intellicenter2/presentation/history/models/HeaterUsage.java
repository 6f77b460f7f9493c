/*
 * One heater on/off sample with its time parsed from text and its state stored as 1 or 0.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HeaterUsage {
    @SerializedName("time")
    @Expose
    public long time;
    @SerializedName("value")
    @Expose
    public Integer value;
    @SerializedName("objnam")
    @Expose
    public String objnam;

    public HeaterUsage(String time, String value, String objnam){
        this.time = Long.valueOf(time);
        // Case-insensitive, so "On" gives 1; any string other than on or off leaves value null.
        switch(value.toLowerCase()) {
            case "on":
                this.value = 1;
                break;
            case "off":
                this.value = 0;
                break;
        }
        this.objnam = objnam;
    }
}
