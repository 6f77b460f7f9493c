/*
 * Pairs a body name with its GraphData, which starts empty so it is never null unless the JSON
 * sets it to null.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryData {
    @SerializedName("BodyName")
    @Expose
    public String bodyName;
    @SerializedName("graphData")
    @Expose
    public GraphData graphData = new GraphData();
}
