// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels shared by a chart's series, and the series themselves. */
public abstract class ChartData<D extends DataSet<? extends Entry>> {

    private final List<String> xVals = new ArrayList<>();
    private final List<D> dataSets = new ArrayList<>();

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public List<String> getXVals() {
        return xVals;
    }

    public void addDataSet(D dataSet) {
        dataSets.add(dataSet);
    }

    public D getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public List<D> getDataSets() {
        return dataSets;
    }

    /** Drops every series and every x label. */
    public void clearValues() {
        dataSets.clear();
        xVals.clear();
    }

    /** Number of x positions: the labels, or the highest entry index if there are fewer labels. */
    public int getXCount() {
        int count = xVals.size();
        for (D set : dataSets) {
            for (Entry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }
}
