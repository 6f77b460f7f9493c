/*
 * Binds a circuit row's holder to its views: the constructor finds the spinner, delete icon and
 * state button by id and stores them in the holder's fields, and unbind sets those fields back to
 * null.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class CircuitGroupDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private CircuitGroupDetailAdapterBinder.CircuitsAdapter.CircuitHolder target;

  public CircuitGroupDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding(
      CircuitGroupDetailAdapterBinder.CircuitsAdapter.CircuitHolder target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.circuit_state_button, "field 'state'", Button.class);
  }

  @Override
  public void unbind() {
    CircuitGroupDetailAdapterBinder.CircuitsAdapter.CircuitHolder target = this.target;
    // Clearing target before the fields means a second unbind call throws instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
    target.state = null;
  }
}
