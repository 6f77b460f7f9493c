/*
 * Shows a fixed text value, given at construction, in the chemistry-level layout. The entity and
 * the alert-text flag set the icon and alert visibility partway through each updateView, but both
 * views end that method hidden. The label text never comes from the entity.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

public class ControlSaltLevel extends TabView {
    private final String param;
    private final String paramValue;

    private TextView value;
    private ImageView icon;
    private TextView alertText;
    private boolean showAlertText;

    public ControlSaltLevel(Context context, String param
            , Entity entity,
                            String paramValue) {
        super(context);
        this.param = param;
        this.paramValue = paramValue;

        // paramValue is assigned before this call because initLayout runs updateView, which writes
        // it to the label while no entity is set yet.
        initLayout();
        setEntity(entity);
    }

    public void initLayout() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.control_chem_level, null);
        this.value = rootView.findViewById(R.id.value);
        this.icon = rootView.findViewById(R.id.icon);
        this.alertText = rootView.findViewById(R.id.alert_text);

        addView(rootView);

        updateView();
    }

    /**
     * Only stored here; it takes effect at the next updateView, where it decides between VISIBLE
     * and GONE for the alert text.
     */
    public void setAlertTextVisibility(boolean visibility){
        showAlertText = visibility;
    }

    public void updateView() {
        Entity entity = getEntity();

        if (entity == null) {
            icon.setVisibility(View.INVISIBLE);
            alertText.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            alertText.setVisibility(View.VISIBLE);
            alertText.setTextColor(getResources().getColor(R.color.red));
            alertText.setText("Very\nLow");
        }

        if (showAlertText)
            alertText.setVisibility(View.VISIBLE);
        else
            alertText.setVisibility(View.GONE);

        // The label shows the text passed to the constructor, whatever the entity holds.
        value.setText(paramValue);

        //For now we hide the icon+alert text
        icon.setVisibility(View.GONE);
        alertText.setVisibility(View.GONE);
    }
}
