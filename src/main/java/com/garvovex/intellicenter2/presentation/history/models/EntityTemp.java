/*
 * One temperature point for an object, with time and value parsed from strings and the object's
 * sname kept as given.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntityTemp {
    @SerializedName("objnam")
    @Expose
    public String objnam;
    @SerializedName("sname")
    @Expose
    public String sname;
    @SerializedName("time")
    @Expose
    public long time;
    @SerializedName("value")
    @Expose
    public Float  value;

    public EntityTemp(String time, String value, String objnam,String sname){
        // Parsed with Integer.parseInt and then widened, so text beyond the int range throws
        // although the field is long.
        this.time = Integer.parseInt(time);
        this.value = Float.parseFloat(value);
        this.objnam = objnam;
        this.sname = sname;
    }
}
