/*
 * Looks up the spinner, delete icon and state button by id in a circuit row view and stores them
 * on the holder, then clears them again on unbind. The constructor must run before the holder's
 * fields are read, and unbind may run only once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class CircuitGroupConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private CircuitGroupConfigurationActivity.CircuitsAdapter.CircuitHolder target;

  public CircuitGroupConfigurationActivity$CircuitsAdapter$CircuitHolder_ViewBinding(CircuitGroupConfigurationActivity.CircuitsAdapter.CircuitHolder target,
      View source) {
    this.target = target;

    // Throws if the view is missing or is of another type, naming the field in the message.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.circuitStateButton = Utils.findRequiredViewAsType(source, R.id.circuit_state_button, "field 'circuitStateButton'", Button.class);
  }

  @Override
  public void unbind() {
    CircuitGroupConfigurationActivity.CircuitsAdapter.CircuitHolder target = this.target;
    // A second unbind fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
    target.circuitStateButton = null;
  }
}
