/*
 * Names one body by display name and object name and carries its temperature history as EntityTemp
 * points. The list starts empty, so points can be added right after construction.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BodyTempHistory {

    public BodyTempHistory(String objnam,String name){
        this.objnam = objnam;
        this.name = name;
    }

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("objnam")
    @Expose
    public String objnam;
    @SerializedName("history")
    @Expose
    public List<EntityTemp> history = new ArrayList<EntityTemp>();

}
