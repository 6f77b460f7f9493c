package com.garvovex.intellicenter2.util;

import android.widget.AdapterView;

/**
 * OnItemSelectedListener for spinners that only react to a selection.
 */
public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
