/*
 * Fills the activity's five view fields from its layout and routes taps on delay_container to
 * onDelayContainerClick; unbind undoes both. The one-argument constructor searches the window's
 * decor view, so the content view must already be set, as onCreate does before binding. Each
 * findRequired call throws if its view is missing or of the wrong type.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

public class ValveConfigurationActivity_ViewBinding implements Unbinder {
    private ValveConfigurationActivity target;

    /**
     * Kept so that unbind can detach the click listener set on it.
     */
    private View delayContainerView;

    public ValveConfigurationActivity_ViewBinding(ValveConfigurationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ValveConfigurationActivity_ViewBinding(final ValveConfigurationActivity target, View source) {
        this.target = target;

        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
        target.delayCheckbox = Utils.findRequiredViewAsType(source, R.id.delay_checkbox, "field 'delayCheckbox'", CheckBox.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
        target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", AppCompatSpinner.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_circuits, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.delay_container, "method 'onDelayContainerClick'");
        delayContainerView = view;
        // The debouncing listener filters rapid repeat clicks, so a quick double tap does not
        // toggle the delay checkbox twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelayContainerClick();
            }
        });
    }

    @Override
    public void unbind() {
        ValveConfigurationActivity target = this.target;
        // Because target is nulled on the first unbind, a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
        target.delayCheckbox = null;
        target.name = null;
        target.typeSpinner = null;
        target.recyclerView = null;

        // Removing the listener stops the view from holding on to this binding and, through it,
        // the activity.
        delayContainerView.setOnClickListener(null);
        delayContainerView = null;
    }
}
