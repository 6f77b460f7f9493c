// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/** Draws each series as a line (straight or smoothed) through its points. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            float prevX = 0f;
            float prevY = 0f;
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = xToPixel(e.getXIndex());
                float y = yToPixel(e.getVal());
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else if (set.isDrawCubic()) {
                    // Control points sit at the horizontal midpoint; MPAndroidChart derives them
                    // from neighbouring points and the cubic intensity.
                    float midX = (prevX + x) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);

            if (set.getCircleRadius() > 0f) {
                float radius = set.getCircleRadius() * getResources().getDisplayMetrics().density;
                paint.setStyle(Paint.Style.FILL);
                for (Entry e : set.getEntries()) {
                    if (!isVisible(e.getXIndex())) {
                        continue;
                    }
                    float x = xToPixel(e.getXIndex());
                    float y = yToPixel(e.getVal());
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, paint);
                    if (set.isDrawCircleHole()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2f, paint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight h) {
        LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        if (set == null || !set.isDrawHighlightIndicators()) {
            return;
        }
        // Only a vertical line is drawn, in the series colour; MPAndroidChart also draws a
        // horizontal line, in the highlight colour.
        float x = xToPixel(h.getXIndex());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(set.getColor());
        canvas.drawLine(x, getContentRect().top, x, getContentRect().bottom, paint);
    }
}
