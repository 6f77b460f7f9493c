/*
 * Binds each remote in a settings list to one row of controls and turns every edit into a command
 * sent to the service. The constructor loads bodies, pumps and circuits from the database once,
 * and each row's spinners use those lists. bind fills a row's name, enable checkbox, body, pump
 * and address spinners and ten shortcut spinners, and a ButtonHandler holds that row's chosen
 * circuits. Every listener changes the remote entity and calls startSaveTask. The handler and
 * saveRunnable fields are shared by all rows, so the binder keeps one pending save at a time,
 * which SaveRunnable sends through updateRemote after a delay.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements EntityAdapterBinder: createHolder builds a RemoteHolder for a row view, bind wires it
 * to one remote, and getLayoutResId names the row layout.
 */
public class RemotesAdapterBinder implements EntityAdapterBinder
{
    /**
     * Circuits for the shortcut spinners, with a placeholder at index 0. setCircuit finds a
     * spinner position with indexOf on this list, so each spinner's adapter must keep this list's
     * order.
     */
    private List<Entity> allCircuits = new ArrayList<>();

    private final NextGenDB.DatabaseProvider provider;
    /**
     * Shared by every row's body spinner; bind matches a remote's BODY against each body's object
     * name.
     */
    private final List<Entity> bodies;
    /**
     * The database's list is changed in place by the constructor, which puts a placeholder at
     * index 0 ahead of the real pumps.
     */
    private final List<Entity> pumps;
    /**
     * Also the default for a missing PUMP param, so such a remote is matched against pumps whose
     * object name is this text.
     */
    private final String pumpUnassigned = "Unassigned";

    /**
     * Replaced on each startSaveTask call; new Handler() binds to the looper of the thread that
     * calls it, here the one that runs the listeners.
     */
    private Handler handler;
    /**
     * At most one save is pending for the whole binder, not one per row; run() sets this back to
     * null.
     */
    private Runnable saveRunnable;
    private final Context context;
    /**
     * Used only to delete a remote once the user confirms.
     */
    private final RemotesConfigurationFragment remotesConfigurationFragment;

    /**
     * Bound rows see these lists as loaded here; rows bound later are not refreshed from the
     * database.
     */
    public RemotesAdapterBinder(Context context, NextGenDB.DatabaseProvider provider, RemotesConfigurationFragment remotesConfigurationFragment)
    {
        this.context = context;
        this.provider = provider;
        this.remotesConfigurationFragment = remotesConfigurationFragment;

        bodies = provider.getDB().getAllBodies();
        pumps = provider.getDB().getAllPumps();
        // Inserted before any adapter is built, so the pump spinner offers the placeholder first.
        pumps.add(0, new Entity("00000", "REMOTE", pumpUnassigned, pumpUnassigned));

        allCircuits = provider.getDB().getAllCircuitsForBodies();
        // The placeholder comes first, so position 0 of each shortcut spinner is the placeholder,
        // not a circuit.
        allCircuits.add(0, new Entity("00000", "", "", "Select a circuit"));
    }

    /**
     * Holds one row's shortcut choices: entities[i] is the circuit for the button whose LISTORD is
     * i + 1, and null means no choice yet.
     */
    @SuppressWarnings("SameParameterValue")
    private class ButtonHandler
    {
        /**
         * The constructor reads spinners 0 to SIZE - 1, so the list passed in must hold at least
         * ten spinners or get() throws.
         */
        private static final int SIZE = 10;
        private final Entity[] entities = new Entity[SIZE];
        private final List<AppCompatSpinner> spinners;
        private final ArrayAdapter[] adapters = new ArrayAdapter[SIZE];
        /**
         * The same remote entity the row's other listeners change, so every save from this row
         * carries all edits so far.
         */
        private final Entity remote;
        /**
         * The remote's BUTTONS list, also read by updateRemote, which writes each chosen circuit
         * back into it.
         */
        private final ArrayList<HashMap<String, Object>> buttons;

