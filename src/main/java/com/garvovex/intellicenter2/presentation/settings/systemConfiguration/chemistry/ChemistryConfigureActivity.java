/*
 * Lets the user pick a chemistry subtype and sends a request to create an object of that subtype.
 * On creation it builds the type spinner from only the subtypes the local database still allows;
 * if neither is allowed it shows a toast and closes. Selecting a spinner row stores its raw
 * subtype code in currentType. The save menu item builds a CHEM entity carrying that code, wraps
 * it in a CREATEOBJECT message, hands it to BackgroundService and closes the screen.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ChemistryConfigureActivity extends NextGenActivity
{

    private Spinner typeSpinner;
    private ArrayList<String> chemistryTypes;
    private Entity chemistry;
    /**
     * Raw subtype code taken from chemistryTypes, not the display text; set by the spinner
     * listener and written as SUBTYP.
     */
    private String currentType;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.act_configure_chem);

        typeSpinner = (Spinner) findViewById(R.id.type_spinner);

        setupToolbar();
        setupInitialData();

        // The spinner is already built by this point, but canAddNewChemstry runs the same database
        // checks again to decide whether the screen may stay open.
        if (!canAddNewChemstry())

        {
            Toast.makeText(this, "Cannot Add Any more chemistry objects", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    private void checkCreationRules()

    {


    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.dashboard_chemistry));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }


    private void createChemistry()
    {
        checkCreationRules();

        chemistry = new Entity();
        chemistry .setObjectType("CHEM");
        updateEntityParams(chemistry);
        // The message is declared without a type argument, so its object list is cast to
        // List<Entity> before the new entity is added.
        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("CREATEOBJECT");
        ((List<Entity>) message.getObjectList()).add(chemistry );
        final Intent intent = new Intent(getApplicationContext(), BackgroundService.class);

        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try
        {
            // A failure to start the service is only logged, and finish still runs afterwards, so
            // the screen closes either way.
            this.startService(intent);
        } catch (Exception e)
        {
            Timber.e(e.toString());
        }
        finish();
    }

    private void updateEntityParams(Entity newEntity)

    {
        newEntity.setParam("SUBTYP", currentType);
    }


    private void setupInitialData()
    {
        chemistryTypes = new ArrayList<>();
        if(canAddIChem())
        {
            chemistryTypes.add("ICHEM");
        }
        if(canAddIChlor())
        {
            chemistryTypes.add("ICHLOR");
        }


        // The list holds raw codes, and getItem maps each one through ChemistryMapper for display.
        // Positions still line up with chemistryTypes, which the listener relies on.
        typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, chemistryTypes)
        {


            @Override
            public String getItem(int i)
            {
                return ChemistryMapper.getSubtypeString(super.getItem(i));
            }
        });
        // Preselects the ICHEM row by its position in the filtered list.
        typeSpinner.setSelection(chemistryTypes.indexOf("ICHEM"));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Maps the selected position back to its raw code, for example position 0 gives
                // "ICHEM" when both types are offered.
                currentType = chemistryTypes.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case R.id.action_save:
            {
                createChemistry();
                // Returning true marks the save item as handled; any other item falls through to
                // the superclass.
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    private boolean canAddNewChemstry()
    {
        // A new object can be added while at least one subtype still has room.
        return canAddIChem() || canAddIChlor();
    }

    /**
     * Allows one ICHEM per body, but pool bodies whose SHARE param starts with "B" are not
     * counted. A missing SHARE defaults to "", so it is not excluded. Example: two bodies, one a
     * pool with SHARE starting with "B", gives count 1; with one ICHEM already present, 1 < 1 is
     * false.
     */
    private boolean canAddIChem()
    {
        List<Entity> ichems = getDB().getAllChemistryIChem();
        List<Entity> bodies = getDB().getAllBodies();
        int count = bodies.size();
        for(Entity body :bodies)
        {
            if(body.getSubType().equals("POOL") && body.getParamString("SHARE","").startsWith("B") )
            {
                count--;
            }
        }
        if (ichems.size() < count)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    private boolean canAddIChlor()
    {
        List<Entity> ichlor = getDB().getAllChemistryIChlor();
        // Only one allowed.
        if(ichlor.size()  > 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

}
