/*
 * Connects a SecurityConfigurationActivity to the views of its security screen: a role field, a
 * permissions text, two PIN fields with their TextInputLayout wrappers, a set of permission
 * checkboxes and a row container for each permission. The constructor looks up each required view
 * by resource id, stores it on the activity and puts a debounced click listener on each container
 * that calls the matching activity method. unbind undoes this by nulling the activity's view
 * fields and detaching every listener, and it may be called only once per binding.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garvovex.intellicenter2.R;

/**
 * Implements ButterKnife's Unbinder, so whoever creates this binding keeps the returned object and
 * calls unbind when the activity's views are no longer needed.
 */
public class SecurityConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; a null value marks a binding that has already been
   * cleared and is what unbind checks to reject a second call.
   */
  private SecurityConfigurationActivity target;

  /**
   * Each container view is kept in this binding as well as, for the pumps row, on the activity, so
   * unbind can remove the listener that the constructor attached to it.
   */
  private View pumpsAccessContainerView;
  private View poolContainerView;
  private View poolTempContainerView;
  private View poolHeatContainerView;
  private View spaContainerView;
  private View spaTempContainerView;
  private View spaHeatContainerView;
  private View schedulesContainerView;
  private View vacationModeContainerView;
  private View featuresContainerView;
  private View lightsContainerView;
  private View chemistryContainerView;
  private View historyContainerView;
  private View supportContainerView;
  private View alertsNotificationContainerView;
  private View userPortalContainerView;
  private View statusContainerView;
  private View groupsContainerView;
  private View advancedSettingsContainerView;
  private View serviceModeContainerView;
  private View multiBodyDrawerContainerView;
  private View generalSettingsContainerView;

  /**
   * Binds against the window's decor view, so the activity's layout must already be set before
   * this runs, otherwise the required-view lookups find nothing and throw.
   */
  public SecurityConfigurationActivity_ViewBinding(SecurityConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup below is required: a missing id, or a view of the wrong class, makes the
   * ButterKnife helper throw an IllegalStateException whose message includes the quoted
   * description string, which serves only for error text.
   */
  public SecurityConfigurationActivity_ViewBinding(final SecurityConfigurationActivity target,
      View source) {
    this.target = target;

    // Fields are filled in before any listener is attached, so by the time a click handler can
    // run, all the checkbox and text fields it may read are already set.
    target.role = Utils.findRequiredViewAsType(source, R.id.role, "field 'role'", EditText.class);
    target.permissions = Utils.findRequiredViewAsType(source, R.id.permissions, "field 'permissions'", TextView.class);
    target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", EditText.class);
    target.confirmPin = Utils.findRequiredViewAsType(source, R.id.confirm_pin, "field 'confirmPin'", EditText.class);
    // The PIN inputs are bound twice: once as the EditText holding the text and once as the
    // TextInputLayout that wraps it, so the activity can reach the text and the wrapper
    // separately.
    target.pin_container = Utils.findRequiredViewAsType(source, R.id.pin_container, "field 'pin_container'", TextInputLayout.class);
    target.confirmPin_container = Utils.findRequiredViewAsType(source, R.id.confirm_pin_container, "field 'confirmPin_container'", TextInputLayout.class);
    // Checkbox lookups are independent of one another and of the container lookups further down,
    // so their order here has no effect beyond which missing id is reported first.
    target.vacationModeCheckbox = Utils.findRequiredViewAsType(source, R.id.vacation_mode_checkbox, "field 'vacationModeCheckbox'", CheckBox.class);
    target.poolAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.pool_checkbox, "field 'poolAccessCheckbox'", CheckBox.class);
    target.poolTempCheckbox = Utils.findRequiredViewAsType(source, R.id.pool_temp_checkbox, "field 'poolTempCheckbox'", CheckBox.class);
    target.poolHeatCheckbox = Utils.findRequiredViewAsType(source, R.id.pool_heat_checkbox, "field 'poolHeatCheckbox'", CheckBox.class);
    target.spaAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.spa_checkbox, "field 'spaAccessCheckbox'", CheckBox.class);
    target.spaTempCheckbox = Utils.findRequiredViewAsType(source, R.id.spa_temp_checkbox, "field 'spaTempCheckbox'", CheckBox.class);
    target.spaHeatCheckbox = Utils.findRequiredViewAsType(source, R.id.spa_heat_checkbox, "field 'spaHeatCheckbox'", CheckBox.class);
    target.schedulesAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.schedules_checkbox, "field 'schedulesAccessCheckbox'", CheckBox.class);
    target.featuresAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.features_checkbox, "field 'featuresAccessCheckbox'", CheckBox.class);
    target.lightsAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.lights_checkbox, "field 'lightsAccessCheckbox'", CheckBox.class);
    target.chemistryAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.chemistry_checkbox, "field 'chemistryAccessCheckbox'", CheckBox.class);
    target.pumpsAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.pumps_access_checkbox, "field 'pumpsAccessCheckbox'", CheckBox.class);
    target.historyAccessCheckbox = Utils.findRequiredViewAsType(source, R.id.history_checkbox, "field 'historyAccessCheckbox'", CheckBox.class);
    // The hw-prefixed checkboxes map to ids whose names differ from the field names, for example
    // hwAlertsMCheckbox to alerts_notification_checkbox; when renaming, the id and the description
    // string are what tie a field to the layout.
    target.hwSupportMCheckbox = Utils.findRequiredViewAsType(source, R.id.hw_support_m_checkbox, "field 'hwSupportMCheckbox'", CheckBox.class);
    target.hwAlertsMCheckbox = Utils.findRequiredViewAsType(source, R.id.alerts_notification_checkbox, "field 'hwAlertsMCheckbox'", CheckBox.class);
    target.hwUserPortalMCheckbox = Utils.findRequiredViewAsType(source, R.id.user_portal_checkbox, "field 'hwUserPortalMCheckbox'", CheckBox.class);
    target.hwStatusMCheckbox = Utils.findRequiredViewAsType(source, R.id.status_checkbox, "field 'hwStatusMCheckbox'", CheckBox.class);
    target.hwGroupsCheckbox = Utils.findRequiredViewAsType(source, R.id.groups_checkbox, "field 'hwGroupsCheckbox'", CheckBox.class);
    target.hwAdvSettingsCheckbox = Utils.findRequiredViewAsType(source, R.id.advanced_settings_checkbox, "field 'hwAdvSettingsCheckbox'", CheckBox.class);
    target.hwServiceModeCheckbox = Utils.findRequiredViewAsType(source, R.id.service_mode_checkbox, "field 'hwServiceModeCheckbox'", CheckBox.class);
    target.hwBodyDrawCheckbox = Utils.findRequiredViewAsType(source, R.id.multi_body_drawer_checkbox, "field 'hwBodyDrawCheckbox'", CheckBox.class);
    target.hwGsMCheckbox = Utils.findRequiredViewAsType(source, R.id.general_settings_checkbox, "field 'hwGsMCheckbox'", CheckBox.class);
    // The pumps row is the only container that is both stored on the activity and wired to a click
    // handler, so one lookup serves both purposes and its description names the field and the
    // method together.
    View view = Utils.findRequiredView(source, R.id.pumps_access_container, "field 'pumpsContainer' and method 'pumpsAccessClick'");
    // castView checks that the view already found is a LinearLayout before assigning it, so
    // changing this row's type in the layout makes binding fail here rather than later.
    target.pumpsContainer = Utils.castView(view, R.id.pumps_access_container, "field 'pumpsContainer'", LinearLayout.class);
    // Keeps the same view instance that receives the listener, so unbind can detach exactly that
    // listener.
    pumpsAccessContainerView = view;
    // DebouncingOnClickListener forwards a click to doClick only when it is not filtering rapid
    // repeat clicks, which keeps a quick double tap from toggling a permission twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view argument is ignored; the handler reaches the activity through the
        // captured final target parameter, not through this.target, so it still holds a reference
        // after unbind unless the listener is removed.
        target.pumpsAccessClick();
      }
    });
    // From here on, containers are bound only for their click handlers: the activity gets no field
    // for them, so this binding's own fields are the sole stored references that unbind can use.
    view = Utils.findRequiredView(source, R.id.pool_container, "method 'poolAccessClick'");
    poolContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.poolAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pool_temp_container, "method 'poolTempClick'");
    poolTempContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.poolTempClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pool_heat_container, "method 'poolHeatClick'");
    poolHeatContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.poolHeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spa_container, "method 'spaAccessClick'");
    spaContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spa_temp_container, "method 'spaTempClick'");
    spaTempContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaTempClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.spa_heat_container, "method 'spaHeatClick'");
    spaHeatContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.spaHeatClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedules_container, "method 'schedulesAccessClick'");
    schedulesContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.schedulesAccessClick();
      }
    });
    // The vacation row calls vacationAccessClick; the vacationModeCheckbox bound earlier gets no
    // listener of its own here, so the click on its container is what reaches the activity.
    view = Utils.findRequiredView(source, R.id.vacation_mode_container, "method 'vacationAccessClick'");
    vacationModeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vacationAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.features_container, "method 'featuresAccessClick'");
    featuresContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.featuresAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lights_container, "method 'lightsAccessClick'");
    lightsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lightsAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.chemistry_container, "method 'chemistryAccessClick'");
    chemistryContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chemistryAccessClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_container, "method 'historyAccessClick'");
    historyContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.historyAccessClick();
      }
    });
    // The support, alerts, user portal, status, groups, advanced settings, service mode, body
    // drawer and general settings rows follow the same pattern, each calling the hw-prefixed
    // handler whose name matches its checkbox field.
    view = Utils.findRequiredView(source, R.id.support_container, "method 'hwSupportMClick'");
    supportContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwSupportMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.alerts_notification_container, "method 'hwAlertsMClick'");
    alertsNotificationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwAlertsMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_portal_container, "method 'hwUserPortalMClick'");
    userPortalContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwUserPortalMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.status_container, "method 'hwStatusMClick'");
    statusContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwStatusMClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.groups_container, "method 'hwGroupsClick'");
    groupsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwGroupsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.advanced_settings_container, "method 'hwAdvSettingsClick'");
    advancedSettingsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwAdvSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.service_mode_container, "method 'hwServiceModeClick'");
    serviceModeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwServiceModeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.multi_body_drawer_container, "method 'hwBodyDrawClick'");
    multiBodyDrawerContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwBodyDrawClick();
      }
    });
    // The general settings row is the last container bound; if any earlier lookup throws, this
    // listener and those after the failing row are never attached.
    view = Utils.findRequiredView(source, R.id.general_settings_container, "method 'hwGsMClick'");
    generalSettingsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hwGsMClick();
      }
    });
  }

  /**
   * Clears the view references and listeners set by the constructor; calling it a second time
   * throws.
   */
  @Override
  public void unbind() {
    SecurityConfigurationActivity target = this.target;
    // Rejects a repeat call, since the fields below would already be null and the listener removal
    // would fail on them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the binding's reference before touching the fields, so even if a later step throws,
    // another call is still reported as already cleared.
    this.target = null;

    // Nulls each view field on the activity so code running after unbind sees null instead of
    // views from a layout that is no longer bound.
    target.role = null;
    target.permissions = null;
    target.pin = null;
    target.confirmPin = null;
    target.pin_container = null;
    target.confirmPin_container = null;
    target.vacationModeCheckbox = null;
    target.poolAccessCheckbox = null;
    target.poolTempCheckbox = null;
    target.poolHeatCheckbox = null;
    target.spaAccessCheckbox = null;
    target.spaTempCheckbox = null;
    target.spaHeatCheckbox = null;
    target.schedulesAccessCheckbox = null;
    target.featuresAccessCheckbox = null;
    target.lightsAccessCheckbox = null;
    target.chemistryAccessCheckbox = null;
    target.pumpsAccessCheckbox = null;
    target.historyAccessCheckbox = null;
    target.hwSupportMCheckbox = null;
    target.hwAlertsMCheckbox = null;
    target.hwUserPortalMCheckbox = null;
    target.hwStatusMCheckbox = null;
    target.hwGroupsCheckbox = null;
    target.hwAdvSettingsCheckbox = null;
    target.hwServiceModeCheckbox = null;
    target.hwBodyDrawCheckbox = null;
    target.hwGsMCheckbox = null;
    // The pumps container is nulled here like the other fields; its listener is removed below
    // through pumpsAccessContainerView, which refers to the same view.
    target.pumpsContainer = null;

    // Each listener captures the activity, so removing it cuts the path from the container views
    // back to the activity; the local field is then nulled so this binding also lets go of the
    // view.
    pumpsAccessContainerView.setOnClickListener(null);
    pumpsAccessContainerView = null;
    poolContainerView.setOnClickListener(null);
    poolContainerView = null;
    poolTempContainerView.setOnClickListener(null);
    poolTempContainerView = null;
    poolHeatContainerView.setOnClickListener(null);
    poolHeatContainerView = null;
    spaContainerView.setOnClickListener(null);
    spaContainerView = null;
    spaTempContainerView.setOnClickListener(null);
    spaTempContainerView = null;
    spaHeatContainerView.setOnClickListener(null);
    spaHeatContainerView = null;
    schedulesContainerView.setOnClickListener(null);
    schedulesContainerView = null;
    vacationModeContainerView.setOnClickListener(null);
    vacationModeContainerView = null;
    featuresContainerView.setOnClickListener(null);
    featuresContainerView = null;
    lightsContainerView.setOnClickListener(null);
    lightsContainerView = null;
    chemistryContainerView.setOnClickListener(null);
    chemistryContainerView = null;
    historyContainerView.setOnClickListener(null);
    historyContainerView = null;
    supportContainerView.setOnClickListener(null);
    supportContainerView = null;
    alertsNotificationContainerView.setOnClickListener(null);
    alertsNotificationContainerView = null;
    userPortalContainerView.setOnClickListener(null);
    userPortalContainerView = null;
    statusContainerView.setOnClickListener(null);
    statusContainerView = null;
    groupsContainerView.setOnClickListener(null);
    groupsContainerView = null;
    advancedSettingsContainerView.setOnClickListener(null);
    advancedSettingsContainerView = null;
    serviceModeContainerView.setOnClickListener(null);
    serviceModeContainerView = null;
    multiBodyDrawerContainerView.setOnClickListener(null);
    multiBodyDrawerContainerView = null;
    // The general settings row is cleared last, matching the order in which the constructor
    // attached the listeners.
    generalSettingsContainerView.setOnClickListener(null);
    generalSettingsContainerView = null;
  }
}