        ButtonHandler(List<AppCompatSpinner> spinners, Entity remote, ArrayList<HashMap<String, Object>> buttons)
        {
            this.spinners = spinners;
            this.remote = remote;
            this.buttons = buttons;

            // Every spinner gets an adapter and a listener, the hidden shortcuts 5 to 10 included.
            for (int index = 0; index < SIZE; index++)
            {
                final int pos = index;
                final AppCompatSpinner spinner = spinners.get(index);
                // Each adapter gets its own copy of allCircuits in the same order, so a position
                // means the same circuit in every spinner and in allCircuits.
                final ArrayAdapter adapter = adapters[index] = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(allCircuits));

                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The adapter built for this slot turns the position into the circuit
                        // entity.
                        Entity entity = (Entity) adapters[pos].getItem(position);

                        // Skips a selection that matches what is stored, such as the callback
                        // after setCircuit has stored the entity and moved the spinner. With
                        // nothing stored yet, any position is taken, the placeholder included.
                        if (entities[pos] != null && entities[pos].equals(entity))
                        {
                            return;
                        }

                        entities[pos] = entity;

                        // Queues a save and then sends it at once through onDetachAction, so a
                        // shortcut change does not wait out the delay.
                        startSaveTask(remote, entities, buttons);
                        onDetachAction();
                    }
                });
            }
        }

        /**
         * position is the button's LISTORD minus one; anything outside 0 to 9 throws. A null
         * entity leaves the slot and its spinner unchanged.
         */
        void setCircuit(int position, Entity entity)
        {
            if (entity == null)
            {
                return;
            }

            // Stored before the spinner moves, so the listener's equality check treats the
            // resulting callback as no change and no save starts.
            entities[position] = entity;
            spinners.get(position).setSelection(allCircuits.indexOf(entity));
        }

        /**
         * Returns the live array, not a copy; a SaveRunnable reads it when it runs, so later
         * shortcut choices are included.
         */
        public Entity[] getEntities()
        {
            return entities;
        }

        public Entity getRemote()
        {
            return remote;
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener)
    {
        return new RemoteHolder(itemView, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder_1, Entity remote)
    {
        final RemoteHolder holder = (RemoteHolder) holder_1;
        final Entity[] currentBody = new Entity[1];
        final Entity[] currentPump = new Entity[1];
        final String[] currentAddress = new String[1];

        holder.bind(remote);

        ((Activity)context).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A recycled holder still carries the previous row's watcher; without this, setText would
        // rename the earlier remote and save it.
        holder.name.removeTextChangedListener(holder.nameWatcher);
        holder.name.setText(remote.getName());
        holder.type.setText(String.format("Type: %s", remote.getParamString("SUBTYP")));
        final String[] subTypes = new String[1];  // must use array to enable inner class access
        subTypes[0] = remote.getSubType();

         // Cleared before setChecked for the same reason as the name watcher. ENABLE defaults to
         // "OFF", and only "ON" checks the box.
         holder.activeCheckbox.setOnCheckedChangeListener(null);
         holder.activeCheckbox.setChecked(remote.getParamString("ENABLE", "OFF").equals("ON"));

        // Position i in this list is the spinner for LISTORD i + 1, which is how ButtonHandler
        // indexes its arrays.
        ArrayList<AppCompatSpinner> shortcutSpinners = new ArrayList<>();

        shortcutSpinners.add(holder.shortcut1);
        shortcutSpinners.add(holder.shortcut2);
        shortcutSpinners.add(holder.shortcut3);
        shortcutSpinners.add(holder.shortcut4);
        shortcutSpinners.add(holder.shortcut5);
        shortcutSpinners.add(holder.shortcut6);
        shortcutSpinners.add(holder.shortcut7);
        shortcutSpinners.add(holder.shortcut8);
        shortcutSpinners.add(holder.shortcut9);
        shortcutSpinners.add(holder.shortcut10);

        // Each element is a map with "objnam" and "params", and params holds at least LISTORD and
        // CIRCUIT as strings.
        @SuppressWarnings("unchecked")
        final ArrayList<HashMap<String, Object>>[] buttons = new ArrayList[]{(ArrayList<HashMap<String, Object>>) remote.getParam("BUTTONS")}; // must use array to enable inner class access

        // A remote without buttons gets an empty list: it is bound and saved like any other, with
        // no shortcut circuits to select.
        if (buttons[0] == null)
        {
            buttons[0] = new ArrayList<>();
        }

        final ButtonHandler buttonHandler = new ButtonHandler(shortcutSpinners, remote, buttons[0]);

        // Select the stored circuit for each shortcut button
        for (Iterator<HashMap<String, Object>> iter = buttons[0].iterator(); iter.hasNext(); )
        {
            HashMap<String, Object> button = iter.next();
            HashMap<String, String> keys = (HashMap<String, String>) button.get("params");

            String circuitId = keys.get("CIRCUIT");
            // LISTORD is 1-based: "3" gives index 2, shortcut3. A missing or non-numeric LISTORD
            // makes parseInt throw.
            int index = Integer.parseInt(keys.get("LISTORD")) - 1;

            // Looks the stored circuit id up in the database and shows it in that button's
            // spinner.
            buttonHandler.setCircuit(index, provider.getDB().getEntity(circuitId));
        }

        final ArrayAdapter bodyAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, bodies);

        holder.bodySpinner.setAdapter(bodyAdapter);

        // Compared with each body's object name. No match leaves currentBody null, so the first
        // body callback counts as a change and is saved; with several matches the last one wins.
        String bodyName = remote.getParamString("BODY", "");

        for (Entity body: bodies)
        {
            if (body.getObjectName().equals(bodyName))
            {
                currentBody[0] = body;
                holder.bodySpinner.setSelection(bodies.indexOf(body));
            }
        }

        // IS10 and SPACMD remotes show their body but can't change it, and the spinner is faded to
        // show that.
        if (remote.getSubType().equals("IS10") || remote.getSubType().equals("SPACMD"))
        {
            holder.bodySpinner.setEnabled(false);
            holder.bodySpinner.setAlpha(0.5f);
        }
        else
        {
            holder.bodySpinner.setEnabled(true);
            holder.bodySpinner.setAlpha(1.0f);
        }

        final ArrayAdapter pumpAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, pumps);

        holder.pumpSpinner.setAdapter(pumpAdapter);

        // Matched in the same way as the body; with no PUMP param the Unassigned text is looked
        // for.
        String pumpName = remote.getParamString("PUMP", pumpUnassigned);

        for (Entity pump: pumps)
        {
            if (pump.getObjectName().equals(pumpName))
            {
                currentPump[0] = pump;
                holder.pumpSpinner.setSelection(pumps.indexOf(pump));
            }
        }

        // Address choices are compared as strings with the remote's COMUART value.
        List<String> addressList = Arrays.asList("1", "2", "3", "4");

        final ArrayAdapter addressAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, addressList);

        holder.addressSpinner.setAdapter(addressAdapter);

        // Raw COMUART value, possibly null or outside 1 to 4; the address listener compares its
        // selections with it.
        currentAddress[0] = remote.getParamString("COMUART");

        holder.addressSpinner.setSelection(addressList.indexOf(remote.getParamString("COMUART")));

        if (subTypes[0].equals("IS10"))
        {
        }
        else if (subTypes[0].equals("SPACMD"))
        {
        }

        // Only shortcuts 1 to 4 are shown. Slots 5 to 10 keep their adapters and listeners, and
        // any circuits stored in them are still sent.
        holder.shortcut5.setVisibility(View.GONE);
        holder.shortcut6.setVisibility(View.GONE);
        holder.shortcut7.setVisibility(View.GONE);
        holder.shortcut8.setVisibility(View.GONE);
        holder.shortcut9.setVisibility(View.GONE);
        holder.shortcut10.setVisibility(View.GONE);

        holder.shortcut5_label.setVisibility(View.GONE);
        holder.shortcut6_label.setVisibility(View.GONE);
        holder.shortcut7_label.setVisibility(View.GONE);
        holder.shortcut8_label.setVisibility(View.GONE);
        holder.shortcut9_label.setVisibility(View.GONE);
        holder.shortcut10_label.setVisibility(View.GONE);

        // The address row is hidden for every subtype, while updateRemote still sends COMUART for
        // SPACMD and IS10.
        holder.comuart_container.setVisibility(View.GONE);
        holder.body_container.setVisibility(View.VISIBLE);
        holder.pump_control_container.setVisibility(View.VISIBLE);

        // Kept on the holder so the next bind of this holder can remove it before calling setText.
        holder.name.addTextChangedListener(holder.nameWatcher = new TextWatcher()
        {
            public void afterTextChanged(android.text.Editable editable) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Text equal to the remote's current name, such as a setText() of the same name,
                // does not trigger a save.
                if (s.toString().equals(buttonHandler.getRemote().getName()))
                {
                    return;
                }

                // Renames the shared entity at once; the save reads the name when it runs, so only
                // the latest text is sent.
                buttonHandler.getRemote().setName(s.toString());

                startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
            }
        });

        holder.activeCheckbox.setOnCheckedChangeListener((compoundButton, b) ->
        {
            // The enable state is kept as "ON" or "OFF", the same text bind reads back.
            buttonHandler.getRemote().setParam("ENABLE", b ? "ON" : "OFF");

            startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
        });

        holder.bodySpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Callbacks that report the current body, such as the first one after binding,
                // stop at the check below.
                Entity body = currentBody[0];

                if (body != null && body.equals(bodies.get(position)))
                {
                    return;
                }

                currentBody[0] = bodies.get(position);

                bodyAdapter.notifyDataSetChanged();

                // Moves the spinner to the stored body's position so what is shown matches
                // currentBody.
                holder.bodySpinner.setSelection(bodies.indexOf(currentBody[0]));

                // The remote keeps the body's object name, the same key bind matches on.
                buttonHandler.getRemote().setParam("BODY", currentBody[0].getObjectName());

                startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
            }
        });

        holder.pumpSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Works like the body listener, keyed on the pump's object name.
                Entity pump = currentPump[0];

                if (pump != null && pump.equals(pumps.get(position)))
                {
                    return;
                }

                currentPump[0] = pumps.get(position);

                pumpAdapter.notifyDataSetChanged();

                holder.pumpSpinner.setSelection(pumps.indexOf(currentPump[0]));

                // Choosing the placeholder stores its object name as PUMP.
                buttonHandler.getRemote().setParam("PUMP", currentPump[0].getObjectName());

                startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
            }
        });

        holder.addressSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Works like the body listener, but the values are the plain strings "1" to "4".
                String address = currentAddress[0];

                if (address != null && address.equals(addressList.get(position)))
                {
                    return;
                }

                currentAddress[0] = addressList.get(position);

                addressAdapter.notifyDataSetChanged();

                holder.addressSpinner.setSelection(addressList.indexOf(currentAddress[0]));

                buttonHandler.getRemote().setParam("COMUART", currentAddress[0]);

                startSaveTask(buttonHandler.getRemote(), buttonHandler.getEntities(), buttons[0]);
            }
        });

        // IS4 remotes have no delete button; every other subtype does.
        if (remote.getSubType().equals("IS4"))
        {
            holder.deleteButton.setVisibility(View.GONE);
        }
        else
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Yes passes this row's remote to the fragment's deleteEntity, and No only closes
                // the dialog.
                new AlertDialog.Builder((Activity) context)
                    .setTitle(R.string.remote_remove)
                    .setMessage(R.string.remote_remove_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> remotesConfigurationFragment.deleteEntity(remote))
                    .setNegativeButton("No", null)
                    .show();
            }
        });
    }

    /**
     * Start a background task that waits for a time period before performing a save.  This allows typing without
     * constantly writing to the local database.  A save time will result in a call to the server.
     */
    private void startSaveTask(Entity remote, Entity[] entities, ArrayList<HashMap<String, Object>> buttons)
    {
        // The binder keeps one pending save for every row. A newer change to the same remote
        // cancels the older task before it runs; one to another remote sends the older task at
        // once. For example, five keystrokes within 3 s give a single save built from the last
        // call's arguments.
        if (handler != null && saveRunnable != null)
        {
            // The check compares references, so two distinct Entity objects for one remote count
            // as different remotes. run() clears saveRunnable before the new task is stored.
            handler.removeCallbacks(saveRunnable);
            if (((SaveRunnable) saveRunnable).remote != remote)
            {
                saveRunnable.run();
            }
        }

        // The old handler is dropped, so only the task just posted can still be cancelled.
        handler = new Handler();

        saveRunnable = new SaveRunnable(remote, entities, buttons);

        // The delay is 3 seconds, counted again from each call.
        handler.postDelayed(saveRunnable, 3000L);
    }

    /**
     * If a save task is pending, cancel that task and immediately save the changes.
     */
    public void onDetachAction()
    {
        // The save runs synchronously on the calling thread. saveRunnable is cleared when it
        // runs, so a second call sends nothing more.
        if (handler != null && saveRunnable != null)
        {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    /**
     * Holds references, not copies: changes to the remote, array or list made before it runs go
     * into the save.
     */
    private class SaveRunnable implements Runnable
    {
        Entity remote;
        Entity[] entities;
        ArrayList<HashMap<String, Object>> buttons;

        SaveRunnable(Entity remote, Entity[] entities, ArrayList<HashMap<String, Object>> buttons)
        {
            this.remote = remote;
            this.entities = entities;
            this.buttons = buttons;
        }

        @Override
        public void run()
        {
            // Cleared first, so a later startSaveTask or onDetachAction call finds nothing pending
            // and doesn't send this save twice.
            saveRunnable = null;
            updateRemote(remote, entities, buttons);
        }
    }

    @SuppressWarnings("unchecked")
    private void updateRemote(Entity remote, Entity[] entities, ArrayList<HashMap<String, Object>> buttons)
    {
        // The same ID goes into the JSON and into the EXTRA_MESSAGE_ID extra.
        final String messageID = UUID.randomUUID().toString();

        JSONObject message = new JSONObject();
        JSONArray arguments = new JSONArray();
        JSONArray shortcuts = new JSONArray();
        JSONObject object = new JSONObject();
        JSONObject params = new JSONObject();

        try
        {
            // buttons is never null here (bind gives a remote without buttons an empty list).
            // Only JSONException is caught here.
            for (int index = 0, size = buttons.size(); index < size; index++)
            {
                HashMap<String, String> keyValues = (HashMap<String, String>) buttons.get(index).get("params");
                // Must be 1 to 10 to index entities; other values throw an exception the
                // JSONException catch does not handle.
                int listorder = Integer.parseInt(keyValues.get("LISTORD"));

                JSONObject value = new JSONObject();

                value.put("PARENT", remote.getObjectName());
                value.put("OBJNAM", buttons.get(index).get("objnam"));
                // Parsed and turned back into a string, so a stored "03" is sent as "3".
                value.put("LISTORD", "" + listorder);

                if (entities[listorder - 1] == null)
                {
                    value.put("CIRCUIT", "00000");
                }
                else
                {
                    value.put("CIRCUIT", entities[listorder - 1].getObjectName());
                }

                shortcuts.put(value);

                // Keeps the local button map in step with what was just sent, so the next bind of
                // this remote shows the same circuit.
                if (entities[listorder - 1] == null)
                {
                    keyValues.put("CIRCUIT", "00000");
                }
                else
                {
                    keyValues.put("CIRCUIT", entities[listorder - 1].getObjectName());
                }

                buttons.get(index).put("params", keyValues);
            }

            // With no buttons, nothing is written to the local database, but the command is still
            // sent.
            if (!buttons.isEmpty())
            {
                remote.setParam("BUTTONS", buttons);
                provider.getDB().saveEntities(Collections.singletonList(remote));
            }

            params.put("SNAME", remote.getName());
            params.put("SUBTYP", remote.getSubType());
            params.put("BODY", remote.getParamString("BODY"));
            params.put("PUMP", remote.getParamString("PUMP"));
            // COMUART goes only with SPACMD and IS10 remotes, the same two subtypes whose body
            // spinner is disabled.
            if (remote.getSubType().equals("SPACMD") || remote.getSubType().equals("IS10"))
            {
                params.put("COMUART", remote.getParamString("COMUART"));
            }
            params.put("ENABLE", remote.getParamString("ENABLE"));
            params.put("BUTTONS", shortcuts);

            object.put("objnam", remote.getObjectName());
            object.put("params", params);

            arguments.put(object);

            // The command name, method and arguments array are fixed; the arguments hold this
            // single remote's object.
            message.put("command", "SETCOMMAND");
            message.put("method", "EDITREMOTE");
            message.put("arguments", arguments);
            message.put("messageID", messageID);
        }
        catch (JSONException e)
        {
            // Only logs; the message, possibly half filled, is still sent below.
            e.printStackTrace();
        }

        final Intent intent = new Intent(context, BackgroundService.class);

        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("EXTRA_OWN_MESSAGE", true);
        intent.putExtra("EXTRA_MESSAGE_ID", messageID);
        // message is never null here, so the JSONObjectInstrumentation branch is always the one
        // taken.
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message instanceof JSONObject ? JSONObjectInstrumentation.toString(message) : message.toString());

        try
        {
            // A failure to start the service is only logged; nothing retries the save.
            context.startService(intent);
        }
        catch (Exception ex)
        {
            Timber.e(ex.toString());
        }
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.item_remote_view;
    }

    /**
     * Looks each view up once when the holder is made; bind rebinds them for whatever remote the
     * holder shows.
     */
    private static class RemoteHolder extends EntityConfigurationHolder
    {
        EditText name;
        /**
         * Set in bind and kept so the next bind of this holder can remove it.
         */
        TextWatcher nameWatcher;
        TextView type;
        CheckBox activeCheckbox;

        AppCompatSpinner bodySpinner;
        AppCompatSpinner pumpSpinner;
        AppCompatSpinner addressSpinner;

        AppCompatSpinner shortcut1;
        AppCompatSpinner shortcut2;
        AppCompatSpinner shortcut3;
        AppCompatSpinner shortcut4;
        AppCompatSpinner shortcut5;
        AppCompatSpinner shortcut6;
        AppCompatSpinner shortcut7;
        AppCompatSpinner shortcut8;
        AppCompatSpinner shortcut9;
        AppCompatSpinner shortcut10;

        View shortcut5_label;
        View shortcut6_label;
        View shortcut7_label;
        View shortcut8_label;
        View shortcut9_label;
        View shortcut10_label;

        View body_container;
        View pump_control_container;
        View comuart_container;

        Button deleteButton;

        RemoteHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener)
        {
            super(itemView, onItemClickListener);

            name = itemView.findViewById(R.id.name);
            // The keyboard shows a Done action for the name field.
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            type = itemView.findViewById(R.id.type_label);

            activeCheckbox = itemView.findViewById(R.id.active_checkbox);

            bodySpinner = itemView.findViewById(R.id.body_spinner);
            pumpSpinner = itemView.findViewById(R.id.pump_control_spinner);
            addressSpinner = itemView.findViewById(R.id.comuart_spinner);

            shortcut5 = itemView.findViewById(R.id.shortcut5);
            shortcut6 = itemView.findViewById(R.id.shortcut6);
            shortcut7 = itemView.findViewById(R.id.shortcut7);
            shortcut8 = itemView.findViewById(R.id.shortcut8);
            shortcut9 = itemView.findViewById(R.id.shortcut9);
            shortcut10 = itemView.findViewById(R.id.shortcut10);

            shortcut5_label = itemView.findViewById(R.id.shortcut5_label);
            shortcut6_label = itemView.findViewById(R.id.shortcut6_label);
            shortcut7_label = itemView.findViewById(R.id.shortcut7_label);
            shortcut8_label = itemView.findViewById(R.id.shortcut8_label);
            shortcut9_label = itemView.findViewById(R.id.shortcut9_label);
            shortcut10_label = itemView.findViewById(R.id.shortcut10_label);

            body_container = itemView.findViewById(R.id.body_container);
            pump_control_container = itemView.findViewById(R.id.pump_control_container);
            comuart_container = itemView.findViewById(R.id.comuart_container);

            shortcut1 = itemView.findViewById(R.id.shortcut1);
            shortcut2 = itemView.findViewById(R.id.shortcut2);
            shortcut3 = itemView.findViewById(R.id.shortcut3);
            shortcut4 = itemView.findViewById(R.id.shortcut4);

            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }
}
