/*
 * Connects a LocationConfigurationFragment to its inflated layout. The constructor looks up each
 * view by id in the source view, stores it in the fragment's fields, and attaches click listeners
 * that call the fragment's fetchLocationClick and dtsClick. The two clickable views are also kept
 * here so unbind can detach their listeners. unbind nulls every bound field and both listeners,
 * and may run only once per binding; a second call throws.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.location;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class LocationConfigurationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private LocationConfigurationFragment target;

  private View fetchLocationView;

  private View dtsContainerView;

  public LocationConfigurationFragment_ViewBinding(final LocationConfigurationFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has the wrong type; the quoted
    // text names the field in that error.
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", EditText.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", EditText.class);
    target.zip = Utils.findRequiredViewAsType(source, R.id.zip, "field 'zip'", EditText.class);
    target.lat = Utils.findRequiredViewAsType(source, R.id.lat, "field 'lat'", TextView.class);
    target.lon = Utils.findRequiredViewAsType(source, R.id.lon, "field 'lon'", TextView.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
    target.timezoneSpinner = Utils.findRequiredViewAsType(source, R.id.timezone_spinner, "field 'timezoneSpinner'", Spinner.class);
    target.dtsCheckbox = Utils.findRequiredViewAsType(source, R.id.dts_checkbox, "field 'dtsCheckbox'", CheckBox.class);
    // fetch_location is both a field and a click target, so it is found once, cast to Button, and
    // kept for later listener removal.
    view = Utils.findRequiredView(source, R.id.fetch_location, "field 'fetchLocation' and method 'fetchLocationClick'");
    target.fetchLocation = Utils.castView(view, R.id.fetch_location, "field 'fetchLocation'", Button.class);
    fetchLocationView = view;
    // The debouncing listener collapses rapid repeated clicks into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fetchLocationClick();
      }
    });
    // dts_container has no fragment field; only its click is bound, so the view is stored solely
    // for unbind.
    view = Utils.findRequiredView(source, R.id.dts_container, "method 'dtsClick'");
    dtsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dtsClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The fragment is copied to a local before the field is cleared, so the nulling below still
    // reaches it.
    LocationConfigurationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.address = null;
    target.city = null;
    target.state = null;
    target.zip = null;
    target.lat = null;
    target.lon = null;
    target.countrySpinner = null;
    target.timezoneSpinner = null;
    target.dtsCheckbox = null;
    target.fetchLocation = null;

    // Removing the listeners drops their references to the fragment held through the views.
    fetchLocationView.setOnClickListener(null);
    fetchLocationView = null;
    dtsContainerView.setOnClickListener(null);
    dtsContainerView = null;
  }
}
