/*
 * Shows a fixed, read-only pump reading: a title and a value joined with its unit, on a rounded
 * background chosen by bg_color. For example, 1500 and "RPM" give "1500 RPM". The values come only
 * from the full constructor and are drawn once in initView; the XML constructors draw with the
 * field defaults.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;

public class PumpsPrimingView extends FrameLayout {

    private String title;
    private String unit;
    private int current_value;
    private TextView textView_pumps_priming_value;
    private TextView textView_pumps_priming_title;
    private LinearLayout linLayout_pumps_priming;
    /**
     * Defaults to white, which is the background the XML constructors get.
     */
    private String bg_color = "white";

    public PumpsPrimingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PumpsPrimingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PumpsPrimingView(String bg_color, Context context,  String title, int current_value, String unit) {
        super(context);
        this.title = title;
        this.current_value = current_value;
        this.unit = unit;
        this.bg_color = bg_color;
        initView();
    }


    private void initView() {
        View tabupdate = inflate(getContext(), R.layout.pumps_priming, null);
        textView_pumps_priming_title = (TextView) tabupdate.findViewById(R.id.textView_pumps_priming_title);
        textView_pumps_priming_value = (TextView) tabupdate.findViewById(R.id.textView_pumps_priming_value);
        linLayout_pumps_priming = (LinearLayout) tabupdate.findViewById(R.id.linLayout_pumps_priming);

        // Only "white" and "green" pick a drawable; any other name keeps the layout's own
        // background.
        if(bg_color.equals("white")){
            linLayout_pumps_priming.setBackground(getResources().getDrawable(R.drawable.shape_rounded_corners_white));
        }

        if(bg_color.equals("green")){
            linLayout_pumps_priming.setBackground(getResources().getDrawable(R.drawable.shape_rounded_corners_green_stroke));
        }


        textView_pumps_priming_title.setText(this.title);
        textView_pumps_priming_value.setText(this.current_value + " " + this.unit);

        // Inflated without a parent, then added as this view's only child.
        this.addView(tabupdate);
    }
}
