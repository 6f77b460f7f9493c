/*
 * Connects the heater group editor to its layout. Each bound field is found by id with a type
 * check, and clicks on the add button go to addHeater through a debouncing listener that drops a
 * click arriving too soon after another. The one-argument constructor searches the window's decor
 * view. unbind clears the fields and the click listener, and throws if it is called a second time.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class HeaterGroupConfigurationActivity_ViewBinding implements Unbinder {
  private HeaterGroupConfigurationActivity target;

  private View addHeaterView;

  public HeaterGroupConfigurationActivity_ViewBinding(HeaterGroupConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HeaterGroupConfigurationActivity_ViewBinding(
      final HeaterGroupConfigurationActivity target, View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.orderSpinner = Utils.findRequiredViewAsType(source, R.id.order_spinner, "field "
        + "'orderSpinner'", AppCompatSpinner.class);
    target.heatersRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_heaters, "field "
        + "'heatersRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_heater, "method 'addHeater'");
    addHeaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addHeater();
      }
    });
  }

  @Override
  public void unbind() {
    HeaterGroupConfigurationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.name = null;
    target.orderSpinner = null;
    target.heatersRecyclerView = null;

    // The click listener is removed as well as the field cleared, so the button no longer holds a
    // reference to the activity through it.
    addHeaterView.setOnClickListener(null);
    addHeaterView = null;
  }
}
