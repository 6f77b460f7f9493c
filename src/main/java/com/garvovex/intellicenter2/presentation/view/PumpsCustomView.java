/*
 * A control for one pump setting: a title, a numeric field with a unit label, optional plus and
 * minus buttons, and an optional switch that flips the display between RPM and GPM. The
 * constructor's value is in the constructor's unit. initView converts it through Utilities, so
 * initial_value_rpm and initial_value_gpm hold it in both units. Each plus or minus press re-reads
 * the field, moves current_value and both conversions by one step, redraws the field and calls
 * server_update. server_update starts BackgroundService with a SETPARAMLIST message that carries
 * only SPEED. Enter in the field also sends after a range check, while toggling the switch only
 * changes what is shown.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.SetCommand;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.garvovex.intellicenter2.util.Utilities;

import timber.log.Timber;

public class PumpsCustomView extends FrameLayout {
    // UX
    private Context context;
    private TextView textView_pumps_custom_controller_title;
    private LinearLayout linearLayout_pumps_custom_controler_container;
    private LinearLayout linearLayout_pumps_custom_control;
    private ImageButton imageButton_pumps_custom_controller_minus;
    private ImageButton imageButton_pumps_custom_controller_plus;
    private EditText editText_pumps_custom_controller_current_value;
    private TextView textView_pumps_controller_units_label;
    private TextView textView_pumps_custom_controller_left_switch;
    private TextView textView_pumps_custom_controller_right_switch;
    private Switch switch_pumps_custom_controller;

    // PARAM Definitions
    private int background_resource;
    private int max_value;
    /**
     * Always in the constructor's unit, even while the switch shows the other unit.
     */
    private int current_value;
    private boolean show_switch;
    private String switch_left_title;
    private String switch_right_title;
    private boolean hide_plus_minus_buttons = false;
    /**
     * Compared against "RPM" and "NONE". Any other text, including the default empty string, is
     * handled as GPM with steps of 1.
     */
    private String unit = "";
    private Entity circuitEntity;

    // INTERNALS
    private int min_value;
    private String title = "";
    private double current_values_as_gpm;
    /**
     * RPM moves by this step, while GPM moves by 1.
     */
    private final int STEP_SIZE = 5;
    /**
     * Holds the value in both units, kept in step by the buttons, so the switch can show either
     * without converting again; each is truncated to int after conversion.
     */
    private int initial_value_rpm = 0;
    private int initial_value_gpm = 0;

    // CONSTRUCTORS
    public PumpsCustomView(Context context, AttributeSet attrs) {
        // Built from XML, no parameters are passed, so initView runs with the field defaults:
        // empty unit and title, and current, min and max values of zero.
        super(context, attrs);
        initView();
    }

    public PumpsCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Stores every setting before calling initView, because initView reads all of them.
     */
    public PumpsCustomView(Entity circuit, Context context,
                           String title,
                           int background_resource,
                           int current_value,
                           int min_value,
                           int max_value,
                           String unit,
                           boolean show_switch,
                           String switch_left_title,
                           String switch_right_title, boolean hide_plus_minus_buttons) {
        super(context);
        this.context = context;
        this.circuitEntity = circuit;
        this.title = title;
        this.background_resource = background_resource;
        this.current_value = current_value;
        this.max_value = max_value;
        this.min_value = min_value;

        this.unit = unit;
        this.show_switch = show_switch;
        this.switch_left_title = switch_left_title;
        this.switch_right_title = switch_right_title;
        this.hide_plus_minus_buttons = hide_plus_minus_buttons;
        initView();
    }

    private void initView() {
        // Inflated without a parent, then added as this view's only child at the end of initView.
        View pumps_config = inflate(getContext(), R.layout.pumps_custom_controller, null);
        textView_pumps_custom_controller_title = (TextView) pumps_config.findViewById(R.id.textView_pumps_custom_controller_title);
        linearLayout_pumps_custom_controler_container = (LinearLayout) pumps_config.findViewById(R.id.linearLayout_pumps_custom_controler_container);
        linearLayout_pumps_custom_control = (LinearLayout) pumps_config.findViewById(R.id.linearLayout_pumps_custom_control);
        imageButton_pumps_custom_controller_minus = (ImageButton) pumps_config.findViewById(R.id.imageButton_pumps_custom_controller_minus);
        imageButton_pumps_custom_controller_plus = (ImageButton) pumps_config.findViewById(R.id.imageButton_pumps_custom_controller_plus);
        editText_pumps_custom_controller_current_value = (EditText) pumps_config.findViewById(R.id.editText_pumps_custom_controller_current_value);
        textView_pumps_controller_units_label = (TextView) pumps_config.findViewById(R.id.textView_pumps_controller_units_label);
        textView_pumps_custom_controller_left_switch = (TextView) pumps_config.findViewById(R.id.textView_pumps_custom_controller_left_switch) ;
        textView_pumps_custom_controller_right_switch = (TextView) pumps_config.findViewById(R.id.textView_pumps_custom_controller_right_switch) ;
        switch_pumps_custom_controller = (Switch) pumps_config.findViewById(R.id.switch_pumps_custom_controller);


        // depending on the provided units , this value may be RPM or GPM . we need a total conversion for this change to work.
        if (unit.equals("RPM")) {
            initial_value_rpm = current_value;
            initial_value_gpm = (int) Utilities.rpm_to_gpm(initial_value_rpm);
        } else {
            initial_value_gpm = current_value;
            initial_value_rpm = (int) Utilities.gpm_to_rpm(initial_value_gpm);
        }

        Timber.d("initial value as RPM = " + initial_value_rpm);
        Timber.d("initial value as GMP = " + initial_value_gpm);


        // NONE hides the whole value row, leaving only the title and background.
        if (unit.equals("NONE")) {
            linearLayout_pumps_custom_control.setVisibility(GONE);
        }
        if (!show_switch) {
            switch_pumps_custom_controller.setVisibility(GONE);
            textView_pumps_custom_controller_right_switch.setVisibility(GONE);
            textView_pumps_custom_controller_left_switch.setVisibility(GONE);
        } else {
            // Checked means GPM is shown. This runs before the change listener is attached, so it
            // does not rewrite the field during setup.
            switch_pumps_custom_controller.setChecked(!unit.equals("RPM") ? true : false);
        }
        if (hide_plus_minus_buttons) {
            imageButton_pumps_custom_controller_plus.setVisibility(GONE);
            imageButton_pumps_custom_controller_minus.setVisibility(GONE);
        }

        textView_pumps_controller_units_label.setText(unit);
        linearLayout_pumps_custom_controler_container.setBackgroundResource(background_resource);
        textView_pumps_custom_controller_title.setText(title);
        editText_pumps_custom_controller_current_value.setText(String.valueOf(current_value));
        current_values_as_gpm = Utilities.rpm_to_gpm(current_value);
        textView_pumps_custom_controller_left_switch.setText(this.switch_left_title);
        textView_pumps_custom_controller_right_switch.setText(this.switch_right_title);

        // + button
        imageButton_pumps_custom_controller_plus.setOnClickListener(v -> {
            // Re-read from the text on each press so that typed edits are picked up. Non-numeric
            // text is ignored.
            if (!readCurrentValue()) {
                return;
            }
            // A press that could pass the maximum is refused. With max 3450, 3445 steps to 3450
            // but 3446 stays. GPM steps of 1 use a margin of 1.
            if (current_value > (max_value - (unit.equals("RPM") ? STEP_SIZE : 1))) {
                return;
            }
            if (unit.equals("RPM")) {
                current_value = current_value + STEP_SIZE;
                initial_value_rpm = initial_value_rpm + STEP_SIZE;
                // The other unit is recomputed from the stepped value each time, rather than
                // stepped itself, so truncation does not add up across presses.
                initial_value_gpm = (int) Utilities.rpm_to_gpm(initial_value_rpm);
            } else {
                current_value++;
                initial_value_gpm = initial_value_gpm + 1;
                initial_value_rpm = (int) Utilities.gpm_to_rpm(initial_value_gpm);
            }
            // shownValue keeps the field in the displayed unit. With RPM given but GPM shown, the
            // field gets the new GPM while current_value holds the new RPM.
            editText_pumps_custom_controller_current_value.setText(String.valueOf(shownValue()));
            server_update();

        });

        // - button
        imageButton_pumps_custom_controller_minus.setOnClickListener(v -> {
            if (!readCurrentValue()) {
                return;
            }
            // Mirrors the plus check. With min 450 and RPM, 455 steps to 450 while 454 stays.
            if (current_value < (min_value + (unit.equals("RPM") ? STEP_SIZE : 1))) {
                return;
            }

            if (unit.equals("RPM")) {
                initial_value_rpm = initial_value_rpm - STEP_SIZE;
                current_value = current_value - STEP_SIZE;
                initial_value_gpm =(int) Utilities.rpm_to_gpm(initial_value_rpm);
            } else {
                current_value--;
                initial_value_gpm = initial_value_gpm - 1;
                initial_value_rpm = (int) Utilities.gpm_to_rpm(initial_value_gpm);
            }
            editText_pumps_custom_controller_current_value.setText(String.valueOf(shownValue()));
            server_update();
        });

        // EDITTEXT KEY Listener, after the value has been pressed.
        editText_pumps_custom_controller_current_value.setOnKeyListener((v, keyCode, event) -> {

            // Only the key-down of Enter acts, so the matching key-up does not send a second
            // update.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // This checks the text just typed. The lower bound here is 0, not min_value.
                try {
                    current_value = Integer.parseInt(editText_pumps_custom_controller_current_value.getText().toString());
                } catch (NumberFormatException e) {
                    // Non-numeric text becomes 0, which the check below rejects.
                    current_value = 0;
                }
                // With max 3450, typing 3500 or 0 shows the invalid-values snackbar and sends
                // nothing.
                if (current_value <= 0 || current_value > max_value) {
                    DialogFactory.showErrorSnackBar(context, linearLayout_pumps_custom_controler_container,
                            context.getString(R.string.invalid_values)).show();
                    return false;
                }
                server_update();
            }
            // Returning false in every path leaves the key event to the EditText's own handling.
            return false;
        });

        // Toggle switch for RPM / GPM
        switch_pumps_custom_controller.setOnCheckedChangeListener((compoundButton, b) -> {
            Timber.d("checked change to" + b);
            if (b) {
                editText_pumps_custom_controller_current_value.setText(String.valueOf(initial_value_gpm));
                textView_pumps_controller_units_label.setText("GPM");
            } else {
                editText_pumps_custom_controller_current_value.setText(String.valueOf(initial_value_rpm));
                textView_pumps_controller_units_label.setText("RPM");

            }
        });

        this.addView(pumps_config);
    }


    // Function that gets triggered when the view is updated, to extract and update the server.
    private void server_update() {
        Timber.d(">>> UPDATING THE SERVER <<<");
        // A fresh Entity carries only the object name and SPEED, so no other param is sent. SPEED
        // is the field text, or current_value while the other unit is displayed.
        Entity entity = new Entity(circuitEntity.getObjectName());
        // Built fresh on each call, with entity as its only object.
        ObjectListMessage update = new ObjectListMessage<Entity>();
        entity.setParam("SPEED", showsOtherUnit() ? String.valueOf(current_value) : editText_pumps_custom_controller_current_value.getText().toString());
        update.setCommand("SETPARAMLIST");
        update.getObjectList().add(entity);
        sendUpdate(update);
    }

    // Reads the field into current_value, in the constructor's unit; false for non-numeric text.
    private boolean readCurrentValue() {
        try {
            // A parse failure returns before the unit check, so current_value keeps its previous
            // value.
            current_value = Integer.parseInt(editText_pumps_custom_controller_current_value.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        if (showsOtherUnit()) {
            // While the other unit is shown, the typed number is dropped and the stored conversion
            // in the constructor's unit is used. For example, with RPM given and GPM shown,
            // current_value becomes initial_value_rpm.
            current_value = unit.equals("RPM") ? initial_value_rpm : initial_value_gpm;
        }
        return true;
    }

    // The value in the unit the switch displays.
    private int shownValue() {
        return showsOtherUnit() ? (unit.equals("RPM") ? initial_value_gpm : initial_value_rpm) : current_value;
    }

    // True while the switch displays the unit other than the one given to the constructor.
    private boolean showsOtherUnit() {
        // Depends on the label text, so it changes only when the switch listener writes "GPM" or
        // "RPM".
        return !textView_pumps_controller_units_label.getText().toString().equals(unit);
    }

    private void sendUpdate(ObjectListMessage paramList) {
        // Hands the message to BackgroundService as an Intent extra under the SEND_PARAM_UPDATE
        // action; startService returns without waiting for the send.
        Intent request = new Intent(context, BackgroundService.class);
        request.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        request.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", paramList);
        context.startService(request);
    }

    private void sendCommand(SetCommand request) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_LIST", request);
        context.startService(intent);
    }


}
