// Stand-in for MPAndroidChart 2.x's API (x-index based); written from this app's calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A chart over x indices 0..n-1. It shows a window of at most visibleXRangeMaximum indices that
 * can be dragged sideways (and pinch-zoomed when enabled), scales y to the values, draws axes,
 * labels, the highlighted value and its marker, and reports taps to its listener.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private MarkerView markerView;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private boolean autoScaleMinMax = false;
    private boolean drawGridBackground = true;
    private boolean pinchZoom = false;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float zoom = 1f;
    /** First visible x position; fractional while scrolled or animated. */
    private float lowX = 0f;
    private ValueAnimator centerAnimator;

    // Scale of the current frame, set in onDraw.
    private RectF content = new RectF();
    private float yMin;
    private float yMax;
    private float pxPerIndex = 1f;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.DKGRAY);
        viewPortHandler.setOffsets(30 * density, 15 * density, 15 * density, 20 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom here scales only x, and only while setPinchZoom is on; MPAndroidChart with
                // pinch zoom off still zooms x and y separately.
                zoom = Math.max(1f, zoom * detector.getScaleFactor());
                clampLowX();
                invalidate();
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- data

    public void setData(T data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data; the chart then shows the no-data text. */
    public void clear() {
        data = null;
        highlight = null;
        lowX = 0f;
        invalidate();
    }

    /** Re-reads the data's size after entries or labels were changed in place. */
    public void notifyDataSetChanged() {
        // Only the scroll position is re-clamped; MPAndroidChart's notifyDataSetChanged also
        // recomputes the data's min and max and the legend.
        clampLowX();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    // ---------------------------------------------------------------- look

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** When on, y is scaled to the values in the visible window; otherwise to all values. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortHandler.setOffsets(left, top, right, bottom);
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = Math.max(1f, maxXRange);
        clampLowX();
        invalidate();
    }

    // ---------------------------------------------------------------- selection

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** Marks a value as selected (null clears it) without telling the listener. */
    public void highlightValue(Highlight h) {
        this.highlight = h;
        invalidate();
    }

    /**
     * Scrolls so that x index xIndex is in the middle of the window, over duration ms. Y follows
     * the scale of the window, so yValue and axis are not needed to place it.
     */
    public void centerViewToAnimated(float xIndex, float yValue, YAxis.AxisDependency axis, long duration) {
        if (centerAnimator != null) {
            centerAnimator.cancel();
        }
        // Only x moves here; MPAndroidChart also centers the y value on the given axis.
        float target = clampX(xIndex + 0.5f - visibleRange() / 2f);
        centerAnimator = ValueAnimator.ofFloat(lowX, target);
        centerAnimator.setDuration(Math.max(0, duration));
        centerAnimator.addUpdateListener(animation -> {
            lowX = (Float) animation.getAnimatedValue();
            invalidate();
        });
        centerAnimator.start();
    }

    // ---------------------------------------------------------------- geometry

    protected int xCount() {
        return data == null ? 0 : data.getXCount();
    }

    protected float visibleRange() {
        int count = Math.max(1, xCount());
        return Math.max(1f, Math.min(count, visibleXRangeMaximum) / zoom);
    }

    private float clampX(float x) {
        return Math.max(0f, Math.min(x, xCount() - visibleRange()));
    }

    private void clampLowX() {
        lowX = clampX(lowX);
    }

    /** Pixel x of the middle of an x index's slot. */
    protected float xToPixel(float xIndex) {
        return content.left + (xIndex - lowX + 0.5f) * pxPerIndex;
    }

    protected float yToPixel(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    protected float getSlotWidth() {
        return pxPerIndex;
    }

    protected RectF getContentRect() {
        return content;
    }

    /** Whether the y scale must include 0 (bars grow from it). */
    protected boolean includesZero() {
        return false;
    }

    protected boolean isVisible(int xIndex) {
        return xIndex + 1 > lowX && xIndex < lowX + visibleRange();
    }

    private boolean hasEntries() {
        if (data == null) {
            return false;
        }
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlight(Canvas canvas, Highlight h);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        content = viewPortHandler.getContentRect();
        pxPerIndex = content.width() / visibleRange();
        computeYRange();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGridAndAxisLines(canvas);

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        if (highlight != null && isVisible(highlight.getXIndex())) {
            drawHighlight(canvas, highlight);
        }
        canvas.restore();

        drawLabels(canvas);
        drawMarker(canvas);
    }

    private void computeYRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                if (autoScaleMinMax && !isVisible(e.getXIndex())) {
                    continue;
                }
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0f;
            max = 1f;
        }
        if (includesZero()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        if (max - min < 1e-6f) {
            min -= 1f;
            max += 1f;
        }
        yMin = min;
        yMax = max;
    }

    private void drawGridAndAxisLines(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        if (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()) {
            // Y grid lines here are five fixed, evenly spaced lines, not lines at the axis label
            // values as in MPAndroidChart.
            for (int i = 0; i <= 4; i++) {
                float y = content.top + content.height() * i / 4f;
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int x : labelIndices()) {
                canvas.drawLine(xToPixel(x), content.top, xToPixel(x), content.bottom, paint);
            }
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    /** About four evenly spread x indices inside the window. */
    private int[] labelIndices() {
        int first = (int) Math.ceil(lowX);
        int last = Math.min(xCount() - 1, (int) Math.floor(lowX + visibleRange() - 1));
        if (last < first) {
            return new int[0];
        }
        int step = Math.max(1, (last - first) / 3);
        int n = (last - first) / step + 1;
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = first + i * step;
        }
        return result;
    }

    private void drawLabels(Canvas canvas) {
        float textHeight = textPaint.getTextSize();
        if (axisLeft.isDrawLabelsEnabled()) {
            boolean outside = axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            textPaint.setTextAlign(outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = outside ? content.left - 4 : content.left + 4;
            // Each y axis here shows only two labels, the top and bottom of the range, where
            // MPAndroidChart draws several evenly spaced labels.
            canvas.drawText(formatY(yMax), x, content.top + textHeight, textPaint);
            canvas.drawText(formatY(yMin), x, content.bottom, textPaint);
        }
        if (axisRight.isDrawLabelsEnabled()) {
            boolean outside = axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
            textPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float x = outside ? content.right + 4 : content.right - 4;
            canvas.drawText(formatY(yMax), x, content.top + textHeight, textPaint);
            canvas.drawText(formatY(yMin), x, content.bottom, textPaint);
        }
        List<String> xVals = data.getXVals();
        if (xAxis.isDrawLabelsEnabled() && !xVals.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE
                    ? content.bottom - 4 : content.bottom + textHeight + 2;
            for (int x : labelIndices()) {
                if (x < xVals.size()) {
                    String label = xAxis.getFormattedLabel(xVals.get(x), x, viewPortHandler);
                    canvas.drawText(label, xToPixel(x), y, textPaint);
                }
            }
        }
        if (!description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4, getHeight() - 4, textPaint);
        }
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The legend is drawn along the top edge here, while MPAndroidChart places it below
            // the chart by default.
            float x = content.left;
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                String label = set.getLabel() == null ? "" : set.getLabel();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(x, 2, x + textHeight, 2 + textHeight, paint);
                canvas.drawText(label, x + textHeight * 1.5f, 2 + textHeight, textPaint);
                x += textHeight * 2.5f + textPaint.measureText(label);
            }
        }
    }

    private static String formatY(float value) {
        return Math.abs(value) >= 100 ? String.valueOf(Math.round(value))
                : String.valueOf(Math.round(value * 10f) / 10f);
    }

    private void drawMarker(Canvas canvas) {
        if (markerView == null || highlight == null || !isVisible(highlight.getXIndex())) {
            return;
        }
        DataSet<? extends Entry> set = data.getDataSetByIndex(highlight.getDataSetIndex());
        Entry e = set == null ? null : set.getEntryForXIndex(highlight.getXIndex());
        if (e == null) {
            return;
        }
        markerView.refreshContent(e, highlight);
        markerView.draw(canvas, xToPixel(e.getXIndex()), yToPixel(e.getVal()));
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (pinchZoom) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                dragging = true;
                return true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging && pxPerIndex > 0) {
                    lowX = clampX(lowX - (event.getX() - lastX) / pxPerIndex);
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Highlights the value nearest to a tap and tells the listener. */
    private void selectAt(float px, float py) {
        int xIndex = Math.round(lowX + (px - content.left) / pxPerIndex - 0.5f);
        int bestSet = -1;
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            Entry e = sets.get(i).getEntryForXIndex(xIndex);
            if (e != null && Math.abs(yToPixel(e.getVal()) - py) < bestDistance) {
                bestDistance = Math.abs(yToPixel(e.getVal()) - py);
                best = e;
                bestSet = i;
            }
        }
        if (best == null) {
            highlightValue(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        Highlight h = new Highlight(xIndex, bestSet);
        highlightValue(h);
        if (selectionListener != null) {
            selectionListener.onValueSelected(best, bestSet, h);
        }
    }
}
