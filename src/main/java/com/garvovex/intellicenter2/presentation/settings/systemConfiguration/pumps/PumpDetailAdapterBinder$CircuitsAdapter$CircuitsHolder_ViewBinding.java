/*
 * Connects a circuit row holder to its views. The constructor finds four required child views of
 * the row by id, casts each to its field's type and stores it in the holder. unbind() clears those
 * fields and forgets the holder.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;

public class PumpDetailAdapterBinder$CircuitsAdapter$CircuitsHolder_ViewBinding implements Unbinder {
  private PumpDetailAdapterBinder.CircuitsAdapter.CircuitsHolder target;

  public PumpDetailAdapterBinder$CircuitsAdapter$CircuitsHolder_ViewBinding(
      PumpDetailAdapterBinder.CircuitsAdapter.CircuitsHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails with an error naming the field when the id is
    // absent from the row or the view has another type.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.speed = Utils.findRequiredViewAsType(source, R.id.speed, "field 'speed'", ParamControllerView.class);
    target.rpm_gpm_button = Utils.findRequiredViewAsType(source, R.id.rpm_gpm_button, "field 'rpm_gpm_button'", Button.class);
  }

  @Override
  public void unbind() {
    PumpDetailAdapterBinder.CircuitsAdapter.CircuitsHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
    target.speed = null;
    target.rpm_gpm_button = null;
  }
}
