/*
 * Text view whose height is measured with the same spec as its width, so with an exact width it
 * comes out square.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView {
    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width of 120px gives a 120px height, while an AT_MOST width only caps the
        // height at that size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
