/*
 * Binds AddNewPumpActivity's typeSpinner field to the view with id type_spinner, failing if that
 * view is missing or of another type. The one-argument constructor searches the window's decor
 * view. unbind clears the field and throws if it is called a second time.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class AddNewPumpActivity_ViewBinding implements Unbinder {
  private AddNewPumpActivity target;

  @UiThread
  public AddNewPumpActivity_ViewBinding(AddNewPumpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddNewPumpActivity_ViewBinding(AddNewPumpActivity target, View source) {
    this.target = target;

    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", AppCompatSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewPumpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field makes any repeat call hit the check above.
    this.target = null;

    target.typeSpinner = null;
  }
}
