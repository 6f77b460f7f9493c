/*
 * A plus/minus stepper that shows one temperature parameter of the bound entity and sends a
 * changed value back as a SETPARAMLIST message. XML attributes pick the layout, parameter name,
 * bounds and step, and the unit mode in the database can then replace the bounds. Each tap steps
 * the label's value and snaps it to the step. The first tap also starts a two-second timer whose
 * task sends the latest value, clamped to the bounds, and shows a spinner. The spinner is hidden
 * when the next redraw from entity data runs.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class ControlTemperatureStepper extends TabView implements View.OnClickListener {
    //--------------- Properties -----------------------------------
    private static final int DEFAULT_PADDLE_STYLE = R.string.blue_paddle_style;

    private ProgressBar progressBar;
    private TextView numberLabel;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private TextView unitTemp;

    /**
     * Step per tap and the grid the rounding helpers snap to; a step of 0.5 gives 80, 80.5, 81.
     */
    private Double incrementValue;

    private int paddleStyle = R.string.blue_paddle_style;

    private Double min;
    private Double max;
    private String param;

    /**
     * Built by the latest tap and read by the timer task; both sides touch it while holding this
     * object's monitor.
     */
    private Double newValue = 0.0;
    /**
     * True from the first tap until the timer task runs, so taps in between do not schedule extra
     * sends.
     */
    private boolean isTimerTaskPending =false;

    public ControlTemperatureStepper(Context context, AttributeSet attrs) {
        super(context,attrs,0);

        if(attrs != null) {
            // Without attrs, param and incrementValue stay null.
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ControlNumberStepper);
            try {

                paddleStyle = arr.getResourceId(R.styleable.ControlNumberStepper_paddleStyle, R.string.blue_paddle_style);
                param = arr.getString(R.styleable.ControlNumberStepper_param);
                // Going through Float.toString keeps the decimal as written: 0.1f becomes 0.1
                // rather than the float's binary value widened to double.
                min = Double.parseDouble(Float.valueOf(arr.getFloat(R.styleable.ControlNumberStepper_min, 0)).toString());
                max = Double.parseDouble(Float.valueOf(arr.getFloat(R.styleable.ControlNumberStepper_max, 104)).toString());
                incrementValue = Double.parseDouble(Float.valueOf(arr.getFloat(R.styleable.ControlNumberStepper_increment, 1.0f)).toString());
            } finally {
                arr.recycle();
            }
        }

        // Runs after the attributes are read because the layout choice depends on paddleStyle;
        // initLayout may then replace min and max from the unit mode.
        initLayout();
        try {
            // Registers with both buses; any exception from registration is ignored so
            // construction still finishes.
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception ignored) {
        }

        updateView();
    }


    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        try {
            // The redraw is posted to the UI thread because view changes must run there; any
            // exception here is ignored.
            getActivity().runOnUiThread(() -> updateView());
        } catch (Exception ignored) {

        }
    }

    public void initLayout() {

        View rootView = null;

        // Cases compare the resource id from the paddleStyle attribute; any other id leaves
        // rootView null, so nothing is added and the view fields stay null.
        switch (paddleStyle) {
            case R.string.white_paddle_style:
                LayoutInflater inflaterWhite = LayoutInflater.from(getContext());
                rootView = inflaterWhite.inflate(R.layout.control_number_stepper_white, null);

                break;
            case R.string.blue_paddle_style:

                LayoutInflater inflater = LayoutInflater.from(getContext());
                rootView = inflater.inflate(R.layout.control_number_stepper, null);

                break;

            case R.string.garvovex_blue_paddle_style:
                LayoutInflater inflaterGarvovex= LayoutInflater.from(getContext());
                rootView = inflaterGarvovex.inflate(R.layout.control_temperature_stepper_garvovex_blue, null);

                break;
            default:

                break;
        }

        if(rootView != null) {
            unitTemp = rootView.findViewById(R.id.unit_label);
            minusButton = rootView.findViewById(R.id.minus_button);
            plusButton = rootView.findViewById(R.id.plus_button);
            numberLabel = rootView.findViewById(R.id.number_label);


            plusButton.setOnClickListener(this);
            minusButton.setOnClickListener(this);

            numberLabel.setVisibility(VISIBLE);

            progressBar = rootView.findViewById(R.id.progress_loader);
            progressBar.setVisibility(INVISIBLE);

            unitTemp.setVisibility(VISIBLE);
            // This call also sets min and max from the unit mode, before the first updateView
            // applies the button limits.
            unitTemp.setText(getTempUnitSetMinMax());

            addView(rootView);
            updateView();
        }
    }

    /**
     * The empty body means calls to setEnabled have no effect on this control; button state comes
     * only from enableDisablePlusMinusOnMinMax.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }



    @Override
    public void updateView() {
        updateText();
    }

    @Override
    public synchronized void onClick(View v) {

        // min is the fallback when the label text does not parse.
        newValue = min;
        String strValue = numberLabel.getText().toString();
        try {
            newValue = Double.parseDouble(strValue);
        } catch (Exception ignored) {

        }

        if (minusButton.equals(v)) {
            newValue-=incrementValue;
            // Snapping after stepping keeps results on the grid: with step 1 and label 79.5, minus
            // gives 78.5 then 78, and plus gives 80.5 then 81.
            newValue = roundDownToIncrement(newValue);
        } else if (plusButton.equals(v)) {
            newValue+=incrementValue;
            newValue = roundUpToIncrement(newValue);
        }

       // The first tap starts the 2 second timer and every tap updates the label; since each tap
       // reads the label, they add up into one send.
       if(!isTimerTaskPending) startSendValueTimer();
       setText(newValue);
    }

    private void updateText() {
        // min is shown if the parameter does not parse.
        Double value = min;

        // With no entity, the label and spinner are left as they are.
        if (getEntity() == null) {
            return;
        }

        // Read value from entity
        String valueString = getEntity().getParamString(param);

        try {
            value = Double.parseDouble(valueString);
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        }

        setText(value);
        // Hides the spinner shown after a send, once fresh entity data has been drawn.
        progressBar.setVisibility(INVISIBLE);
    }

    private void enableDisablePlusMinusOnMinMax(Double newValue) {

        // At or beyond a bound, the matching button is disabled and dimmed to half opacity; both
        // are disabled when min equals max.
        if (newValue >= max) {
            plusButton.setEnabled(false);
            plusButton.setAlpha(.5f);
        } else {
            plusButton.setEnabled(true);
            plusButton.setAlpha(1f);
        }
        if (newValue <= min) {
            minusButton.setEnabled(false);
            minusButton.setAlpha(.5f);
        } else {
            minusButton.setEnabled(true);
            minusButton.setAlpha(1f);
        }
    }

    public void setText(Double value) {
        // Whole numbers show without a decimal; fractional values such as 79.5 show in full, so
        // the next tap starts from 79.5.
        numberLabel.setText(value % 1 == 0 ? String.valueOf(value.intValue()) : String.valueOf(value));
        enableDisablePlusMinusOnMinMax(value);
    }

    private String getTempUnitSetMinMax(){
        // METRIC gives 4 to 40 ºC and ENGLISH gives 40 to 104 ºF; any other mode, or no such
        // entity, keeps the attribute bounds and shows ºF.
        Entity pool= getDB().getEntity("_5451");
        if(pool != null) {
            String unit= pool.getParamString("MODE");
            if(unit.equals("METRIC")) {
                min =4.0;
                max =40.0;
                return "ºC";
            }
            if(unit.equals("ENGLISH")) {
               min = 40.0;
               max = 104.0;
               return "ºF";
            }
        }
        return "ºF";
    }

    private void sendNewValue() {
        if (getEntity() == null) {
            return;
        }

        // Only send command if value changed.
        String currentValue = getEntity().getParamString(param);
        // Compares both text forms, so 80.0 matches a stored "80" as well as "80.0" and nothing is
        // sent.
        if (newValue.toString().equals(currentValue)
                || (newValue % 1 == 0 && String.valueOf(newValue.intValue()).equals(currentValue))) {
            return;
        }

        // Clamping happens only at send time. A value equal to a bound also shows the toast. The
        // toast is posted to the UI thread because this code runs on the timer thread.
        if (newValue <= min) {
            getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "Minimum allowed is : " + min, Toast.LENGTH_LONG).show());
            newValue = min;
        }
        if (newValue >= max) {
            getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "Maximum allowed is : " + max, Toast.LENGTH_LONG).show());
            newValue = max;
        }

        // A fresh entity with the same object name carries only this one parameter.
        Entity entity = new Entity(getEntity().getObjectName());

        ObjectListMessage msg = new ObjectListMessage();

        double wholePart = newValue.intValue();
        // Whole numbers are sent as integers
        entity.setParam(param, newValue > wholePart ? String.valueOf(newValue) : newValue.intValue());
        msg.setCommand("SETPARAMLIST");
        msg.getObjectList().add(entity);
        sendUpdate(msg);

        // Show the progress bar
        getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
    }

    private void startSendValueTimer() {
        isTimerTaskPending = true;
        // Each call creates its own Timer, whose task runs on that timer's background thread after
        // 2000 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (ControlTemperatureStepper.this) {
                    // The flag is cleared before sending so that a later tap schedules a new
                    // timer.
                    isTimerTaskPending = false;
                    sendNewValue();
                }
            }
        }, 2000);
    }


    private Double roundUpToIncrement(Double valueToRoundUp) {
        // Divides into steps, rounds up and scales back: 80.2 with step 0.5 gives ceil(160.4) =
        // 161, so 80.5.
        return Math.ceil(valueToRoundUp / incrementValue) * incrementValue;
    }

    private Double roundDownToIncrement(Double valueToRoundDown) {
        // 80.7 with step 0.5 gives floor(161.4) = 161, so 80.5.
        return Math.floor(valueToRoundDown / incrementValue) * incrementValue;
    }
}
