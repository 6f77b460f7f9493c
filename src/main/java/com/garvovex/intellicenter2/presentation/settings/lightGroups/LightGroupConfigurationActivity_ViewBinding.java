/*
 * Connects the configuration screen to its layout with ButterKnife. The constructor finds the
 * root, the name field and the circuit list and stores them in the activity's fields, then routes
 * clicks on the add-circuit view to addCircuit through a debouncing listener. unbind clears those
 * fields and the click listener, and fails if it is called twice.
 */
package com.garvovex.intellicenter2.presentation.settings.lightGroups;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class LightGroupConfigurationActivity_ViewBinding implements Unbinder {
  private LightGroupConfigurationActivity target;

  /**
   * Kept so unbind can remove the click listener set on it.
   */
  private View addCircuitView;

  public LightGroupConfigurationActivity_ViewBinding(LightGroupConfigurationActivity target) {
    // The one-argument form searches the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LightGroupConfigurationActivity_ViewBinding(final LightGroupConfigurationActivity target,
      View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.heatersRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_circuits, "field 'heatersRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_circuit, "method 'addCircuit'");
    addCircuitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCircuit();
      }
    });
  }

  @Override
  public void unbind() {
    LightGroupConfigurationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.name = null;
    target.heatersRecyclerView = null;

    addCircuitView.setOnClickListener(null);
    addCircuitView = null;
  }
}
