/*
 * Ties a CircuitHolder's spinner and delete fields to the views with those ids in its row, and
 * clears them again. The constructor fills both fields; unbind() empties them and works only once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.covers;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class CoverDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding implements Unbinder {
  private CoverDetailAdapterBinder.CircuitsAdapter.CircuitHolder target;

  @UiThread
  public CoverDetailAdapterBinder$CircuitsAdapter$CircuitHolder_ViewBinding(CoverDetailAdapterBinder.CircuitsAdapter.CircuitHolder target,
      View source) {
    this.target = target;

    // A missing view, or one of another type, fails here with the quoted field name in the
    // message.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoverDetailAdapterBinder.CircuitsAdapter.CircuitHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.delete = null;
  }
}
