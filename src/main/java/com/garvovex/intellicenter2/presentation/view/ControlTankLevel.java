/*
 * Shows a tank level taken from one entity parameter as a progress bar and a label such as "3 /
 * 6", "Empty" with an alert icon, or "N/A". The parsed value is shifted down by one before
 * display. The label color follows three ranges of the rounded value. updateView runs from callers
 * and also from a layout listener on the bar.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

import timber.log.Timber;

public class ControlTankLevel extends TabView  {
    private final String param;
    private final Integer min;
    private final Integer max;
    private TextView textView_tank_full;
    private ProgressBar tankLevel;
    private ColorStateList defaultTextColors;

    public ControlTankLevel(Context context, String param
            , Entity entity) {
        super(context);
        this.param = param;

        min = 0;
        max = 100;

        initLayout();
        setEntity(entity);
    }

    public void initLayout() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.control_tank_level, null);
        this.textView_tank_full = rootView.findViewById(R.id.textView_tank_full);
        // Saved before any color change so the middle range can restore the layout's own text
        // colors later.
        this.defaultTextColors = textView_tank_full.getTextColors();
        this.tankLevel = rootView.findViewById(R.id.custom_progress_bar);

        addView(rootView);

        // Redraws only when the bar's top or bottom edge moved; horizontal-only or unchanged
        // layouts are skipped.
        tankLevel.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (top == oldTop && bottom == oldBottom) {
                return;
            }
            updateView();
        });
    }

    public void updateView() {
        // With no entity the value stays 0, which shows as Empty.
        Double value = 0.0;
        // Read value from entity
        if (getEntity() != null) {
            // Get the current value
            String valueString = getEntity().getParamString(param);

            try {
                // After the shift, "4" becomes 3 and shows "3 / 6", "1" becomes 0 and shows Empty,
                // and "0" becomes -1 and shows "N/A".
                value = Double.parseDouble(valueString);
                // Subtract 1 from value
                value = value - 1;

            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                // A value that does not parse is logged and the display keeps its previous state.
                return;
            }
        }
        // Rounds first, so a shifted 0.4 counts as Empty, while -1 rounds to -1 and falls through
        // to N/A.
        if (Math.round(value) == 0) {
            textView_tank_full.setText("Empty");
            textView_tank_full.setTextColor(Color.parseColor("#ff3519"));
            textView_tank_full.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mobile_alert, 0, 0);
        }
        else{
            textView_tank_full.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if(value<0) textView_tank_full.setText("N/A");
            else textView_tank_full.setText("" + Math.round(value) + " / 6");
        }
        // Rounded values below 2, N/A included, use the same color as Empty; above 5 use a second
        // fixed color; 2 to 5 restore the saved defaults.
        if (Math.round(value) < 2) {
            textView_tank_full.setTextColor(Color.parseColor("#ff3519"));
        }
        else if (Math.round(value) > 5) {
            textView_tank_full.setTextColor(Color.parseColor("#64a70a"));
        }
        else {
            textView_tank_full.setTextColor(defaultTextColors);
        }

        // intValue truncates, so a shifted 3.7 sets progress 3.
        tankLevel.setProgress(value.intValue());
    }

}
