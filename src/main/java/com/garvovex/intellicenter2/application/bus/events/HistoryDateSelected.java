/*
 * Carries a history date selection as an isSingle flag, a list of dates and a single date.
 */
package com.garvovex.intellicenter2.application.bus.events;

import java.util.Date;
import java.util.List;

public class HistoryDateSelected {
    private final boolean isSingle;
    private final List<Date> dateList;
    /**
     * Unlike the other two fields, singleDate is public and mutable, so it can be changed directly
     * or through setSingleDate after construction.
     */
    public Date singleDate;

    public HistoryDateSelected(boolean isSingle, List<Date> dateList, Date singleDate) {
        this.isSingle = isSingle;
        this.dateList = dateList;
        this.singleDate = singleDate;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public List<Date> getDateList() {
        return dateList;
    }

    public Date getSingleDate() {
        return singleDate;
    }

    public void setSingleDate(Date singleDate) {
        this.singleDate = singleDate;
    }

    @Override
    public String toString() {
        // Builds a debug string of all three fields, with the date list rendered by its own
        // toString.
        return "HistoryDateSelected{" +
                "isSingle=" + isSingle +
                ", dateList=" + dateList +
                ", singleDate=" + singleDate +
                '}';
    }
}
