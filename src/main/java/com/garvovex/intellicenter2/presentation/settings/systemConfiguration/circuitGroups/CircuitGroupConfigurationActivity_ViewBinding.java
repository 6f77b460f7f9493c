/*
 * Wires the circuit group screen to its layout by filling the root, name and circuit list fields
 * and hooking the add-circuit view to the activity's addCircuit. Unbinding clears those fields,
 * detaches the click listener and may be done only once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class CircuitGroupConfigurationActivity_ViewBinding implements Unbinder {
  private CircuitGroupConfigurationActivity target;

  private View addCircuitView;

  public CircuitGroupConfigurationActivity_ViewBinding(CircuitGroupConfigurationActivity target) {
    // With no source view given, lookups search the window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CircuitGroupConfigurationActivity_ViewBinding(
      final CircuitGroupConfigurationActivity target, View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.circuitsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_circuits, "field 'circuitsRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_circuit, "method 'addCircuit'");
    // The view is kept so unbind can later remove the listener from the same view.
    addCircuitView = view;
    // The debouncing listener ignores a quick repeat tap rather than adding a second circuit
    // straight away.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addCircuit();
      }
    });
  }

  @Override
  public void unbind() {
    CircuitGroupConfigurationActivity target = this.target;
    // A second unbind fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.name = null;
    target.circuitsRecyclerView = null;

    addCircuitView.setOnClickListener(null);
    addCircuitView = null;
  }
}
