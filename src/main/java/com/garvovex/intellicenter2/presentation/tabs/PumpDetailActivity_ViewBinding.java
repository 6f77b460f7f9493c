/*
 * Binds the pump detail screen's views to an activity's fields, and clears those fields again. The
 * two-argument constructor finds each view by id under a root view and stores it on the target.
 * The one-argument constructor uses the activity window's decor view as that root. unbind drops
 * the target reference and nulls every field it set, so a binding can be cleared only once and a
 * second call throws.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class PumpDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private PumpDetailActivity target;

  public PumpDetailActivity_ViewBinding(PumpDetailActivity target) {
    // The decor view spans the whole window, so the activity's content layout must be set before
    // this runs or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails with an error naming the field when the id is absent under source
   * or the view is not of the given class, so every id listed here must exist in the inflated
   * layout.
   */
  public PumpDetailActivity_ViewBinding(PumpDetailActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.pumpType = Utils.findRequiredViewAsType(source, R.id.pumpType, "field 'pumpType'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.pumpCnt = Utils.findRequiredViewAsType(source, R.id.pumpCnt, "field 'pumpCnt'", TextView.class);
    // These three are stored as plain View, so only their presence is checked, not their class.
    target.topSpace = Utils.findRequiredView(source, R.id.topSpace, "field 'topSpace'");
    target.pumpSpeedLayout = Utils.findRequiredView(source, R.id.pumpSpeedLayout, "field 'pumpSpeedLayout'");
    target.pumpSpeed = Utils.findRequiredViewAsType(source, R.id.pumpSpeed, "field 'pumpSpeed'", TextView.class);
    target.pbPumpSpeed = Utils.findRequiredViewAsType(source, R.id.pbPumpSpeed, "field 'pbPumpSpeed'", ProgressBar.class);
    target.flowRateLayout = Utils.findRequiredView(source, R.id.flowRateLayout, "field 'flowRateLayout'");
    target.flowRate = Utils.findRequiredViewAsType(source, R.id.flowRate, "field 'flowRate'", TextView.class);
    target.pbFlowRate = Utils.findRequiredViewAsType(source, R.id.pbFlowRate, "field 'pbFlowRate'", ProgressBar.class);
    target.powerUsageLayout = Utils.findRequiredView(source, R.id.powerUsageLayout, "field 'powerUsageLayout'");
    target.powerUsage = Utils.findRequiredViewAsType(source, R.id.powerUsage, "field 'powerUsage'", TextView.class);
    target.pbPowerUsage = Utils.findRequiredViewAsType(source, R.id.pbPowerUsage, "field 'pbPowerUsage'", ProgressBar.class);
    target.circuitRecyclerView = Utils.findRequiredViewAsType(source, R.id.circuitRecyclerView, "field 'circuitRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PumpDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a repeated unbind stops at the check above
    // instead of nulling the fields again.
    this.target = null;

    // After these assignments the activity holds no references to the bound views.
    target.scrollView = null;
    target.pumpType = null;
    target.toolbarTitle = null;
    target.ivBack = null;
    target.pumpCnt = null;
    target.topSpace = null;
    target.pumpSpeedLayout = null;
    target.pumpSpeed = null;
    target.pbPumpSpeed = null;
    target.flowRateLayout = null;
    target.flowRate = null;
    target.pbFlowRate = null;
    target.powerUsageLayout = null;
    target.powerUsage = null;
    target.pbPowerUsage = null;
    target.circuitRecyclerView = null;
  }
}
