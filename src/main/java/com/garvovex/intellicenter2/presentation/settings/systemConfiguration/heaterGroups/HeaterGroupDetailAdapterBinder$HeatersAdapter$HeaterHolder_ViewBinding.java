/*
 * Binds and releases the two views of a heater row holder for ButterKnife. The constructor looks
 * up heater_spinner and delete in the row view and assigns them to the holder's fields, and it
 * fails if either view is missing or has another type. unbind clears both fields.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class HeaterGroupDetailAdapterBinder$HeatersAdapter$HeaterHolder_ViewBinding implements Unbinder {
  private HeaterGroupDetailAdapterBinder.HeatersAdapter.HeaterHolder target;

  @UiThread
  public HeaterGroupDetailAdapterBinder$HeatersAdapter$HeaterHolder_ViewBinding(HeaterGroupDetailAdapterBinder.HeatersAdapter.HeaterHolder target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.heater_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeaterGroupDetailAdapterBinder.HeatersAdapter.HeaterHolder target = this.target;
    // A second unbind throws, because the first unbind cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
  }
}
