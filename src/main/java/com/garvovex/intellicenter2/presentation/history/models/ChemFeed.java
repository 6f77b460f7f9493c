/*
 * One chemical feed sample: a time parsed from text and a flag.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChemFeed {
    @SerializedName("time")
    @Expose
    public long time;
    @SerializedName("value")
    @Expose
    public double value;
    @SerializedName("objnam")
    @Expose
    public String objnam;

    public ChemFeed(String time, String value, String objnam){
        // Text that is not a whole number throws NumberFormatException.
        this.time = Long.valueOf(time);
        // Only the exact string "1" gives 1; any other string, such as "0" or "on", gives 0.
        if (value.toLowerCase().equals("1")){
            this.value = 1;
        }else {
            this.value = 0;
        }
        this.objnam = objnam;
    }
}
