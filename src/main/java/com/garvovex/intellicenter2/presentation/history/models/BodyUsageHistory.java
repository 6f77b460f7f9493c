/*
 * Names one body by display name and object name and carries its on/off history as EntityUsage
 * points. The list starts empty, so points can be appended right after construction.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BodyUsageHistory {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("objnam")
    @Expose
    public String objnam;
    @SerializedName("history")
    @Expose
    public List<EntityUsage> history = new ArrayList<EntityUsage>();

    public BodyUsageHistory(String objnam,String name){
        this.objnam = objnam;
        this.name = name;
    }
}
