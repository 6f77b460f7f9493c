/*
 * Builds, but does not show, Toasts; the resource-id overloads resolve text with Context.getText
 * and delegate to the CharSequence overloads, and makeTextError returns the same plain Toast that
 * makeText builds.
 */
package com.garvovex.intellicenter2.presentation;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class NextGenToast {
    public static Toast makeText(@NonNull Context context,
                                 @StringRes int resId,
                                 int duration) {
        // An unknown resource id makes getText throw Resources.NotFoundException before any Toast
        // is built.
        return makeText(context, context.getText(resId), duration);
    }

    public static Toast makeText(@NonNull Context context,
                                 @NonNull CharSequence text,
                                 int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeTextError(@NonNull Context context,
                                      @StringRes int resId,
                                      int duration) {
        return makeTextError(context, context.getText(resId), duration);
    }

    public static Toast makeTextError(@NonNull Context context,
                                      @NonNull CharSequence text,
                                      int duration) {
        // No styling is applied, so error toasts look like ordinary ones.
        Toast toast = makeText(context, text, duration);
        return toast;
    }
}
