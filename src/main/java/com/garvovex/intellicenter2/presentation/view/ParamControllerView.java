/*
 * A horizontal stepper that shows a long value followed by a suffix, with minus and plus buttons
 * and a tappable value that opens an entry dialog. XML attributes may set the range and suffix at
 * inflation, and setters change them later. Each button action handled through
 * TouchRepeatListener, and each accepted dialog entry, moves currentValue, redraws the text
 * through update() and then tells the listener the old and new value. Setting the value or the
 * range from code clamps and redraws but never calls the listener. disableInput blocks the buttons
 * and the dialog; allowManualTextEntry blocks only the dialog.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.util.TouchRepeatListener;

public class ParamControllerView extends LinearLayout {
    private TextView valueTextView;
    private ImageButton decrease;
    private ImageButton increase;
    /**
     * The step added or subtracted by each button action; it is an int, so it is widened to long
     * in the arithmetic.
     */
    private int changeValue = 1;
    private OnValueChangedListener onValueChangedListener;
    private String suffix = "";
    private boolean disableInput = false;

    /**
     * Both bounds are inclusive. setMinValue and setMaxValue only store them and do not pull
     * currentValue back inside; setValues does.
     */
    private long minValue = 0;
    private long maxValue = 999;
    private long currentValue = 0L;

    private boolean allowManualTextEntry = true;

    public ParamControllerView(final Context context) {
        super(context);
        init(context, null);
    }

    public ParamControllerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ParamControllerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ParamControllerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setAllowManualTextEntry(boolean allowManualTextEntry) {
        this.allowManualTextEntry = allowManualTextEntry;
    }

    /**
     * Blocks both buttons and the value dialog, while setCurrentValue and setValues still change
     * the value from code.
     */
    public void setDisabledInput(boolean disableInput) {
        this.disableInput = disableInput;
    }

    public interface OnValueChangedListener {
        void onValueChanged(long oldValue, long newValue);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    /**
     * Takes effect on the next press. A step of 0 leaves the value as it is, but each press still
     * redraws and calls the listener with equal old and new values.
     */
    public void setChangeValue(int changeValue) {
        this.changeValue = changeValue;
    }

    public long getCurrentValue() {
        return currentValue;
    }


    /**
     * Redraws at once, so the new suffix shows without waiting for a value change.
     */
    public void setSuffix(final String suffix) {
        this.suffix = suffix;
        update();
    }

    private void init(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ParamControllerView);
            try {
                // The defaults 0 and 999 match the field initialisers.
                minValue = typedArray.getInt(R.styleable.ParamControllerView_minValue, 0);
                maxValue = typedArray.getInt(R.styleable.ParamControllerView_maxValue, 999);
                // getString returns null when the attribute is absent, so the suffix falls back to
                // empty and update() never prints "null" after the number.
                suffix = typedArray.getString(R.styleable.ParamControllerView_suffix);
                if (suffix == null) {
                    suffix = "";
                }
            } finally {
                typedArray.recycle();
            }
        }

        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // children.
        inflate(context, R.layout.view_param_controller_view, this);
        this.setOrientation(HORIZONTAL);
        this.decrease = (ImageButton) findViewById(R.id.minus_button);
        this.increase = (ImageButton) findViewById(R.id.plus_button);


        this.valueTextView = (TextView) findViewById(R.id.text_view);

        // showValueDialog makes its own allowManualTextEntry check, so a tap can still do nothing
        // while input is enabled.
        valueTextView.setOnClickListener((View v) -> {
            if (!disableInput) {
                showValueDialog();
            }
        });

        decrease.setOnTouchListener(new TouchRepeatListener(500, 50, v -> {
            if (!disableInput) {
                // A step is applied only if it stays in range. At 2 with min 0 and a step of 5,
                // nothing happens; the value is not clamped to 0.
                if (currentValue - changeValue >= minValue) {
                    currentValue = currentValue - changeValue;
                    update();
                    if (onValueChangedListener != null) {
                        // The old value is rebuilt by undoing the step, e.g. a step of 5 from 15
                        // reports (15, 10).
                        onValueChangedListener.onValueChanged(currentValue + changeValue, currentValue);
                    }
                }
            }
        }));

        increase.setOnTouchListener(new TouchRepeatListener(500, 50, v -> {
            if (!disableInput) {
                if (currentValue + changeValue <= maxValue) {
                    currentValue = currentValue + changeValue;
                    update();
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(currentValue - changeValue, currentValue);
                    }
                }
            }
        }));

    }

    /**
     * Sets both bounds, then pulls currentValue inside them and redraws only if it moved; the
     * listener is not told. With range 10-20 and a value of 25, the value becomes 20.
     */
    public void setValues(long min, long max) {
        this.minValue = min;
        this.maxValue = max;
        if (currentValue < minValue) {
            currentValue = min;
            update();
        }

        if (currentValue > maxValue) {
            currentValue = max;
            update();
        }
    }

    /**
     * Clamps to min first and then to max, so when min exceeds max the result is max. It always
     * redraws and never notifies the listener.
     */
    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
        if (this.currentValue < minValue) {
            this.currentValue = minValue;
        }
        if (this.currentValue > maxValue) {
            this.currentValue = maxValue;
        }
        update();
    }


    /**
     * Builds a fresh dialog on each tap, with the field prefilled with the current value.
     */
    private void showValueDialog() {
        if (!allowManualTextEntry) {
            return;
        }

        View newWebserver = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_value, null);
        final EditText webserverIp = (EditText) newWebserver.findViewById(R.id.edit_text);
        webserverIp.setText(String.valueOf(currentValue));

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Enter value")
                .setPositiveButton("OK", (dialog1, which) -> {
                    long oldValue = currentValue;
                    try {
                        // Parsed as an int. Non-numeric text, or a number outside int range,
                        // throws before currentValue is assigned, so the empty catch leaves the
                        // value unchanged and the listener uncalled.
                        long newValue = Integer.parseInt(webserverIp.getText().toString());
                        currentValue = newValue;
                        // An out-of-range entry shows a toast and is rolled back. For example,
                        // 1200 with range 0-999 restores the old value and skips the listener.
                        if (currentValue <= maxValue && currentValue >= minValue) {
                            update();
                            if (onValueChangedListener != null) {
                                onValueChangedListener.onValueChanged(oldValue, currentValue);
                            }
                        } else {
                            Toast.makeText(getContext(), "Incorrect value, valid range is : " + minValue + " - " + maxValue, Toast.LENGTH_SHORT).show();
                            currentValue = oldValue;
                        }
                    } catch (Exception e) {
                    }
                })
                .setCancelable(true)
                .setNegativeButton("Cancel", null).create();

        // The content view is set on the created dialog before show().
        dialog.setView(newWebserver);
        dialog.show();
    }


    /**
     * The value and suffix are joined with no space, e.g. 25 and "%" give "25%".
     */
    private void update() {
        valueTextView.setText(String.format("%s%s", currentValue, suffix));
    }

}
