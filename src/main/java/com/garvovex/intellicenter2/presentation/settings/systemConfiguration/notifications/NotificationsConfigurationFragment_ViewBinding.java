/*
 * Binds the fragment's nine view fields by looking up each id in the inflated source view and
 * checking its type, then clears them again on unbind.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.notifications;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class NotificationsConfigurationFragment_ViewBinding implements Unbinder {
  private NotificationsConfigurationFragment target;

  /**
   * Keeps the fragment so unbind can clear its fields; each lookup fails if an id is missing from
   * the layout or has a different type.
   */
  public NotificationsConfigurationFragment_ViewBinding(NotificationsConfigurationFragment target,
      View source) {
    this.target = target;

    target.circuitCnt = Utils.findRequiredViewAsType(source, R.id.circuit_cnt, "field 'circuitCnt'", MultiSelectorSpinner.class);
    target.pumpsCnt = Utils.findRequiredViewAsType(source, R.id.pumps_cnt, "field 'pumpsCnt'", MultiSelectorSpinner.class);
    target.ichlorCnt = Utils.findRequiredViewAsType(source, R.id.ichlor_cnt, "field 'ichlorCnt'", MultiSelectorSpinner.class);
    target.ichemCnt = Utils.findRequiredViewAsType(source, R.id.ichem_cnt, "field 'ichemCnt'", MultiSelectorSpinner.class);
    target.ultratempCnt = Utils.findRequiredViewAsType(source, R.id.ultratemp_cnt, "field 'ultratempCnt'", MultiSelectorSpinner.class);
    target.hybridCnt = Utils.findRequiredViewAsType(source, R.id.hybrid_cnt, "field 'hybridCnt'", MultiSelectorSpinner.class);
    target.connectedHeaterCnt = Utils.findRequiredViewAsType(source, R.id.connectedHeater_cnt, "field 'connectedHeaterCnt'", MultiSelectorSpinner.class);
    target.allMessageSelect = Utils.findRequiredViewAsType(source, R.id.all_message_btn, "field 'allMessageSelect'", Button.class);
    target.noneMesegeSelect = Utils.findRequiredViewAsType(source, R.id.none_message_btn, "field 'noneMesegeSelect'", Button.class);
  }

  @Override
  public void unbind() {
    NotificationsConfigurationFragment target = this.target;
    // A second unbind throws; the stored target is cleared before the fields are nulled, so this
    // binder no longer refers to the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circuitCnt = null;
    target.pumpsCnt = null;
    target.ichlorCnt = null;
    target.ichemCnt = null;
    target.ultratempCnt = null;
    target.hybridCnt = null;
    target.connectedHeaterCnt = null;
    target.allMessageSelect = null;
    target.noneMesegeSelect = null;
  }
}
