package com.garvovex.intellicenter2.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garvovex.intellicenter2.R;

/**
 * Builds the progress indicator, error dialog and error snackbar the screens share.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * Adds an indeterminate spinner centred over the activity's content and returns it, hidden.
     * The caller shows and hides it with setVisibility.
     */
    public static ProgressBar DProgressBar(Activity activity) {
        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        content.addView(progressBar, params);
        return progressBar;
    }

    /**
     * Returns, not yet shown, an error dialog with the message and an OK button that closes it.
     */
    public static AlertDialog createGenericErrorDialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.error_dialog_title)
                .setIcon(R.drawable.error_icon)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Returns, not yet shown, a long snackbar on the error colour under the given view.
     */
    public static Snackbar showErrorSnackBar(Context context, View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.dark_red));
        return snackbar;
    }
}
