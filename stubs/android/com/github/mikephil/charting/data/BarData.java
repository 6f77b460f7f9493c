// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.data;

/** Data of a BarChart. */
public class BarData extends ChartData<BarDataSet> {
}
