/*
 * Wraps CurrentConditions under the JSON key "ob", so Gson can read an observation nested one
 * level down. The setter allows it to be replaced after parsing.
 */
package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentConditionsObject implements Serializable {

    @SerializedName("ob")
    private CurrentConditions currentConditions;

    public CurrentConditionsObject(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }

    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    public void setCurrentConditions(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }
}
