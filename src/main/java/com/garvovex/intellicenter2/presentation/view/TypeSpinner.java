/*
 * Extends the AppCompat spinner so a listener hears both when its dropdown opens and when it
 * closes again. A click marks the spinner open and sends onSpinnerOpened before the normal click
 * handling runs. The close is inferred later: when the spinner's window regains focus while the
 * open flag is set, onSpinnerClosed fires and the flag is cleared.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class TypeSpinner extends AppCompatSpinner {

    private OnSpinnerEventsListener mListener;
    /**
     * Set by performClick and cleared by performClosedEvent, so a focus gain that did not follow
     * an open never produces a close event.
     */
    private boolean mOpenInitiated = false;


    public TypeSpinner(Context context) {
        super(context);
    }

    public TypeSpinner(Context context, int mode) {
        super(context, mode);
    }

    public TypeSpinner(Context arg0, AttributeSet arg1) {
        super(arg0, arg1);
    }

    public TypeSpinner(Context arg0, AttributeSet arg1, int arg2) {
        super(arg0, arg1, arg2);
    }

    public TypeSpinner(Context arg0, AttributeSet arg1, int arg2, int mode) {
        super(arg0, arg1, arg2, mode);
    }

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        if (null != mListener) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    public void performClosedEvent() {
        mOpenInitiated = false;
        if (null != mListener) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasBeenOpened() && hasFocus) {
            performClosedEvent();
        }
    }

    /**
     * Events Listener for the Spinner
     */
    public interface OnSpinnerEventsListener {
        void onSpinnerOpened(Spinner spinner);
        void onSpinnerClosed(Spinner spinner);
    }
}
