/*
 * Looks up the spinner and delete button of one heater row in the group editor by id and stores
 * them on the holder. findRequiredViewAsType fails at once if either view is missing or of another
 * type. unbind clears both fields and may run only once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class HeaterGroupConfigurationActivity$HeatersAdapter$HeaterHolder_ViewBinding implements Unbinder {
  private HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder target;

  public HeaterGroupConfigurationActivity$HeatersAdapter$HeaterHolder_ViewBinding(
      HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.heater_spinner, "field "
        + "'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    HeaterGroupConfigurationActivity.HeatersAdapter.HeaterHolder target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
  }
}
