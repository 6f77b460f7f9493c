/*
 * Shows one named parameter of an entity as text, with an icon and an alert label, inside a
 * TabView. The constructor stores param before initLayout, because initLayout calls updateView,
 * which reads it. setEntity is called only after that first update.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

public class ControlChemLevel extends TabView {

    private final String param;
    private boolean showAlertText;

    private ImageView icon;
    private TextView value, alertText;

    public ControlChemLevel(Context context, String param, Entity entity) {
        super(context);
        this.param = param;
        initLayout();
        this.setEntity(entity);

    }

    public void initLayout() {

        // Inflated with a null parent and then added, so layout_ attributes on the layout's root
        // are not applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.control_chem_level, null);

        value = (TextView) v.findViewById(R.id.value);
        icon = (ImageView) v.findViewById(R.id.icon);
        alertText = (TextView) v.findViewById(R.id.alert_text);

        addView(v);

        updateView();
    }

    /**
     * Only stores the flag, so the view does not change until updateView runs again.
     */
    public void setAlertTextVisibility(boolean showAlertText) {
        this.showAlertText = showAlertText;
    }

    @Override
    public void updateView() {

        // "--" is shown when there is no entity or the parameter is absent.
        String textValue = "--";

        if (getEntity() == null) {
            icon.setVisibility(INVISIBLE);
            alertText.setVisibility(INVISIBLE);
        } else {

            String paramValue = getEntity().getParamString(param);
            if (paramValue == null) {
                icon.setVisibility(INVISIBLE);
                alertText.setVisibility(INVISIBLE);
            } else {
                icon.setVisibility(VISIBLE);
                alertText.setVisibility(VISIBLE);
                alertText.setTextColor(getResources().getColor(R.color.red));
                alertText.setText("Very\nLow");

                textValue = paramValue;
            }

        }

        if (showAlertText) {
            alertText.setVisibility(VISIBLE);
        } else {
            alertText.setVisibility(GONE);
        }

        value.setText(textValue);

        // These run last on every path, so the icon and alert text always end up hidden, whatever
        // the branches above and showAlertText set.
        icon.setVisibility(GONE);
        alertText.setVisibility(GONE);

    }

}
