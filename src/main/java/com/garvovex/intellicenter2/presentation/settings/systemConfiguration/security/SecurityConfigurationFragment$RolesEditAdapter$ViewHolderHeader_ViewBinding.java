/*
 * Connects a role-list header holder to its layout. The constructor looks up the two tappable
 * containers, their checkboxes and the global label by id in the row view, and stores them on the
 * holder. unbind() later clears them. ButterKnife's required lookups throw if an id is missing or
 * the view has another type, so a layout change fails when the row is bound rather than later.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class SecurityConfigurationFragment$RolesEditAdapter$ViewHolderHeader_ViewBinding implements
        Unbinder {
  private SecurityConfigurationFragment.RolesEditAdapter.ViewHolderHeader target;

  public SecurityConfigurationFragment$RolesEditAdapter$ViewHolderHeader_ViewBinding(SecurityConfigurationFragment.RolesEditAdapter.ViewHolderHeader target,
      View source) {
    this.target = target;

    target.securityContainer = Utils.findRequiredView(source, R.id.security_container, "field 'securityContainer'");
    target.securityCheckbox = Utils.findRequiredViewAsType(source, R.id.security_checkbox, "field 'securityCheckbox'", CheckBox.class);
    target.gSecurityContainer = Utils.findRequiredView(source, R.id.gsecurity_container, "field 'gSecurityContainer'");
    target.gSecurityCheckbox = Utils.findRequiredViewAsType(source, R.id.gsecurity_checkbox, "field 'gSecurityCheckbox'", CheckBox.class);
    target.gSecurityLabel = Utils.findRequiredViewAsType(source, R.id.gsecurity_label, "field 'gSecurityLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    SecurityConfigurationFragment.RolesEditAdapter.ViewHolderHeader target = this.target;
    // After the first call, target is null, so a second unbind throws. Each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.securityContainer = null;
    target.securityCheckbox = null;
    target.gSecurityContainer = null;
    target.gSecurityCheckbox = null;
    target.gSecurityLabel = null;
  }
}
