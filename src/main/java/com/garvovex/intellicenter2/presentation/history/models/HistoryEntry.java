/*
 * Raw history record under the single-letter JSON keys T, P and V, with all three kept as unparsed
 * strings.
 */
package com.garvovex.intellicenter2.presentation.history.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryEntry {
    @SerializedName("T")
    @Expose
    public String   time;
    @SerializedName("P")
    @Expose
    public String   param;
    @SerializedName("V")
    @Expose
    public String   value;
}
