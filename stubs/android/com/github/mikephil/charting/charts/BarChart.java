// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** Draws one bar per entry, from 0 to its value; several series share each slot side by side. */
public class BarChart extends Chart<BarData> {

    private boolean drawBarShadow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When on, each slot shows a grey full-height bar behind its value. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    @Override
    protected boolean includesZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarDataSet> sets = data.getDataSets();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < sets.size(); i++) {
            BarDataSet set = sets.get(i);
            for (BarEntry e : set.getEntries()) {
                if (!isVisible(e.getXIndex())) {
                    continue;
                }
                if (drawBarShadow) {
                    // This stub always uses this fixed grey for shadows; in MPAndroidChart each
                    // BarDataSet carries its own shadow colour, set with setBarShadowColor, with
                    // this grey as its default.
                    paint.setColor(Color.rgb(215, 215, 215));
                    drawBar(canvas, i, sets.size(), e.getXIndex(), getContentRect().top, getContentRect().bottom);
                }
                paint.setColor(set.getColor());
                drawBar(canvas, i, sets.size(), e.getXIndex(), yToPixel(e.getVal()), yToPixel(0f));
            }
        }
    }

    private void drawBar(Canvas canvas, int setIndex, int setCount, int xIndex, float top, float bottom) {
        float group = getSlotWidth() * 0.8f;
        float width = group / setCount;
        float left = xToPixel(xIndex) - group / 2f + setIndex * width;
        canvas.drawRect(left, Math.min(top, bottom), left + width, Math.max(top, bottom), paint);
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight h) {
        List<BarDataSet> sets = data.getDataSets();
        BarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        BarEntry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
        if (e == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getHighLightColor());
        paint.setAlpha(set.getHighLightAlpha());
        drawBar(canvas, h.getDataSetIndex(), sets.size(), e.getXIndex(), yToPixel(e.getVal()), yToPixel(0f));
        paint.setAlpha(255);
    }
}
