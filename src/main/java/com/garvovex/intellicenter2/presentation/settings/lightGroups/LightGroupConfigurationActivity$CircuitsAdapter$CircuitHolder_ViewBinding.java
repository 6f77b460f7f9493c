/*
 * Wires a circuit row holder to its layout with ButterKnife: the constructor finds the circuit
 * spinner and delete icon in the item view and stores them on the holder, and unbind drops both
 * references. Each binding instance can be unbound once.
 */
package com.garvovex.intellicenter2.presentation.settings.lightGroups;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class LightGroupConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private LightGroupConfigurationActivity.CircuitsAdapter.CircuitHolder target;

  public LightGroupConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding(
      LightGroupConfigurationActivity.CircuitsAdapter.CircuitHolder target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    LightGroupConfigurationActivity.CircuitsAdapter.CircuitHolder target = this.target;
    // A second unbind call fails here because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
  }
}
