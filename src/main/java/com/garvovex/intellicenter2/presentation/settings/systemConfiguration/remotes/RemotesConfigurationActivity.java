/*
 * Lets the user pick a remote subtype and asks the controller to create a remote of that subtype.
 * onCreate loads the remote named in the intent, or builds a blank one, and then initType fills
 * the spinner with only the subtypes still under their limits: fewer than three IS10, no SPACMD,
 * no QT. If none are left it closes at once. The spinner selection sets currentType, and
 * createRemote copies it into the entity, saves the entity to the local DB, wraps it in a
 * CREATEREMOTE SETCOMMAND JSON message with a fresh UUID, hands that to BackgroundService and
 * finishes.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RemotesConfigurationActivity extends NextGenActivity {
    /**
     * Subtypes offered in the spinner, added in the order IS10, SPACMD, QT. A spinner position
     * indexes straight into this list, and an empty list means no remote can be added.
     */
    List<String> types = new ArrayList<>();
    private Entity remote;
    /**
     * Set only by the spinner listener, so it holds whatever the spinner last reported as
     * selected.
     */
    private String currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_configuration);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupToolbar();
        init();
    }

    private void init() {
        // When the extra is present the remote is looked up by that name. When the extra is
        // missing, or the lookup gives null, the blank entity below is used instead.
        String objectName = getIntent().getStringExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME");

        if (!TextUtils.isEmpty(objectName)) remote = getDB().getEntity(objectName);

        if (remote == null) {
            // The IS10 here is only a starting value. createRemote overwrites the subtype with
            // the spinner choice.
            remote = new Entity("", "REMOTE", "IS10");
        }

        initType();
    }

    /**
     * Each check reads every remote from the DB. Example: with three IS10 and one QT already
     * stored, types ends up as just [SPACMD].
     */
    private void initType() {
        if (canAddIS10()) {
            types.add("IS10");
        }
        if (CanAddSPACMD()) {
            types.add("SPACMD");
        }
        if (canAddQT()) {
            types.add("QT");
        }

        AppCompatSpinner spinner = findViewById(R.id.type_spinner);
        if (types.size() > 0) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types);
            spinner.setAdapter(dataAdapter);

            spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    currentType = types.get(position);
                }
            });

            // Starts the spinner on the first allowed subtype.
            spinner.setSelection(0);
        } else {
            // With nothing allowed the screen closes, so save can never run with an empty list.
            Toast.makeText(this, "You cannot add any more remotes", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * check if remote QT can be added
     *
     * @return true or false
     */
    private boolean canAddQT() {
        // Counts stored remotes whose subtype is QT. Adding is allowed only when there are none.
        int i = 0;
        List<Entity> remotes = getDB().getAllRemotes();
        for (Entity remote : remotes) {
            if (remote.getSubType().equals("QT")) i++;
        }
        return i == 0;
    }

    /**
     * Check if remote SPACMD can be added
     *
     * @return true or false
     */
    private boolean CanAddSPACMD() {
        // Same rule as canAddQT: at most one SPACMD remote.
        int i = 0;
        List<Entity> remotes = getDB().getAllRemotes();
        for (Entity remote : remotes) {
            if (remote.getSubType().equals("SPACMD")) i++;
        }
        return i == 0;
    }

    /**
     * Check if remote IS10 can be added
     *
     * @return true or false
     */
    private boolean canAddIS10() {
        int i = 0;
        List<Entity> remotes = getDB().getAllRemotes();
        for (Entity remote : remotes) {
            if (remote.getSubType().equals("IS10")) i++;
        }
        // IS10 allows up to three. Two stored gives 2 < 3, so true; three stored gives false.
        return i < 3;
    }

    /**
     * Set up toolbar
     */
    private void setupToolbar() {
        Toolbar myToolbar = findViewById(R.id.tool_bar);
        myToolbar.setTitle(getString(R.string.remote_configuration));
        myToolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(myToolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    /**
     * Create the remote when save is selected
     *
     * @param item toolbar menu item
     * @return true or false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                // Saving consumes the menu event. Other items go to the parent handling.
                createRemote();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void createRemote() {
        // Same guard as initType, kept in case save is reached with no allowed type.
        if (types.size() == 0) {
            try {
                Toast.makeText(this, "You cannot add any more remotes", Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
            return;
        }

        // The subtype comes from the spinner, not from the IS10 placeholder set in init.
        remote.setSubType(currentType);

        // Before sending data to the controller, update the DB to show remote is saved.
        getDB().saveEntities(Collections.singletonList(remote));

        String requestMessage;
        // The same ID goes into the JSON messageID and into the EXTRA_MESSAGE_ID extra.
        String requestID = UUID.randomUUID().toString();
        JSONObject commandJson = new JSONObject();
        JSONArray arguments = new JSONArray();
        JSONArray jArray = new JSONArray();
        JSONObject params = new JSONObject();
        JSONObject obj = new JSONObject();
        // The built message is
        // {"command":"SETCOMMAND","method":"CREATEREMOTE","arguments":[{"objtyp":currentType,"params":{}}],"messageID":requestID}.
        // objtyp carries the subtype, for example "QT", not the REMOTE type.
        try {
            obj.put("objtyp", currentType);
            obj.put("params", params);

            arguments.put(obj);

            commandJson.put("command", "SETCOMMAND");
            commandJson.put("method", "CREATEREMOTE");
            commandJson.put("arguments", arguments);
            commandJson.put("messageID", requestID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent service = new Intent(this, BackgroundService.class);
        service.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        service.putExtra("EXTRA_OWN_MESSAGE", true);
        service.putExtra("EXTRA_MESSAGE_ID", requestID);

        // Serializes the command through the New Relic instrumentation helper before it goes into
        // the intent as a string.
        if (commandJson instanceof JSONObject) {
            requestMessage = JSONObjectInstrumentation.toString(commandJson);
        } else {
            requestMessage = commandJson.toString();
        }
        service.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestMessage);
        try {
            // A failed start is only logged. The toast and finish below still run.
            startService(service);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        try {
            NextGenToast.makeText(getApplicationContext(), "Sending data. Please wait for list to update.", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
        // Closes the screen whether or not the request could be sent.
        finish();
    }
}
