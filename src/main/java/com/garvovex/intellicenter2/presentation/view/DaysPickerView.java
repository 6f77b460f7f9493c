/*
 * A row of seven toggle views for picking weekdays, read from and written to a day-letter string.
 * Each view keeps its selected state as a Boolean tag, set to false in init before any click. In
 * single mode at most one day is picked, and once picked a day can be replaced but not cleared.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garvovex.intellicenter2.R;

public class DaysPickerView extends LinearLayout {

    /**
     * Index order is U, M, T, W, R, F, A, matching day1 to day7 in the layout.
     */
    private final View[] dayViews = new View[7];
    private boolean singleMode;

    public DaysPickerView(Context context) {
        super(context);
        init();
    }

    public DaysPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DaysPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DaysPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Turning single mode on selects index 5 (F), which clears any other selection; turning it off
     * leaves selections as they are.
     */
    public void setSingleMode(boolean singleSelectedMode) {
        this.singleMode = singleSelectedMode;
        if (singleSelectedMode) {
            setSelected(dayViews[5], true);
        }
    }

    /**
     * Only adds selections: days whose letter is absent keep their state, unknown letters are
     * ignored, and in single mode the last listed letter wins, so "MWF" leaves only F.
     */
    public void setFromParam(String param) {
        for (char dayDigIcon : param.toCharArray())
        {
            switch (dayDigIcon)
            {
                case 'U': setSelected(dayViews[0], true); break;
                case 'M': setSelected(dayViews[1], true); break;
                case 'T': setSelected(dayViews[2], true); break;
                case 'W': setSelected(dayViews[3], true); break;
                case 'R': setSelected(dayViews[4], true); break;
                case 'F': setSelected(dayViews[5], true); break;
                case 'A': setSelected(dayViews[6], true);break;

            }
        }
    }

    /**
     * In single mode the picked day survives this call, because setSelected returns early for it.
     */
    public void unSelectedAll(){

        for (int i = 0; i < 7; i++) {
            setSelected(dayViews[i],false);
        }
    }

    private void init() {
        inflate(getContext(), R.layout.view_days_picker, this);
        dayViews[0] = findViewById(R.id.day1);
        dayViews[1] = findViewById(R.id.day2);
        dayViews[2] = findViewById(R.id.day3);
        dayViews[3] = findViewById(R.id.day4);
        dayViews[4] = findViewById(R.id.day5);
        dayViews[5] = findViewById(R.id.day6);
        dayViews[6] = findViewById(R.id.day7);

        for (View dayView : dayViews) {
            dayView.setTag(false);
            dayView.setOnClickListener(this::onDaySelected);
        }
    }

    private void onDaySelected(View view) {
        // Toggles from the tag; in single mode a tap on the picked day asks to clear it and is
        // refused.
        setSelected(view, !(Boolean)view.getTag());
    }

    private void setSelected(View view, boolean selected) {
        if (singleMode) {
            // Single mode first clears every view but keeps this view's old state. Tapping M while
            // F is picked clears F and leaves M false, then the final block marks M.
            boolean wasSelectedBeforeAction = (Boolean) view.getTag();

            for (View dayView : dayViews) {
                dayView.setBackground(null);
                dayView.setTag(false);
            }
            view.setTag(wasSelectedBeforeAction);

            if (wasSelectedBeforeAction) {
                view.setBackgroundResource(R.drawable.round_button_blue);
                view.setTag(true);
            }
        }

        // Refuses to clear the picked day in single mode.
        if (singleMode && !selected) {
            if ((Boolean) view.getTag()) {
                return;
            }
        }

        if (selected) {
            view.setBackgroundResource(R.drawable.round_button_blue);
            view.setTag(true);
        } else {
            view.setBackground(null);
            view.setTag(false);
        }
    }

    /**
     * Writes M through A in order and U last, so a full week gives "MTWRFAU"; setFromParam accepts
     * the letters in any order.
     */
    public String toStringParam() {
        StringBuilder result = new StringBuilder();

        for (int i = 1; i < dayViews.length; ++i) {
            switch (i) {
                case 1: if ((boolean) dayViews[i].getTag()) { result.append("M"); } break;
                case 2: if ((boolean) dayViews[i].getTag()) { result.append("T"); } break;
                case 3: if ((boolean) dayViews[i].getTag()) { result.append("W"); } break;
                case 4: if ((boolean) dayViews[i].getTag()) { result.append("R"); } break;
                case 5: if ((boolean) dayViews[i].getTag()) { result.append("F"); } break;
                case 6: if ((boolean) dayViews[i].getTag()) { result.append("A"); } break;
            }
        }
        if ((boolean) dayViews[0].getTag()) { result.append("U"); }
        return result.toString();
    }
}
