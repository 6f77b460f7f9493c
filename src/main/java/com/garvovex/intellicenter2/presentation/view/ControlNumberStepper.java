/*
 * A numeric stepper bound to one entity parameter. A label shows the value, the plus/minus buttons
 * step it by the increment or by five increments on a long press, and tapping the label opens a
 * dialog or an inline editor. updateText reads the parameter from TabView's entity, and setText
 * formats it as a percent, a one-decimal pH, hours or a plain number. Every user change goes
 * through sendNewValue, which skips missing entities, refreshes in progress and unchanged values,
 * clamps to min..max and sends a SETPARAMLIST message. For TIMOUT on entities where
 * Entity.isIChlor holds, the control works in hours while the entity stores seconds, and while
 * SUPER is ON it shows a countdown and disables input.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ControlNumberStepper extends TabView implements View.OnClickListener, TextWatcher {
    /**
     * A string resource id used as a style key, both as the XML attribute default and in the
     * initLayout switch.
     */
    private static final int DEFAULT_PADDLE_STYLE = R.string.blue_paddle_style;
    /*
     * constructor called from code
     */
    public ControlNumberStepper(Context context, Double incrementValue, String param, Double min, Double max, boolean isIntegerField) {
        // The chained constructor gets null attrs, so it builds the layout with the default style
        // before setUp stores param, min, max and the increment.
        this(context, null);
        setUp(incrementValue, param, min, max, isIntegerField);
    }

    /*
     * set up all parameters
     */
    public void setUp(Double incrementValue, String param, Double min, Double max, boolean isIntegerField) {
        this.incrementValue = incrementValue;
        this.param = param;
        this.min = min;
        this.max = max;
        this.isIntegerField = isIntegerField;
        // Clears the field only; a countdown that is already running is not cancelled here.
        superChlorTimer = null;
    }

    /*
     * constructor used when inflating from XML attributes
     */
    public ControlNumberStepper(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ControlNumberStepper);
            try {
                paddleStyle = a.getResourceId(R.styleable.ControlNumberStepper_paddleStyle, DEFAULT_PADDLE_STYLE);
                param = a.getString(R.styleable.ControlNumberStepper_param);

                // Passing the float through its string form gives the short decimal, so 0.1f
                // becomes 0.1 rather than 0.10000000149011612. The defaults are min 0, max 104 and
                // increment 1.
                min = Double.parseDouble(Float.valueOf(a.getFloat(R.styleable.ControlNumberStepper_min, 0)).toString());
                max = Double.parseDouble(Float.valueOf(a.getFloat(R.styleable.ControlNumberStepper_max, 104)).toString());
                incrementValue = Double.parseDouble(Float.valueOf(a.getFloat(R.styleable.ControlNumberStepper_increment, 1)).toString());
            } finally {
                a.recycle();
            }
        }
        initLayout();
    }

    private ImageButton minusButton;
    private ImageButton plusButton;
    private EditText numberEditor;
    private TextView numberLabel;
    private TextView unitTemp;
    private Double incrementValue;
    private String param;
    private Double min;
    private Double max;
    /**
     * Written by beforeTextChanged with the editor's text from before each change.
     */
    private Double oldValue;
    private Double currentValue = 0.0;
    private boolean isIntegerField = false;
    /**
     * Set to true by updateText for TIMOUT on an iChlor entity and never reset afterwards.
     */
    private Boolean isSuperChlor = false;
    private boolean processingUpdates = true;
    /**
     * The running countdown, if any; it is cancelled before a new one starts, on detach, and when
     * SUPER is no longer ON.
     */
    private CountDownTimer superChlorTimer;
    private int paddleStyle = DEFAULT_PADDLE_STYLE;

    public void initLayout() {
        View view;
        switch (paddleStyle) {
            case R.string.blue_paddle_style:
                view = LayoutInflater.from(getContext()).inflate(R.layout.control_number_stepper, null);
                break;

            case R.string.white_paddle_style:
                view = LayoutInflater.from(getContext()).inflate(R.layout.control_number_stepper_white, null);
                break;

            case R.string.garvovex_blue_paddle_style:
                view = LayoutInflater.from(getContext()).inflate(R.layout.control_number_stepper_garvovex_blue, null);
                break;

            // An unknown style returns before anything is inflated, so the view fields stay null.
            default:
                return;
        }

        // Only this style has a unit label; updateText shows it for the same style.
        if (paddleStyle == R.string.garvovex_blue_paddle_style) {
            unitTemp = view.findViewById(R.id.unit_label);
        }

        minusButton = view.findViewById(R.id.minus_button);
        plusButton = view.findViewById(R.id.plus_button);
        numberEditor = view.findViewById(R.id.number_editor);
        numberLabel = view.findViewById(R.id.number_label);

        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        numberEditor.addTextChangedListener(this);
        numberEditor.setVisibility(GONE);
        numberLabel.setVisibility(VISIBLE);

        numberLabel.setOnClickListener(view1 -> {
                    // While super-chlorination is running, taps do nothing. In super-chlor mode
                    // the inline hours editor opens; any other parameter uses the dialog.
                    if (!isSuperChlor || !isSuperChlorOn()) {
                        if (isSuperChlor) {
                            numberEditor.setVisibility(VISIBLE);
                            numberEditor.requestFocus();
                            updateText();
                        } else {
                            showValueDialog();
                        }
                    }
                }
        );

        numberEditor.setOnKeyListener((v, keyCode, event) -> {
            // Enter drops focus, and the focus listener below then parses and sends the typed
            // value.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                numberEditor.clearFocus();
                return true;
            }

            return false;
        });

        numberEditor.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                numberEditor.setVisibility(GONE);
                numberLabel.setVisibility(VISIBLE);
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(numberEditor.getWindowToken(), 0);

                Double valueNew;
                try {
                    valueNew = Double.parseDouble(numberEditor.getText().toString());
                } catch (NumberFormatException e) {
                    updateText();
                    return;
                }
                // Rounds to the nearest increment; for example, 7.34 with an increment of 0.1
                // gives round(73.4) = 73 steps, about 7.3. In super-chlor mode the typed number is
                // in hours.
                Double value = Math.round(valueNew / this.incrementValue) * this.incrementValue;

                if (isSuperChlor && isSuperChlorOn()) {
                    return;
                }
                sendNewValue(value);

            } else {
                numberEditor.selectAll();
                numberLabel.setVisibility(GONE);
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(numberEditor, InputMethodManager.SHOW_IMPLICIT);
            }

            // Runs after a send or on focus gain, but not after the two early returns above.
            updateText();
        });

        plusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Double value = ControlNumberStepper.this.min;
                try {
                    value = Double.parseDouble(numberEditor.getText().toString());
                    // A long press jumps five increments from the editor's text, clamps to max
                    // with a toast, sends, and writes the value into the local entity as seconds
                    // in super-chlor mode.
                    value = value + (incrementValue * 5.0);
                    if (value > max) {
                        Toast.makeText(getContext(), "Maximum allowed is : " + max, Toast.LENGTH_LONG).show();
                        value = max;
                    }
                    sendNewValue(value);
                    getEntity().setParam(param, isSuperChlor ? String.valueOf((int) (value * 3600)) : Double.toString(value));
                    updateText();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        minusButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Double value = ControlNumberStepper.this.min;
                try {
                    value = Double.parseDouble(numberEditor.getText().toString());
                    // Mirror of the plus long press: it drops five increments and clamps to min.
                    value = value - (incrementValue * 5.0);
                    if (value < min) {
                        Toast.makeText(getContext(), "Minimum allowed is : " + min, Toast.LENGTH_LONG).show();
                        value = min;
                    }
                    sendNewValue(value);
                    getEntity().setParam(param, isSuperChlor ? String.valueOf((int) (value * 3600)) : Double.toString(value));
                    updateText();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        addView(view);

        updateView();
    }

    private void showValueDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_enter_value, null);
        EditText editText = view.findViewById(R.id.edit_text);


        // Decimal input is allowed only for non-integer fields; integer fields start with the
        // truncated value, so 72.0 shows as "72".
        if (!isIntegerField) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setText(String.valueOf(currentValue));
        } else {
            editText.setText(String.valueOf(currentValue.intValue()));
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Enter value")
                .setPositiveButton("OK", (dialogInterface, i) ->
                {
                    try {
                        Double oldValue = currentValue;
                        // An unparsable entry restores the previous value and sends nothing.
                        currentValue = min;
                        try {
                            currentValue = Double.parseDouble(editText.getText().toString());
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Incorrect value, range is : " + min + " - " + max, Toast.LENGTH_LONG).show();
                            currentValue = oldValue;
                            return;
                        }

                        // An out-of-range entry, such as 110 with a range of 0 to 104, shows a
                        // toast and restores the old value without sending.
                        if (currentValue > max || currentValue < min) {
                            Toast.makeText(getContext(), "Incorrect value, range is : " + min + " - " + max, Toast.LENGTH_LONG).show();
                            currentValue = oldValue;
                        } else {
                            sendNewValue(currentValue);
                        }

                        setText(currentValue);
                    } catch (Exception c) {
                    }
                })
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .create();

        alertDialog.setView(view);
        alertDialog.show();
    }

    @Override
    public void updateView() {
        // While the flag is set, sendNewValue ignores requests, so nothing triggered during the
        // refresh is sent.
        processingUpdates = true;
        updateText();
        processingUpdates = false;
    }

    @Override
    public void onClick(View view) {
        // Unparsable editor text leaves the value at min before stepping.
        Double value = min;
        try {
            value = Double.parseDouble(numberEditor.getText().toString());
        } catch (Exception e) {

        }
        if (minusButton.equals(view)) {
            // For example, with an increment of 0.5 and a value of 7.2, minus gives floor(6.7 /
            // 0.5) = 13, which is 6.5, and plus gives ceil(7.7 / 0.5) = 16, which is 8.0.
            value = roundDownToIncrement(value - incrementValue);
        } else if (plusButton.equals(view)) {
            value = roundUpToIncrement(value + incrementValue);
        }
        sendNewValue(value);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() > 0) {
            // The comma is turned into a point so locale-formatted text still parses.
            oldValue = Double.parseDouble(charSequence.toString().replace(",", "."));
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //DO NOTHING
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private void updateText() {
        // A parameter that cannot be parsed falls back to min instead of aborting.
        Double value = ControlNumberStepper.this.min;

        if (getEntity() == null) {
            // Object is null
            return;
        }
        Entity entity = getEntity();
        String string = entity.getParamString(param);
        try {
            value = Double.parseDouble(string);
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        if (param.equals("TIMOUT")) {
            // TIMOUT on an iChlor entity switches the control to super-chlor mode and disables
            // input while SUPER is ON.
            if (Entity.isIChlor(entity)) {
                isSuperChlor = true;
                setEnabled(!isSuperChlorOn());
            }
        }

        currentValue = value;
        setText(value);

        // unitTemp is bound only for the garvovex_blue style, so this branch must stay guarded by
        // the same check.
        if (paddleStyle == R.string.garvovex_blue_paddle_style) {
            unitTemp.setVisibility(View.VISIBLE);
            unitTemp.setText(getTempUnit());
        }
    }

    /**
     * True only when the entity's SUPER parameter equals "ON"; a missing entity or parameter
     * counts as off.
     */
    private boolean isSuperChlorOn() {
        if (getEntity() == null) {
            return false;
        }

        String mode = getEntity().getParamString("SUPER");
        return mode != null ? mode.equals("ON") : false;
    }

    public void setText(Double value) {
        // The super-chlor value is in seconds. While SUPER is ON it drives the countdown;
        // otherwise it shows whole hours, so 86400 shows "24 HOURS" and any countdown is
        // cancelled.
        if (isSuperChlor) {
            if(isSuperChlorOn()) {
                setSuperChlorTimer(value.intValue());
            } else {
                Integer hours = (value.intValue() / 3600);
                numberLabel.setText(hours + " HOURS");
                numberEditor.setText(String.valueOf(hours));
                if(superChlorTimer != null)
                    superChlorTimer.cancel();
            }
        } else if (param.equals("PRIM") || param.equals("SEC")) {
            // PRIM and SEC show truncated percentages, such as "45 %".
            numberLabel.setText(value.intValue() + " %");
            numberEditor.setText(String.valueOf(value.intValue()));
        } else if (param.equals("PHSET")) {
            // The label uses the default locale, so its decimal separator may be a comma.
            String valueString = String.format("%.1f", value);
            numberLabel.setText(valueString);
            // The editor always uses a point, so Double.parseDouble can read it back.
            numberEditor.setText(String.format(Locale.US, "%.1f", value));
        } else {
            // Other parameters show Double.toString, so 85 appears as "85.0".
            numberEditor.setText(String.valueOf(value));
            numberLabel.setText(String.valueOf(value));
        }
    }

    private String getTempUnit() {
        String uomMode = "ENGLISH";
        // METRIC on that entity selects Celsius; every other outcome, including a missing entity,
        // gives Fahrenheit.
        Entity entity = getDB().getEntity("_5451");
        if (entity != null) {
            uomMode = entity.getParamString("MODE");
            if (uomMode.equals("METRIC")) {
                return "ºC";
            } else if (uomMode.equals("ENGLISH")) {
                return "ºF";
            }
        }

        return "ºF";
    }

    private void setSuperChlorTimer(Integer seconds) {
        if(superChlorTimer != null)
            superChlorTimer.cancel();

        superChlorTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Each tick re-checks SUPER. When it has gone off, the timer stops and input is
                // re-enabled; otherwise the remaining time is shown and input stays disabled.
                if(isSuperChlorOn()) {
                    numberLabel.setText(getCountDownString(l));
                    setEnabled(false);
                } else {
                    superChlorTimer.cancel();
                    setEnabled(true);
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends while SUPER is still ON, the label reads "Complete" and
                // input stays disabled until SUPER changes.
                if(isSuperChlorOn()) {
                    numberLabel.setText("Complete");
                    setEnabled(false);
                } else {
                    superChlorTimer.cancel();
                    setEnabled(true);
                }
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the countdown, so re-attaching while super-chlorination is on
        // refreshes the view to start it again.
        if (isSuperChlor && isSuperChlorOn()) {
            updateView();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (superChlorTimer != null)
            superChlorTimer.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean value) {
        // Enables or greys all four inputs together; the timer and updateText call this to lock
        // input during super-chlorination.
        plusButton.setEnabled(value);
        minusButton.setEnabled(value);
        numberEditor.setEnabled(value);
        numberLabel.setEnabled(value);
        if (value) {
            plusButton.setAlpha(1.f);
            minusButton.setAlpha(1.f);
            numberEditor.setAlpha(1.f);
            numberLabel.setAlpha(1.f);
        } else {
            plusButton.setAlpha(.5f);
            minusButton.setAlpha(.5f);
            numberEditor.setAlpha(.5f);
            numberLabel.setAlpha(.5f);
        }
    }

    public boolean isProcessingUpdates() {
        return processingUpdates;
    }

    private void sendNewValue(Double value) {
        // Skipped when there is no entity, during a refresh, or when the value matches the stored
        // text, either as a double ("7.5") or, for a whole number, as an int (80.0 matches "80").
        if (getEntity() == null) {
            // no entity to update
        } else if (isProcessingUpdates()) {
            // updates are being processed
        } else if (value.toString().equals(getEntity().getParamString(param))
                || (value % 1 == 0 && String.valueOf(value.intValue()).equals(getEntity().getParamString(param)))) {
            // value unchanged
        } else {
            // Out-of-range values are clamped with a toast instead of being rejected.
            if (value < this.min) {
                Toast.makeText(getContext(), "Minimum allowed is : " + this.min, Toast.LENGTH_LONG).show();
                value = this.min;
            }
            if (value > this.max) {
                Toast.makeText(getContext(), "Maximum allowed is : " + this.max, Toast.LENGTH_LONG).show();
                value = this.max;
            }

            Entity changed = new Entity(getEntity().getObjectName());
            ObjectListMessage message = new ObjectListMessage();
            if (isSuperChlor) {
                // Hours are sent as whole seconds, so 8 becomes "28800".
                Double secondsValue = value * 3600;
                changed.setParam(param, String.valueOf(secondsValue.intValue()));
            } else {
                double wholePart = value.intValue();
                // Fractional values are sent as text, such as "7.5"; whole values are sent as an
                // Integer, so 80.0 becomes 80.
                changed.setParam(param, value > wholePart ? String.valueOf(value) : value.intValue());
            }

            message.setCommand("SETPARAMLIST");

            List<Entity> changes = message.getObjectList();
            changes.add(changed);

            sendUpdate(message);
        }
    }

    private String getCountDownString(long millisUntilFinished) {
        // For example, 3,725,000 ms is 3725 s, which gives "01H 02M 05S".
        long total = millisUntilFinished / 1000;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long seconds = total % 60;
        return String.format("%02dH %02dM %02dS", hours, minutes, seconds);
    }

    // The product is taken in decimal, so 73 steps of 0.1 give 7.3 rather than 7.300000000000001.
    private Double roundUpToIncrement(Double number) {
        return BigDecimal.valueOf(Math.ceil(number / incrementValue)).multiply(BigDecimal.valueOf(incrementValue)).doubleValue();
    }

    /**
     * Same as roundUpToIncrement but uses floor, so stepping down lands on the increment at or
     * below the number.
     */
    private Double roundDownToIncrement(Double number) {
        return BigDecimal.valueOf(Math.floor(number / incrementValue)).multiply(BigDecimal.valueOf(incrementValue)).doubleValue();
    }
}
