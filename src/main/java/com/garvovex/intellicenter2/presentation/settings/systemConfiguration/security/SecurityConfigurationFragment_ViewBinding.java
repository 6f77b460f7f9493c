/*
 * Binds the security configuration fragment to its layout. The constructor looks up the recycler
 * view in the given root and stores it on the fragment, then sends debounced clicks on the
 * add-role view to the fragment's addRoleClick. unbind may run once after construction; it clears
 * the fragment's reference and removes the click listener.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class SecurityConfigurationFragment_ViewBinding implements Unbinder {
  private SecurityConfigurationFragment target;

  private View addRoleView;

  public SecurityConfigurationFragment_ViewBinding(final SecurityConfigurationFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is missing from the layout or the view
    // is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_role, "method 'addRoleClick'");
    addRoleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addRoleClick();
      }
    });
  }

  @Override
  public void unbind() {
    SecurityConfigurationFragment target = this.target;
    // A second unbind finds target already null and throws, so unbinding can happen only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    addRoleView.setOnClickListener(null);
    addRoleView = null;
  }
}
