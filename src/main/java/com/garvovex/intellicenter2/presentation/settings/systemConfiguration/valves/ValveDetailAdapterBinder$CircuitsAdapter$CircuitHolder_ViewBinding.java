/*
 * Attaches the spinner field of a circuit row holder to the row's valve_spinner view, and sets
 * that field back to null on unbind.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class ValveDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder target;

  @UiThread
  public ValveDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding(ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or is not a spinner, and the message
    // names the field.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.valve_spinner, "field 'spinner'", AppCompatSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ValveDetailAdapterBinder.CircuitsAdapter.CircuitHolder target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
  }
}
