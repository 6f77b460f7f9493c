/*
 * Binds the configure dialog to its layout. The constructor assigns the two PIN fields and two
 * checkboxes on the dialog from the given root view, then sends debounced clicks on the two
 * container views to the dialog's toggle methods. unbind clears those fields and listeners and may
 * run only once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class SecurityConfigureDialog_ViewBinding implements Unbinder {
  private SecurityConfigureDialog target;

  private View securityContainerView;

  private View gsecurityContainerView;

  public SecurityConfigureDialog_ViewBinding(final SecurityConfigureDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at construction if its id is missing or the view has the wrong class.
    target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", EditText.class);
    target.confirm_pin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirm_pin'", EditText.class);
    target.securityCheckbox = Utils.findRequiredViewAsType(source, R.id.security_checkbox, "field 'securityCheckbox'", CheckBox.class);
    target.gSecurityCheckbox = Utils.findRequiredViewAsType(source, R.id.gsecurity_checkbox, "field 'gSecurityCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.security_container, "method 'dtsClickSecurity'");
    securityContainerView = view;
    // The debouncing listener ignores clicks that arrive before the next frame, so a fast double
    // tap toggles the flag once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dtsClickSecurity();
      }
    });
    view = Utils.findRequiredView(source, R.id.gsecurity_container, "method 'dtsClickGSecurity'");
    gsecurityContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dtsClickGSecurity();
      }
    });
  }

  @Override
  public void unbind() {
    SecurityConfigureDialog target = this.target;
    // Throws on a second call, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pin = null;
    target.confirm_pin = null;
    target.securityCheckbox = null;
    target.gSecurityCheckbox = null;

    // The listeners are removed before the references are dropped, so the container views no
    // longer call into the released dialog.
    securityContainerView.setOnClickListener(null);
    securityContainerView = null;
    gsecurityContainerView.setOnClickListener(null);
    gsecurityContainerView = null;
  }
}
