/*
 * Hosts the color list for one light and sends the chosen color to the controller. The light
 * arrives as JSON in an intent extra. It is parsed here for the title and passed on unchanged to
 * the fragment, which shows the choices and calls back through onItemSelected or cancelActivity.
 * Picking a mode sends a SETPARAMLIST message that sets the light's mode and turns it on, then
 * closes the screen.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

public class LightColorListActivity extends NextGenActivity implements LightColorListFragment.Callbacks{

    /**
     * Set only when the fragment is newly created; it stays null after recreation from saved
     * state.
     */
    private LightColorListFragment colorListFragment;
    private Entity chosenLight;

    /**
     * UI references
     */
    private ImageView ivBackContact;
    private TextView toolbar_title;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_color_list);

        Gson g = new Gson();
        // Parses the light once; the toolbar title and onItemSelected both use it.
        chosenLight = GsonInstrumentation.fromJson(g, getIntent().getStringExtra(LightColorListFragment.CHOSEN_LIGHT), Entity.class);

        // After recreation the fragment manager restores the fragment, and adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle(1);
            // Forwards the raw JSON string rather than the parsed entity; the fragment parses it
            // itself.
            arguments.putString(LightColorListFragment.CHOSEN_LIGHT, getIntent().getStringExtra(LightColorListFragment.CHOSEN_LIGHT));
            colorListFragment = new LightColorListFragment();
            colorListFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, colorListFragment, "fragment_users_list").commit();
        }

        ivBackContact = (ImageView) findViewById(R.id.ivBackContact);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        // The back arrow acts like the system back button.
        ivBackContact.setOnClickListener(view -> onBackPressed());
        toolbar_title.setText(chosenLight.getName());
    }


    @Override
    public void onItemSelected(LightMode lightMode) {
        if (chosenLight == null) return;
        // A fresh entity holding only the object name carries just the changed parameters: ACT set
        // to the mode code and STATUS set to ON.
        Entity updatedDevice = new Entity(chosenLight.getObjectName());
        updatedDevice.setParam("ACT", lightMode.getCode());
        updatedDevice.setParam("STATUS", "ON");
        ObjectListMessage updatedDeviceMsg = new ObjectListMessage<>();
        updatedDeviceMsg.setCommand("SETPARAMLIST");
        updatedDeviceMsg.getObjectList().add(updatedDevice);
        // Sends through the base activity's sendUpdate, then closes the list.
        sendUpdate(updatedDeviceMsg);
        cancelActivity();
    }

    @Override
    public void cancelActivity() {
        // Cancelling closes the screen without sending anything.
        this.finish();
    }
}
