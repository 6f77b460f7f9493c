package com.garvovex.intellicenter2.presentation.rangSlider;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvovex.intellicenter2.R;

/**
 * A slider with a fixed number of stops, drawn as dots on a line. Touching or dragging moves the
 * selection to the nearest stop, and the listener hears each stop index the selection moves to.
 */
public class RangeSliderView extends View {

    /**
     * Hears the index of the stop the user slid to, from 0 to rangeCount - 1.
     */
    public interface OnSlideListener {
        void onSlide(int index);
    }

    private static final int DEFAULT_RANGE_COUNT = 5;
    private static final float DOT_RADIUS_DP = 6;
    private static final float SELECTED_RADIUS_DP = 12;
    private static final float LINE_WIDTH_DP = 3;
    private static final long SELECT_ANIMATION_MS = 150;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float selectedRadius;

    private int rangeCount = DEFAULT_RANGE_COUNT;
    private int currentIndex = 0;
    /**
     * Radius of the selected dot, grown from the plain dot size when the selection moves.
     */
    private float radius;
    private OnSlideListener onSlideListener;

    public RangeSliderView(Context context) {
        this(context, null);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        dotRadius = DOT_RADIUS_DP * density;
        selectedRadius = SELECTED_RADIUS_DP * density;
        radius = selectedRadius;

        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(LINE_WIDTH_DP * density);
        dotPaint.setColor(Color.GRAY);
        selectedPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /**
     * Sets the number of stops. A selection past the last stop moves to the last one.
     */
    public void setRangeCount(int rangeCount) {
        this.rangeCount = rangeCount;
        if (currentIndex >= rangeCount) {
            currentIndex = rangeCount - 1;
        }
        invalidate();
    }

    /**
     * Shows index as selected without telling the listener. An index outside 0..rangeCount - 1
     * (such as -1 for a value that has no stop) leaves the selection as it is.
     */
    public void setInitialIndex(int index) {
        if (index < 0 || index >= rangeCount) {
            return;
        }
        currentIndex = index;
        invalidate();
    }

    /**
     * Property setter for the "radius" animation of the selected dot.
     */
    @AnimateMethod
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = (int) Math.ceil(2 * selectedRadius) + getPaddingTop() + getPaddingBottom();
        int desiredWidth = (int) Math.ceil(2 * selectedRadius * rangeCount) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private float startX() {
        return getPaddingLeft() + selectedRadius;
    }

    private float endX() {
        return getWidth() - getPaddingRight() - selectedRadius;
    }

    private float stopX(int index) {
        return startX() + (endX() - startX()) * index / (rangeCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(startX(), centerY, endX(), centerY, linePaint);
        for (int i = 0; i < rangeCount; i++) {
            canvas.drawCircle(stopX(i), centerY, dotRadius, dotPaint);
        }
        canvas.drawCircle(stopX(currentIndex), centerY, radius, selectedPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                slideTo(nearestIndex(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                slideTo(nearestIndex(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                slideTo(nearestIndex(event.getX()));
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int nearestIndex(float x) {
        float span = endX() - startX();
        if (span <= 0) {
            return currentIndex;
        }
        int index = Math.round((x - startX()) / span * (rangeCount - 1));
        return Math.max(0, Math.min(rangeCount - 1, index));
    }

    private void slideTo(int index) {
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        ObjectAnimator.ofFloat(this, "radius", dotRadius, selectedRadius).setDuration(SELECT_ANIMATION_MS).start();
        if (onSlideListener != null) {
            onSlideListener.onSlide(index);
        }
    }
}
