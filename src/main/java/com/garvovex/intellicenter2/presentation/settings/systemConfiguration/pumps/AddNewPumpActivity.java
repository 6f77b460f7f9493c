/*
 * Lets the user pick a pump subtype from a spinner and, on save, asks the background service to
 * create a PUMP object with that subtype. onCreate binds views, sets up the toolbar and fills the
 * spinner, then registers with the event bus; onDestroy unregisters it. The spinner listener keeps
 * pumpSubType in step with the selection. createPump reads that subtype, adds a COMUART address
 * for variable subtypes by scanning the stored pumps, sends a CREATEOBJECT message and closes the
 * screen. A bus event reporting a created PUMP also closes the screen.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.EntityCreatedEvent;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import timber.log.Timber;

public class AddNewPumpActivity extends NextGenActivity {

    /**
     * Bound by ButterKnife in onCreate; its selected position is used to index the keys of
     * pumpSubTypes.
     */
    @BindView(R.id. type_spinner)     AppCompatSpinner typeSpinner;

    /**
     * Maps subtype codes to display labels; LinkedHashMap keeps insertion order, so the Nth label
     * shown in the spinner lines up with the Nth key.
     */
    private final LinkedHashMap<String, String> pumpSubTypes = new LinkedHashMap<>();
    /**
     * Subtype code sent on save; it starts as SINGLE to match spinner position 0.
     */
    private String pumpSubType = "SINGLE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        setContentView(R.layout.activity_pump_add_new);
        // Must run after setContentView so typeSpinner can be found, and before init, which uses
        // it.
        ButterKnife.bind(this);

        setupToolbar();

        init();

        // Registered only after views are set up, so handlers never see unbound fields; it is
        // paired with the unregister in onDestroy.
        BusProvider.getUInstance().register(this);

    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.pump_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));

        setSupportActionBar(toolbar);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Save sends the create request; other items fall through to the superclass.
            case R.id.action_save:
                createPump();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BusProvider.getUInstance().unregister(this);
    }

    //*****************************************************************************
    //
    // Bus event handlers
    //
    //*****************************************************************************

    @Subscribe
    public void onEntityCreatedEvent(EntityCreatedEvent event) {
        // Only PUMP creations close this screen; events for other entity types are ignored.
        if (event.entity.getObjectType().equals("PUMP"))
            finish();
    }

    //*****************************************************************************
    //
    // Helper methods
    //
    //*****************************************************************************

    private void createPump() {

        Entity newEntity = new Entity();
        newEntity.setObjectType("PUMP");
        newEntity.setParam("SUBTYP", pumpSubType);

        // Variable pumps need a communication address
        if( pumpSubType.equals("FLOW") ||
                pumpSubType.equals("SPEED") ||
                pumpSubType.equals("VSF")) {
            // The address comes from getAutoGenerateComuartAddress; for example, it is 4 when
            // stored pumps already use 2 and 3.
            newEntity.setParam("COMUART", getAutoGenerateComuartAddress());
        }

        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(newEntity);
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);

        // A failure to start the service is only logged; the toast and finish below still run.
        try {
            startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        Toast.makeText(this,"Please wait.. creating pump",Toast.LENGTH_LONG).show();

        // Closes at once, without waiting for the controller to confirm the create.
        finish();
    }

    // Returns the first address from 2 to 16 not used by an existing pump, or "1"
    private String getAutoGenerateComuartAddress() {
        List<Entity> entityList = getDB().getAllPumps();
        String newComuart = "1";

        // Tries 2 through 16 in order, and a pump whose COMUART is missing or 1 never blocks an
        // address. With pumps at 2 and 3, the loop rejects 2 and 3 and returns 4; if all fifteen
        // are taken, it falls through to 1.
        for(int index=2; index < 17; index++) {
            boolean addressMatch = false;
            for(Entity entity : entityList) {
                String variableSpeedComuartAddress = entity.getParamString("COMUART", "1");
                if(!variableSpeedComuartAddress.equals("1")) {
                  if( variableSpeedComuartAddress.equals(Integer.toString(index))) {
                    addressMatch = true;
                  }
                }
            }

            if (!addressMatch) {
                return Integer.toString(index);
            }
        }


        return newComuart;
    }
    //*****************************************************************************
    //
    // Initialization
    //
    //*****************************************************************************
    private void init() {

        pumpSubTypes.put("SINGLE", "Single Speed");
        pumpSubTypes.put("DUAL", "Two-Speed");
        pumpSubTypes.put("SPEED", "Variable Speed");
        pumpSubTypes.put("FLOW", "Variable Flow");
        pumpSubTypes.put("VSF", "Variable Speed Flow");


        // The adapter holds the labels in map order, which is the same order as the keys.
        final ArrayAdapter<String> subTypeAdapter = new ArrayAdapter<String>(this, android.R.layout
                .simple_spinner_dropdown_item, new ArrayList(pumpSubTypes.values()));


        typeSpinner.setAdapter(subTypeAdapter);
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns position i back into a code by indexing the key set; for example, position
                // 2 yields SPEED.
                AddNewPumpActivity.this.onSubTypeChange((String)pumpSubTypes.keySet().toArray()[i]);
            }
        });

    }


    private void onSubTypeChange(String subType) {
        // Reselecting the current subtype changes nothing.
        if(pumpSubType.equals(subType))
            return;
        pumpSubType = subType;

    }
}
