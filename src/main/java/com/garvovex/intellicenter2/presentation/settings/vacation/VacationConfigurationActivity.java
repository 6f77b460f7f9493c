/*
 * Builds a vacation schedule from the form state inherited from the schedule editor and sends it
 * to the background service as a CREATEOBJECT command, then closes the screen. It reads the
 * parent's schedule, selected circuit, start and stop times, checkboxes, days picker, heater and
 * set-point fields. Registering on the event bus in onResume and unregistering in onPause keeps
 * the activity on the bus only while it is in the foreground.
 */
package com.garvovex.intellicenter2.presentation.settings.vacation;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.settings.schedules.ScheduleConfigurationActivity;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.Locale;

public class VacationConfigurationActivity extends ScheduleConfigurationActivity{

    /**
     * Gives the shared toolbar the vacation title in black.
     */
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.vacation_configuration));
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);

    }

    @Override
    protected void create() {

        // The toast is best effort; if it fails to show, the schedule is still sent.
        try {
            NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            // ignore
        }

        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        // Times are sent as hour, minute and seconds with two-digit fields and seconds fixed at
        // zero, so 7:05 becomes "07,05,00"; Locale.US keeps the digits ASCII.
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));
        schedule.setParam("STATUS", checkBoxActive.isChecked());
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        schedule.setParam("DNTSTP", checkBoxDontStop.isChecked());


        schedule.setParam("DAY", daysPickerView.toStringParam());

        schedule.setParam("START", getStartMode());
        schedule.setParam("STOP", getStopMode());

        // Sets the VACFLO flag on every schedule created here.
        schedule.setParam("VACFLO", true);

        // Heater and set points are added only for circuits whose subtype is POOL or SPA, compared
        // without case; other circuits send no heater fields.
        if(selectedCircuit.getSubType().equalsIgnoreCase("POOL")|| selectedCircuit.getSubType().equalsIgnoreCase("SPA")) {

            schedule.setParam("HEATER", selectedHeater.getObjectName());
            // The text is parsed as a float and truncated toward zero, so "85.9" is sent as 85;
            // text that is not a number makes parseFloat throw before anything is sent.
            schedule.setParam("COOLING", (int) Float.parseFloat(highValue.getText().toString()));
            schedule.setParam("LOTMP", (int) Float.parseFloat(lowValue.getText().toString()));

        }

        // A message holding one object is handed to BackgroundService through an intent action and
        // extra, so the sending happens outside this activity.
        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(schedule);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        startService(intent);

        // Closes as soon as the send is started, without waiting for a reply.
        finish();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so bus events reach the activity only while it
        // is in the foreground.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Errors from unregistering are swallowed so that pausing never fails here.
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e){

        }
    }
}
