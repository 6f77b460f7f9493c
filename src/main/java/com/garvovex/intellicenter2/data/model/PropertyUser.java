/*
 * One user entry from a JSON list: objnam becomes userName, params becomes UserParams details,
 * plus a selected flag toggled through its accessors.
 */
package com.garvovex.intellicenter2.data.model;

import com.google.gson.annotations.SerializedName;

public class PropertyUser {
    @SerializedName("objnam")
    public String userName;
    @SerializedName("params")
    public UserParams details;

    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
