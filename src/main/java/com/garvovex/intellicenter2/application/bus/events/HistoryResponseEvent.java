/*
 * Delivers a list of HistoryData together with an error flag.
 */
package com.garvovex.intellicenter2.application.bus.events;

import com.garvovex.intellicenter2.presentation.history.models.HistoryData;

import java.util.List;

public class HistoryResponseEvent {
    private final boolean error;
    private final List<HistoryData> data;

    /**
     * Arguments come data first, then error, the reverse of the field order; swapping them will
     * not compile because the types differ.
     */
    public HistoryResponseEvent(List<HistoryData> data, boolean error) {
        this.error = error;
        this.data = data;
    }

    public boolean isError() {
        return error;
    }

    public List<HistoryData> getHistoryData() {
        return data;
    }
}
