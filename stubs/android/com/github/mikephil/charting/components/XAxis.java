// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** The horizontal axis: one position per x index, labelled by the data's x values. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /** Labels below the plot. */
        BOTTOM,
        /** Labels inside the plot, along its bottom edge. */
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private XAxisValueFormatter valueFormatter;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setValueFormatter(XAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The label text for an x index: the formatter's result, or the x value itself. */
    public String getFormattedLabel(String xValue, int index, ViewPortHandler viewPortHandler) {
        return valueFormatter == null ? xValue : valueFormatter.getXValue(xValue, index, viewPortHandler);
    }
}
