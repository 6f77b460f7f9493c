/*
 * One on/off usage sample for an object, with the time parsed from text and the state turned into
 * 1 or 0 for graphing.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntityUsage {
    @SerializedName("sname")
    @Expose
    public String sname;
    @SerializedName("time")
    @Expose
    public long time;
    @SerializedName("value")
    @Expose
    public Integer value;
    @SerializedName("objnam")
    @Expose
    public String objnam;

    public EntityUsage(String time, String value, String objnam,String sname){
        this.sname = sname;
        this.time = Long.valueOf(time);
        // Matched without regard to case, so "ON" gives 1 and "Off" gives 0; any other string
        // leaves value null, since it is an Integer.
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
