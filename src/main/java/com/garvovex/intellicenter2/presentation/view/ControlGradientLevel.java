/*
 * A level gauge that places an arrow and a numeric label along a colour bar according to where one
 * entity parameter sits between min and max. The constructor picks a pH or ORP layout from the
 * title. updateView recomputes the positions from the bar's current width. A layout listener calls
 * updateView again whenever the bar's horizontal bounds change, because the width is zero until
 * layout.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

import timber.log.Timber;

public class ControlGradientLevel extends TabView {

    private LinearLayout colorBar;
    private ImageView arrow;
    private final String param;
    private final boolean processingUpdates;
    private TextView value;
    /**
     * Together with max, the value range that is mapped onto the width of the colour bar.
     */
    private final Double min;
    private final Double max;
    private final String title;

    public ControlGradientLevel(String title, Context context, String param, Double min, Double max) {
        super(context);

        this.param = param;
        this.title = title;
        this.min = min;
        this.max = max;

        processingUpdates = true;
        initLayout();
    }

    public void initLayout() {
        View view;
        // Any title containing "pH" uses the pH layout; every other title uses the ORP layout.
        if (title.contains("pH")) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.control_gradient_chem_level_ph, null);
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.control_gradient_chem_level_orp, null);
        }

        value = view.findViewById(R.id.value);
        arrow = view.findViewById(R.id.arrow);
        colorBar = view.findViewById(R.id.color_bar);

        addView(view);

        colorBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Re-runs updateView once the bar has a real width, for example after the first layout
            // pass or a size change.
            if (left != oldLeft || right != oldRight) {
                updateView();
            }
        });

    }


    @Override
    public void updateView() {

        // Stays 0.0 when there is no entity. An unparsable parameter returns early and leaves the
        // previous text and position in place.
        Double value = 0.0;

        int w = colorBar.getWidth();

        Entity entity = getEntity();
        if (entity != null) {
            String string = entity.getParamString(param);
            try {
                value = Double.parseDouble(string);
            } catch (Exception e) {
                Timber.e(e.getMessage());
                return;
            }
        }

        // PHVAL shows the full double, such as "7.4"; other parameters are truncated, so 650.7
        // shows as "650".
        if (param.equals("PHVAL")) {
            this.value.setText(value.toString());
        } else {
            this.value.setText(String.valueOf(value.intValue()));
        }

        ViewGroup.MarginLayoutParams alp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        ViewGroup.MarginLayoutParams tlp = (ViewGroup.MarginLayoutParams) this.value.getLayoutParams();
        alp.height = 18;
        alp.width = 40;

        // For example, min 7, max 8, value 7.5, bar width 200 and arrow width 40 give 0.5 * 200 -
        // 20 = 80. Values above max are pinned to max, and values below min give a negative offset
        // that the check below raises to 5.
        Double off = ((value > max ? max : value) - min) / (max - min) * w - arrow.getWidth() / 2;
        if (off < 5) {
            off = 5.0;
        }

        alp.leftMargin = off.intValue();
        this.arrow.setLayoutParams(alp);

        // The value label sits 25 px left of the arrow, but never closer than 5 px to the bar's
        // start.
        int i = alp.leftMargin - 25;
        if (i < 5) {
            i = 5;
        }
        tlp.leftMargin = i;
        this.value.setLayoutParams(tlp);

    }




}
