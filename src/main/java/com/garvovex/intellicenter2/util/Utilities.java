package com.garvovex.intellicenter2.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

/**
 * Unit conversions and screen helpers shared by the screens.
 */
public final class Utilities {

    /**
     * Pump limits: 450–3450 RPM spans the same working range as 15–134 GPM, so the two units are
     * mapped onto each other linearly.
     */
    private static final double MIN_RPM = 450;
    private static final double MAX_RPM = 3450;
    private static final double MIN_GPM = 15;
    private static final double MAX_GPM = 134;

    private Utilities() {
    }

    public static float convertCtoF(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    public static float convertFtoC(float fahrenheit) {
        return (fahrenheit - 32f) * 5f / 9f;
    }

    /**
     * Converts density-independent pixels to whole screen pixels.
     */
    public static int getDIPvalue(Context context, float dip) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics));
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static double rpm_to_gpm(double rpm) {
        return MIN_GPM + (rpm - MIN_RPM) * (MAX_GPM - MIN_GPM) / (MAX_RPM - MIN_RPM);
    }

    public static double gpm_to_rpm(double gpm) {
        return MIN_RPM + (gpm - MIN_GPM) * (MAX_RPM - MIN_RPM) / (MAX_GPM - MIN_GPM);
    }

    /**
     * Sizes the dialog's window to the given fraction of the screen width. Does nothing when the
     * dialog or its window is not there yet.
     */
    public static void setDialogWidth(Activity activity, Dialog dialog, float fraction) {
        if (activity == null || dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        window.setLayout((int) (metrics.widthPixels * fraction), WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
