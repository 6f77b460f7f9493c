/*
 * Caches the widgets of a pool row: title, temperature text, on/off switch, category icon, and two
 * temperature steppers, each with its own container. It also holds a save button, expand controls,
 * and a heat-mode text with its frame and dropdown arrow. All of them are looked up once in the
 * constructor from the given row view.
 */
package com.garvovex.intellicenter2.presentation.adapter.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.view.ControlTemperatureStepper;

public class PoolViewHolder {

    public TextView poolTitleTv;
    public TextView tempTv;
    public SwitchCompat onOffSwitch;
    public ImageView catIv;
    public ControlTemperatureStepper highTempStepper;
    public LinearLayout heatTempContainer;
    public ControlTemperatureStepper lowTempStepper;
    public LinearLayout coolTempContainer;
    public Button heatTempSaveButton;
    public ImageView expandIv;
    public LinearLayout expandedLL;
    public TextView heatModeTv;
    public FrameLayout heatmode_fl;
    public ImageView dropdownIv;

    public PoolViewHolder(View v)
    {
        poolTitleTv = (TextView)v.findViewById(R.id.title_tv);
        tempTv = (TextView)v.findViewById(R.id.temp_tv);
        onOffSwitch = (SwitchCompat) v.findViewById(R.id.on_off_switch);
        catIv = (ImageView) v.findViewById(R.id.cat_iv);

       // Field names and ids cross over: highTempStepper reads heat_temp_stepper and
       // lowTempStepper reads cool_temp_stepper. Code that needs the heat_temp_stepper widget must
       // therefore use highTempStepper.
       highTempStepper  = (ControlTemperatureStepper) v.findViewById(R.id.heat_temp_stepper);
        heatTempContainer = (LinearLayout)v.findViewById(R.id.heat_temp_container);
        lowTempStepper = (ControlTemperatureStepper) v.findViewById(R.id.cool_temp_stepper);
        coolTempContainer = (LinearLayout)v.findViewById(R.id.cool_temp_container);
        heatTempSaveButton = (Button) v.findViewById(R.id.heat_temp_save_button);
        expandIv = (ImageView) v.findViewById(R.id.expand_iv);
        expandedLL = (LinearLayout) v.findViewById(R.id.expandedLL);
        heatModeTv = (TextView) v.findViewById(R.id.heat_mode_tv);
        heatmode_fl= (FrameLayout) v.findViewById(R.id.heatmode_fl);

        // dropdownIv is read from dropdownarrow_iv, an id that no other holder here uses.
        dropdownIv = (ImageView) v.findViewById(R.id.dropdownarrow_iv);
    }
}
