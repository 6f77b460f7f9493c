/*
 * Points a circuit row holder's spinner field at the valve_spinner view, and clears it again on
 * unbind. findRequiredViewAsType throws if that view is missing or is not an AppCompatSpinner.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class ValveConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
    private ValveConfigurationActivity.CircuitsAdapter.CircuitHolder target;

    public ValveConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding(ValveConfigurationActivity.CircuitsAdapter.CircuitHolder target, View source) {
        this.target = target;

        target.spinner = Utils.findRequiredViewAsType(source, R.id.valve_spinner, "field 'spinner'", AppCompatSpinner.class);
    }

    @Override
    public void unbind() {
        ValveConfigurationActivity.CircuitsAdapter.CircuitHolder target = this.target;
        // Because target is nulled on the first unbind, a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.spinner = null;
    }
}
