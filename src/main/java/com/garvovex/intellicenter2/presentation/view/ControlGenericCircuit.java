/*
 * A switch row that shows one circuit entity's name and the on/off state of a single parameter,
 * and sends a SETPARAMLIST message when the user changes it. updateView reads the entity from
 * TabView's getEntity and sets the switch while its listener is detached and processingUpdates is
 * true, so refreshes are never sent back. User changes arrive through onCheckedChanged for the
 * switch or onClick for the on/off buttons. Each builds an Entity that holds only the object name
 * and this one parameter. The enabled flag gates both paths, and a disabled edit only shows a
 * toast.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class ControlGenericCircuit extends TabView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Switch toggle;
    private TextView title;
    private Button onButton;
    private Button offButton;
    /**
     * Name of the entity parameter that is read for the switch state and written with "ON" or
     * "OFF".
     */
    private final String param;
    /**
     * True from construction until the first updateView finishes, and again during every refresh;
     * both change handlers do nothing while it is set.
     */
    private boolean processingUpdates;
    /**
     * Once set by setTitleText, this replaces the entity's own name in getName.
     */
    private String name;
    private TextView labelToggleOn;
    private TextView labelToggleOff;
    /**
     * Checked by both change handlers; setEnabled also greys the switch to match.
     */
    private boolean enabled = true;

    public ControlGenericCircuit(Context context, String param) {
        super(context);

        this.param = param;
        processingUpdates = true;
        initLayout();
    }

    @Override
    public void setEnabled(boolean value) {
        // Only the switch is greyed to half alpha; the on/off buttons keep their state, and their
        // clicks are refused by the flag check in onClick.
        enabled = value;

        if (!enabled) {
            toggle.setEnabled(false);
            toggle.setAlpha(.5f);
        } else {
            toggle.setEnabled(true);
            toggle.setAlpha(1.f);
        }
    }

    public boolean isProcessingUpdates() {
        return processingUpdates;
    }

    public void initLayout() {
        // The view is inflated without a parent, so the layout's root layout_ attributes are not
        // applied, and addView gives it default parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.control_generic_circuit, null);
        title = view.findViewById(R.id.label);
        labelToggleOn = view.findViewById(R.id.label_toggle_on);
        labelToggleOff = view.findViewById(R.id.label_toggle_off);
        toggle = view.findViewById(R.id.circuit_toggle);
        onButton = view.findViewById(R.id.on_button);
        onButton.setOnClickListener(this);

        offButton = view.findViewById(R.id.off_button);
        offButton.setOnClickListener(this);
        addView(view);

        updateView();
        // With state saving off, the system does not restore an old checked state after
        // recreation, so the switch is set only by updateView.
        toggle.setSaveEnabled(false);
    }

    @Override
    public void updateView() {
        processingUpdates = true;
        // The listener is removed so that setChecked below does not call onCheckedChanged and send
        // the refreshed value back.
        toggle.setOnCheckedChangeListener(null);
        Entity entity = getEntity();
        title.setText(getName(entity));
        toggle.setChecked(getStatusOnOff(entity));

        // The on/off buttons are hidden in both branches; only the switch's visibility depends on
        // whether an entity exists.
        if (entity == null) {
            toggle.setVisibility(GONE);
            onButton.setVisibility(GONE);
            offButton.setVisibility(GONE);
        } else {
            toggle.setVisibility(VISIBLE);
            onButton.setVisibility(GONE);
            offButton.setVisibility(GONE);
        }

        toggle.setOnCheckedChangeListener(this);
        processingUpdates = false;
    }

    /**
     * Returns the value_missing string for a null entity or a null entity name; otherwise a name
     * from setTitleText wins over the entity's name.
     */
    public String getName(Entity entity) {
        if (entity == null)
            return getContext().getString(R.string.value_missing);

        if (name != null) {
            return name;
        } else {
            String name = entity.getName();
            return name == null ? getContext().getString(R.string.value_missing) : name;
        }
    }

    public boolean getStatusOnOff(Entity entity) {
        if (entity == null)
            return false;

        Object status = entity.getParam(param);
        // Both "ON" and "DLYON" count as on; any other value, including null, shows the switch
        // off.
        if ("ON".equals(status)) {
            return true;
        } else if ("DLYON".equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    public void hideTitle() {
        title.setVisibility(GONE);
    }

    public void showToggleLabels() {
        labelToggleOn.setVisibility(VISIBLE);
        labelToggleOff.setVisibility(VISIBLE);
    }
    public void showTitle() {
        title.setVisibility(VISIBLE);
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitleText(String text) {
        name = text;
        title.setText(text);
    }

    public Switch getToggle() {
        return toggle;
    }

    public Button getOnButton() {
        return onButton;
    }

    public Button getOffButton() {
        return offButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!enabled) {
            // A disabled control only shows the toast; nothing is stored or sent.
            Toast.makeText(getContext(), "Sorry: You do not have access permissions to change this setting", Toast.LENGTH_LONG).show();
            return;
        }

        if (getEntity() == null) {
            /* Object is null */
        } else if (isProcessingUpdates()) {
            /* Object is processing updates */
        } else {
            // The change is saved to the local store through getDB before the message goes out.
            // For example, unchecking sends an entity that carries only the object name and param
            // set to "OFF".
            String status = isChecked ? "ON" : "OFF";
            Entity changed = new Entity(getEntity().getObjectName());
            changed.setParam(param, status);
            List<Entity> entityList = new ArrayList<>();
            entityList.add(changed);
            getDB().saveEntities(entityList);

            ObjectListMessage message = new ObjectListMessage();
            message.setCommand("SETPARAMLIST");
            List<Entity> changes = message.getObjectList();
            changes.add(changed);
            sendUpdate(message);
        }
    }



    @Override
    public void onClick(View view) {
        if (!enabled) {
            Toast.makeText(getContext(), "Sorry: You do not have access permissions to change this setting", Toast.LENGTH_LONG).show();
        } else if (getEntity() == null) {
            /* Object is null */
        } else if (isProcessingUpdates()) {
            /* Object is processing updates */
        } else {
            // The on button sends "ON" and any other registered view, which is the off button,
            // sends "OFF". This path sends the message without the local saveEntities call made in
            // onCheckedChanged.
            String status = getOnButton().equals(view) ? "ON" : "OFF";
            Entity changed = new Entity(getEntity().getObjectName());
            changed.setParam(param, status);
            ObjectListMessage message = new ObjectListMessage();
            message.setCommand("SETPARAMLIST");
            List<Entity> changes = message.getObjectList();
            changes.add(changed);
            sendUpdate(message);
        }
    }
}
