/*
 * Fills the single advanced-settings row of a settings list. createHolder wraps the inflated row
 * in a holder that looks up its widgets once. bind then pulls three system entities by fixed ids
 * and the full sensor list from the database, and sets every widget from their parameters together
 * with the bound entity's own flags. getLayoutResId names the layout that holds the widget ids the
 * holder expects.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.util.DUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdvancedSettingsAdapterBinder implements EntityAdapterBinder {
    /**
     * getDB() is called afresh on every bind, so each bind reads whatever the database holds at
     * that moment.
     */
    private final NextGenDB.DatabaseProvider db;

    public AdvancedSettingsAdapterBinder(NextGenDB.DatabaseProvider db) {
        this.db = db;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
        // viewType is ignored, so every row this binder creates uses the same holder type.
        return new LocationHolder(view, listener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        // time and date start empty and stay empty if the clock text fails to parse.
        String time = "";
        LocationHolder holderTw = (LocationHolder) holder;
        // The results of these lookups are used without a null check, so all three entities must
        // exist before bind runs.
        Entity systemTime = db.getDB().getEntity("_C10C");
        Entity priorityManualOverride = db.getDB().getEntity("_CFEA");
        Entity clockSource = db.getDB().getEntity("_C105");
        List<Entity> sensors = db.getDB().getAllSensors();
        final List<String> sensorNameAndTemps = new ArrayList<>();

        // The base holder binding runs first, and the specific widgets are filled in after it.
        holderTw.bind(entity);

        // A CLK24A value of "AMPM" picks the 12-hour form for both the time text and the radio
        // button. Any other value picks 24-hour.
        String format24 = systemTime.getParamString("CLK24A");
        String date = "";
        try {
            // DAY and MIN are joined with a space and parsed by dfi into one Date, which is then
            // formatted into separate date and time strings. If parsing fails, only the stack
            // trace is printed and both views show blank.
            Date dateALL = DUtils.dfi.parse(systemTime.getParamString("DAY") + " " + systemTime.getParamString("MIN"));
            date = DUtils.dfd.format(dateALL);
            time = format24.equals("AMPM") ? DUtils.dft12.format(dateALL) : DUtils.dft24.format(dateALL);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holderTw.date.setText(date);
        holderTw.time.setText(time);

        // The radio button comes from CLK24A alone, so it is set even when the date parse failed.
        if (format24.equals("AMPM")) {
            holderTw.radio12.setChecked(true);
        } else {
            holderTw.radio24.setChecked(true);
        }

        // A SOURCE of "LOCAL" means manual clock setting. Any other value checks auto.
        if(clockSource.getParamString("SOURCE").equals("LOCAL")) {
            holderTw.radioManual.setChecked(true);
        } else {
            holderTw.radioAuto.setChecked(true);
        }
        // The unit suffix is "f" in ENGLISH mode and "c" otherwise. For example, a sensor named
        // Air with PROBE "78" shows as "Air     78f" in English mode.
        String tempLabel = "f";
        if(entity.getParamString("MODE").equals("ENGLISH")) {
            holderTw.radioEnglish.setChecked(true);
        } else {
            holderTw.radioMetric.setChecked(true);
            tempLabel = "c";
        }
        // The manual-override flag comes from the separate _CFEA entity. The other checkboxes
        // below read the bound entity.
        holderTw.priorityCheckbox.setChecked(priorityManualOverride.getParamBool(("MANOVR")));
        if(entity.getParamBool(("TEMPNC"))) {
            holderTw.radioYes.setChecked(true);
        } else {
            holderTw.radioNo.setChecked(true);
        }
        holderTw.alertsCheckbox.setChecked(entity.getParamBool(("SHOMNU")));
        holderTw.vacationCheckbox.setChecked(entity.getParamBool(("AVAIL")));
        holderTw.valveCheckbox.setChecked(entity.getParamBool(("VALVE")));
        holderTw.heaterCheckbox.setChecked(entity.getParamBool(("HEATING")));
        // Each sensor gives one line, in the order getAllSensors returns them. An empty list
        // leaves the sensors text empty.
        for (Entity sensor : sensors) {
            sensorNameAndTemps.add(sensor.getName() + "     " + sensor.getParamString("PROBE") + tempLabel);
        }
        holderTw.sensors.setText(TextUtils.join("\n", sensorNameAndTemps));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_advanced_settings_view;
    }

    /**
     * Keeps references to the row's widgets so bind can set them without searching the view each
     * time.
     */
    static class LocationHolder extends EntityConfigurationHolder {
        TextView date;
        TextView time;
        RadioButton radio12;
        RadioButton radio24;
        RadioButton radioManual;
        RadioButton radioAuto;
        RadioButton radioEnglish;
        RadioButton radioMetric;
        CheckBox priorityCheckbox;
        CheckBox alertsCheckbox;
        RadioButton radioYes;
        RadioButton radioNo;
        CheckBox vacationCheckbox;
        CheckBox valveCheckbox;
        CheckBox heaterCheckbox;
        TextView sensors;

        /**
         * Each id is looked up in the view inflated from item_advanced_settings_view. The casts
         * assume every id names a widget of the stated type.
         */
        LocationHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);
            date = (TextView) itemView.findViewById(R.id.date);
            time = (TextView) itemView.findViewById(R.id.time);
            radio12 = (RadioButton) itemView.findViewById(R.id.radio_12);
            radio24 = (RadioButton) itemView.findViewById(R.id.radio_24);
            radioManual = (RadioButton) itemView.findViewById(R.id.radio_manual);
            radioAuto = (RadioButton) itemView.findViewById(R.id.radio_auto);
            radioEnglish = (RadioButton) itemView.findViewById(R.id.radio_english);
            radioMetric = (RadioButton) itemView.findViewById(R.id.radio_metric);
            priorityCheckbox = (CheckBox) itemView.findViewById(R.id.priority_checkbox);
            alertsCheckbox = (CheckBox) itemView.findViewById(R.id.alerts_checkbox);
            radioYes = (RadioButton) itemView.findViewById(R.id.radio_yes);
            radioNo = (RadioButton) itemView.findViewById(R.id.radio_no);
            vacationCheckbox = (CheckBox) itemView.findViewById(R.id.vacation_checkbox);
            valveCheckbox = (CheckBox) itemView.findViewById(R.id.valve_checkbox);
            heaterCheckbox = (CheckBox) itemView.findViewById(R.id.heater_checkbox);
            sensors = (TextView) itemView.findViewById(R.id.sensors);
        }
    }
}
