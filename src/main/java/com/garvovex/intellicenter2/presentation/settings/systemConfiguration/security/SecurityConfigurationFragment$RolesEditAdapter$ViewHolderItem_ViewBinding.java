/*
 * Connects a role row holder to its item layout. The constructor finds the row root, the role name
 * field, the permissions button and count text, the two PIN fields with their input layouts, and
 * the timeout button with its container, and assigns each to the holder. unbind() nulls them
 * again. Every lookup is required, so a missing id or a view of another class makes construction
 * throw. The delete button is not part of this binding.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garvovex.intellicenter2.R;

public class SecurityConfigurationFragment$RolesEditAdapter$ViewHolderItem_ViewBinding implements
        Unbinder {
  private SecurityConfigurationFragment.RolesEditAdapter.ViewHolderItem target;

  public SecurityConfigurationFragment$RolesEditAdapter$ViewHolderItem_ViewBinding(SecurityConfigurationFragment.RolesEditAdapter.ViewHolderItem target,
      View source) {
    this.target = target;

    // root only needs to be a View, so it uses the untyped lookup. The other lookups cast to the
    // widget class that the matching holder field declares.
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    target.role = Utils.findRequiredViewAsType(source, R.id.role, "field 'role'", EditText.class);
    target.permissions_button = Utils.findRequiredViewAsType(source, R.id.permissions_button, "field 'permissions_button'", Button.class);
    target.permissions_text = Utils.findRequiredViewAsType(source, R.id.permissions_text, "field 'permissions_text'", TextView.class);
    target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", EditText.class);
    target.confirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirmPin'", EditText.class);
    target.pin_container = Utils.findRequiredViewAsType(source, R.id.pin_container, "field 'pin_container'", TextInputLayout.class);
    target.confirmPin_container = Utils.findRequiredViewAsType(source, R.id.confirm_pin_container, "field 'confirmPin_container'", TextInputLayout.class);
    target.durationButton = Utils.findRequiredViewAsType(source, R.id.duration_button, "field 'durationButton'", Button.class);
    target.duration_container = Utils.findRequiredViewAsType(source, R.id.duration_container, "field 'duration_container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SecurityConfigurationFragment.RolesEditAdapter.ViewHolderItem target = this.target;
    // target is null after the first unbind, so calling it twice throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.role = null;
    target.permissions_button = null;
    target.permissions_text = null;
    target.pin = null;
    target.confirmPin = null;
    target.pin_container = null;
    target.confirmPin_container = null;
    target.durationButton = null;
    target.duration_container = null;
  }
}
