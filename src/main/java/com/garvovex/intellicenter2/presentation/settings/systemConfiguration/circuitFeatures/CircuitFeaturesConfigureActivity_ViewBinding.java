/*
 * Connects the activity's annotated fields and click methods to views found by id, and clears them
 * again in unbind. The one-argument constructor uses the window's decor view as the root to
 * search. Each lookup is required and fails if the id is missing; the quoted text names the field
 * or method that needed it. The three container views are kept in fields so unbind can detach
 * their listeners.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;

public class CircuitFeaturesConfigureActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used to detect a second unbind.
     */
    private CircuitFeaturesConfigureActivity target;

    private View stopContainerView;
    private View featureContainerView;
    private View freezeContainerView;

    @UiThread
    public CircuitFeaturesConfigureActivity_ViewBinding(CircuitFeaturesConfigureActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CircuitFeaturesConfigureActivity_ViewBinding(final CircuitFeaturesConfigureActivity target, View source) {
        this.target = target;

        // Reused for each container lookup below before being saved in its own field.
        View view;
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
        target.hours = Utils.findRequiredViewAsType(source, R.id.hours, "field 'hours'", TextView.class);
        target.minutes = Utils.findRequiredViewAsType(source, R.id.minutes, "field 'minutes'", TextView.class);
        target.hoursController = Utils.findRequiredViewAsType(source, R.id.hours_controller, "field 'hoursController'", ParamControllerView.class);
        target.minutesController = Utils.findRequiredViewAsType(source, R.id.minutes_controller, "field 'minutesController'", ParamControllerView.class);
        target.featureCheckbox = Utils.findRequiredViewAsType(source, R.id.feature_checkbox, "field 'featureCheckbox'", CheckBox.class);
        target.freezeCheckbox = Utils.findRequiredViewAsType(source, R.id.freeze_checkbox, "field 'freezeCheckbox'", CheckBox.class);
        target.stopCheckbox = Utils.findRequiredViewAsType(source, R.id.stop_checkbox, "field 'stopCheckbox'", CheckBox.class);
        target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", Spinner.class);

        // A tap anywhere in the container runs the handler, which also sets the checkbox; clicks
        // use DebouncingOnClickListener, which ignores a click that follows another too quickly.
        view = Utils.findRequiredView(source, R.id.stop_container, "method 'dontStopClick'");
        stopContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dontStopClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.feature_container, "method 'featureClick'");
        featureContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.featureClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.freeze_container, "method 'freezeClick'");
        freezeContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.freezeClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        CircuitFeaturesConfigureActivity target = this.target;
        // A second unbind fails here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.hours = null;
        target.minutes = null;
        target.hoursController = null;
        target.minutesController = null;
        target.featureCheckbox = null;
        target.freezeCheckbox = null;
        target.stopCheckbox = null;
        target.typeSpinner = null;

        // Removing the listeners drops the anonymous handlers, which hold the activity through the
        // captured target.
        stopContainerView.setOnClickListener(null);
        stopContainerView = null;
        featureContainerView.setOnClickListener(null);
        featureContainerView = null;
        freezeContainerView.setOnClickListener(null);
        freezeContainerView = null;
    }
}
