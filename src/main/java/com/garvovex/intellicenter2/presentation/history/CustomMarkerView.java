/*
 * Chart marker that shows a highlighted point's time and its data set label with the rounded
 * value, placed centred above the touched point. Times come from the static list
 * TabHistoryView.timesArrayList, looked up by the entry's x index, so that list has to line up
 * with the chart's x positions.
 */
package com.garvovex.intellicenter2.presentation.history;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.view.TabHistoryView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import timber.log.Timber;

public class CustomMarkerView extends MarkerView{

    private final TextView top_bargraph_date;
    private ArrayList<Long> data = new ArrayList<>();
    private final TextView top_value;
    private final LineChart mChart;

    public CustomMarkerView(Context context, int layoutResource, LineChart mChart) {
        super(context, layoutResource);
        this.mChart = mChart;
        top_bargraph_date = (TextView)findViewById(R.id.top_bargraph_value);
        top_value = (TextView)findViewById(R.id.top_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The shared list is read on each refresh, so a list replaced after this view was built is
        // still used.
        data = TabHistoryView.timesArrayList;
        try {
            // Stored times are seconds; multiplying by 1000L gives the epoch milliseconds Date
            // expects.
            Date d = new Date(data.get(e.getXIndex()) * 1000L);
            // KK is the 0–11 hour, read together with the a marker for AM or PM.
            DateFormat f = new SimpleDateFormat("dd MMMM KK:mma");
            String format = f.format(d);
            top_value.setText(format);
            LineData mLineData = mChart.getData();
            // Shows the label and then the value rounded, so 78.6 is shown as the label followed
            // by 79.
            top_bargraph_date.setText(mLineData.getDataSetByIndex(highlight.getDataSetIndex()).getLabel()+" "+ Math.round(e.getVal()));
        }catch (Exception ex){
            Timber.e(ex.getMessage());
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // Shifting by minus half the width centres the marker over the point; the Y offset of
        // minus the height puts it just above.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
