/*
 * Drives one cover row of a settings list: an Enabled/Disabled spinner (STATUS), an Opened/Closed
 * spinner (NORMAL), a read-only body spinner and a nested list of the circuits the cover affects.
 * bind() reads the cover Entity and its circuits, and each edit changes that Entity or the circuit
 * list in memory. It then schedules a send through BackgroundService 3 seconds later, followed by
 * a request for fresh values. Cover saves and circuit saves each keep at most one pending Runnable
 * in shared fields, so a new edit replaces or flushes the pending one, and onDetachAction flushes
 * both. Circuits link to a cover through virtual entries whose PARENT names the cover and whose
 * CIRCUIT names the circuit.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.covers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.ObjectListRequestObject;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.CoverMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CoverDetailAdapterBinder implements EntityAdapterBinder {

    private final NextGenDB.DatabaseProvider provider;
    /**
     * The Activity serves as the layout inflater, toast context and service starter, and its
     * Application supplies the database used for bodies.
     */
    private final Activity context;
    /**
     * Reloaded on every bind() and read again by initBodySpinner, so it holds the bodies from the
     * most recent bind.
     */
    private List<Entity> bodyEntities;
    /**
     * Loaded once in the constructor and never refreshed; it is the pool that add and spinner
     * choices are drawn from.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    /**
     * A snapshot taken once, used by getCoverCircuits. getHCircuitEntity instead queries the
     * database on each call.
     */
    private List<Entity> allVirtualCoverCircuits = new ArrayList<>();
    private final String coverStateNormallyOpen = "Opened";
    private final String coverStateNormallyClose = "Closed";
    /**
     * The listeners compare positions in this list: "Closed" maps to NORMAL "ON" and "Opened" to
     * "OFF".
     */
    private final ArrayList<String> coverStateItems = new ArrayList<String>(
            Arrays.asList(coverStateNormallyOpen, coverStateNormallyClose));

    private final String coverEnabled = "Enabled";
    private final String coverDisabled = "Disabled";
    /**
     * "Enabled" maps to STATUS "ON", and "Disabled" to "OFF".
     */
    private final ArrayList<String> coverEnabledItems = new ArrayList<String>(
            Arrays.asList(coverEnabled, coverDisabled));


    /**
     * Each handler/runnable pair holds the one pending save of its kind. A runnable sets its field
     * back to null when it runs, so a null runnable means nothing is pending.
     */
    private Handler handlerCover;
    private Runnable saveCoverRunnable;
    private Handler handlerCircuits;
    private Runnable saveCircuitsRunnable;
    private ArrayList<String> bodyNames;

    /**
     * provider must be assigned before getAvailableCircuitsForAllCovers runs, because that call
     * reads provider.getDB().
     */
    public CoverDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context) {
        this.provider = provider;
        this.context = context;
        allCircuits = this.getAvailableCircuitsForAllCovers();
        allVirtualCoverCircuits = provider.getDB().getAllVirtualCoverCircuitsObjectTypeChild();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, @NonNull View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new CoverHolder(view, onItemClickListener);
    }

    private NextGenDB getDB() {
        NextGenApplication app = (NextGenApplication) context.getApplication();
        return app.getDB();
    }

    @Override
    public void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull final Entity cover) {
        CoverHolder coverHolder = (CoverHolder) holder;
        List<Entity> currentCircuits = getCoverCircuits(cover);
        coverHolder.bind(cover);
        // Numbered by the row's place, so a rebind (a reload) keeps the label.
        if (coverHolder.nameWatcher != null) {
            // Detaching the previous watcher before setText stops it from writing "Cover N" into
            // the cover this holder showed before. It also keeps watchers from piling up on a
            // reused holder.
            coverHolder.name.removeTextChangedListener(coverHolder.nameWatcher);
        }
        coverHolder.name.setText("Cover " + (holder.getLayoutPosition() + 1));
        coverHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                cover.setName(editable.toString().trim());
                cover.setParam("SNAME", editable.toString().trim());
            }

        };
        // Attached only after setText, so the label written by bind never reaches the cover. Later
        // text changes write the trimmed text to both the name and SNAME.
        coverHolder.name.addTextChangedListener(coverHolder.nameWatcher);

        coverHolder.name.setOnFocusChangeListener((view, hasFocus) -> {
            // Leaving the field schedules a save of the whole cover through the 3-second debounce.
            if (!hasFocus) {
                startSaveCoverTask(cover);
            }
        });

        // Bodies are re-read on every bind. Both spinners are set up only for a body whose object
        // name equals the cover's BODY param; if none matches, neither is set up in this call.
        bodyEntities = getDB().getAllBodies();
        for (Entity bodyEntity : bodyEntities) {
            if (bodyEntity.getObjectName().equals(cover.getParamString("BODY"))) {
                initBodySpinner(coverHolder, bodyEntity, cover);
                initCoverStateSpinner(coverHolder, bodyEntity, cover);
            }
        }

        initCoverEnabledSpinner(coverHolder, cover);

        // The adapter keeps currentCircuits by reference, so the add button below and each row's
        // delete or selection change the list it shows.
        CircuitsAdapter circuitsAdapter = new CircuitsAdapter(cover, currentCircuits);
        coverHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        coverHolder.circuitsRecyclerView.setAdapter(circuitsAdapter);

        // Adds the first circuit not yet in this cover's list. Example: allCircuits [A, B, C] and
        // current [A] give [B, C], so B is appended now and its create message goes out after the
        // delay.
        coverHolder.addCoverCircuit.setOnClickListener(view -> {
            List<Entity> circuitEntities = getAvailableCircuitsForCurrentCover(cover, circuitsAdapter.getCurrentCircuits());
            // An empty list comes back both at the 10-circuit limit and when every circuit is
            // already used. At the limit the helper has already shown its own toast before this
            // one.
            if (circuitEntities.isEmpty()) {
                try {
                    NextGenToast.makeText(context, "Cannot add more circuits", Toast.LENGTH_SHORT).show();
                } catch (Exception e) { }
                return;
            }
            Entity newVirtualCircuit = circuitEntities.get(0);
            circuitsAdapter.getCurrentCircuits().add(newVirtualCircuit);
            circuitsAdapter.notifyDataSetChanged();
            startAddCircuitsTask(cover, newVirtualCircuit.getObjectName());
        });
    }

    /**
     * Works from the constructor's snapshot of virtual entries, in their stored order. It keeps
     * the entries whose PARENT equals this cover's object name and skips any CIRCUIT id not found
     * among the circuits for covers.
     */
    private List<Entity> getCoverCircuits(Entity cover) {
        List<Entity> currentCircuits = new ArrayList<>();
        String circuitId;
        for (Entity vCoverCircuit : allVirtualCoverCircuits) {
            String vCoverParentId = vCoverCircuit.getParamString("PARENT", "");
            if (vCoverParentId.equals(cover.getObjectName())) {
                circuitId = vCoverCircuit.getParamString("CIRCUIT");
                Entity circuit = getCircuitEntityFromName(circuitId);
                if (circuit != null) {
                    currentCircuits.add(circuit);
                }
            }
        }
        return currentCircuits;
    }

    /**
     * Queries the database on each call and returns a new ArrayList, so callers may change it
     * freely.
     */
    private List<Entity> getAvailableCircuitsForAllCovers() {
        ArrayList<Entity> circuitEntities = new ArrayList<>();
        circuitEntities.addAll(provider.getDB().getAllCircuitsForCovers());
        return circuitEntities;
    }

    private List<Entity> getAvailableCircuitsForCurrentCoverExceptCurrentCircuit(Entity currentCircuit, List<Entity> circuitEntities) {
        ArrayList<Entity> list = new ArrayList<>();
        // A limit of 10 when adding (no current circuit): with 10 or more entries this shows a
        // toast and returns an empty list.
        if (currentCircuit == null && circuitEntities.size() > 9) {
            Toast.makeText(context, "Cannot add any more circuits (max 10)", Toast.LENGTH_SHORT).show();
            return list;
        }
        // Circuits already used by other rows stay in the list, so a row's spinner offers every
        // circuit for covers.
        list.addAll(allCircuits);
        if (currentCircuit != null) {
            // Moving the row's circuit to index 0 lets CircuitHolder.bind select it with
            // setSelection(0). Example: allCircuits [A, B, C] with current B gives [B, A, C]. If B
            // is not in allCircuits, nothing is removed and B is still put first.
            list.remove(currentCircuit);
            list.add(0, currentCircuit);
        }
        return list;
    }

    private List<Entity> getAvailableCircuitsForCurrentCover(Entity cover, List<Entity> circuitEntities) {
        ArrayList<Entity> list = new ArrayList<>();
        // Both the limit and the exclusion below use the passed list, so adds made in this
        // session are counted.
        if (circuitEntities.size() > 9) {
            Toast.makeText(context, "Cannot add any more circuits (max 10)", Toast.LENGTH_SHORT).show();
            return list;
        }
        list.addAll(allCircuits);
        // removeAll drops every entry equal, by Entity.equals, to one in the passed list. Example:
        // [A, B, C] minus [A, C] leaves [B].
        list.removeAll(circuitEntities);
        return list;
    }

    /**
     * Matches on PARENT and CIRCUIT in the virtual entries stored now, so entries added or changed
     * in this session are found. Returns an empty string when none matches, and callers send that
     * on unchanged.
     */
    private String getHCircuitEntity(Entity cover, Entity circuit) {
        for (Entity vCoverCircuit : provider.getDB().getAllVirtualCoverCircuitsObjectTypeChild()) {
            String circuitId = vCoverCircuit.getParamString("CIRCUIT", "");
            if (circuitId.equals(circuit.getObjectName()) && vCoverCircuit.getParamString("PARENT", "").equals(cover.getObjectName())) {
                return vCoverCircuit.getObjectName();
            }
        }
        return "";
    }

    /**
     * Each call runs a fresh database query through getAvailableCircuitsForAllCovers, and the
     * first entry whose object name matches is returned. A miss returns null, and getCoverCircuits
     * skips it.
     */
    private Entity getCircuitEntityFromName(String circuitId) {
        for (Entity circuit : getAvailableCircuitsForAllCovers()) {
            if (circuit.getObjectName().equals(circuitId)) {
                return circuit;
            }
        }
        return null;
    }

    private void initBodySpinner(final CoverHolder coverHolder, final Entity body, final Entity cover) {
        bodyNames = new ArrayList<>();
        for (Entity bodyEntity : bodyEntities) {
            bodyNames.add(bodyEntity.getName());
        }

        coverHolder.bodySpinner.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, bodyNames));

        String currentBodyNameForCover = body.getName();
        // indexOf returns the first entry with that display name. The spinner is disabled in
        // CoverHolder, so it only shows the body.
        coverHolder.bodySpinner.setSelection(bodyNames.indexOf(currentBodyNameForCover));
    }

    private void initCoverEnabledSpinner(final CoverHolder coverHolder, final Entity cover) {
        coverHolder.coverEnabledSpinner.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, coverEnabledItems));
        Object status = cover.getParam("STATUS");
        // Only the exact value "ON" selects Enabled; any other stored value selects Disabled.
        if (status.equals("ON")) {
            coverHolder.coverEnabledSpinner.setSelection(coverEnabledItems.indexOf(coverEnabled));
        } else {
            coverHolder.coverEnabledSpinner.setSelection(coverEnabledItems.indexOf(coverDisabled));
        }

        coverHolder.coverEnabledSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinners also call this for the selection set during bind. The guard below
                // returns when the position matches the stored STATUS, so a rebind schedules no
                // save. Example: STATUS "ON" at position 0 maps to "ON", which is equal, so
                // nothing is saved.
                String previousStatus = cover.getParam("STATUS").toString();
                String currentStatus = coverEnabledItems.indexOf(coverEnabled) == i ? "ON" : "OFF";
                if (currentStatus.equals(previousStatus)) {
                    return;
                }
                if (coverEnabledItems.indexOf(coverEnabled) == i) {
                    cover.setParam("STATUS", "ON");
                } else {
                    cover.setParam("STATUS", "OFF");
                }
                startSaveCoverTask(cover);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initCoverStateSpinner(final CoverHolder coverHolder, final Entity body, final Entity cover) {
        coverHolder.coverStateSpinner.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, coverStateItems));
        Object normal = cover.getParam("NORMAL");
        // NORMAL "ON" selects "Closed" (position 1); any other value selects "Opened" (position
        // 0).
        if (normal.equals("ON")) {
            coverHolder.coverStateSpinner.setSelection(coverStateItems.indexOf(coverStateNormallyClose));
        } else {
            coverHolder.coverStateSpinner.setSelection(coverStateItems.indexOf(coverStateNormallyOpen));
        }

        coverHolder.coverStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same guard as the enabled spinner: the selection from bind matches NORMAL and
                // returns before any save.
                String previousStatus = cover.getParam("NORMAL").toString();
                String currentStatus = coverStateItems.indexOf(coverStateNormallyClose) == i ?
                        "ON" : "OFF";
                if (currentStatus.equals(previousStatus)) {
                    return;
                }
                if (coverStateItems.indexOf(coverStateNormallyClose) == i) {
                    cover.setParam("NORMAL", "ON");
                } else {
                    cover.setParam("NORMAL", "OFF");
                }
                startSaveCoverTask(cover);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Debounce: only one cover save is pending at a time. A later call within 3 seconds replaces
     * the earlier one and restarts the delay; a pending save for a different cover is sent first.
     */
    private void startSaveCoverTask(Entity cover) {
        if (handlerCover != null && saveCoverRunnable != null) {
            handlerCover.removeCallbacks(saveCoverRunnable);
            // The cast holds because only SaveCoverRunnable is ever stored here. The covers are
            // compared by reference, and a pending save for another cover is sent at once on the
            // calling thread rather than dropped.
            if (((SaveCoverRunnable) saveCoverRunnable).cover != cover) {
                saveCoverRunnable.run();
            }
        }
        // The no-argument Handler posts to the calling thread's Looper, here the UI thread from
        // which the listeners call.
        handlerCover = new Handler();
        saveCoverRunnable = new SaveCoverRunnable(cover);
        handlerCover.postDelayed(saveCoverRunnable, 3000);
    }

    private void updateCover(Entity cover) {
        //save changes to database
        provider.getDB().saveEntities(Collections.singletonList(cover));
        // The outgoing command carries only the object name, type and name passed to the
        // constructor, plus NORMAL and STATUS as params.
        Entity changedCover = new Entity(cover.getObjectName(), "EXTINSTR", "COVER", cover.getName());
        changedCover.setParam("NORMAL", cover.getParam("NORMAL"));
        changedCover.setParam("STATUS", cover.getParam("STATUS"));
        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(changedCover);
        Intent onIntent = new Intent(context, BackgroundService.class);
        onIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        onIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);

        try {
            context.startService(onIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void requestParamList() {
        // SaveCoverRunnable calls this right after updateCover, so the new values are read back
        // after each cover save.
        ObjectListMessage<RequestObject> commandMessage = CoverMapper.createGetParamMessage();

        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", commandMessage);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Shares handlerCircuits and saveCircuitsRunnable with startAddCircuitsTask. An add, edit or
     * delete within 3 seconds of another sends the one still pending at once.
     */
    private void startSaveCircuitsTask(String hCircuitName, String circuitName) {
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            // Unlike cover saves, the pending circuit edit, delete or add is sent at once
            // whichever circuit or cover it concerns.
            saveCircuitsRunnable.run();
        }
        handlerCircuits = new Handler();
        saveCircuitsRunnable = new SaveCircuitsRunnable(hCircuitName, circuitName);
        handlerCircuits.postDelayed(saveCircuitsRunnable, 3000);
    }

    private void updateCircuit(String hCircuitName, String circuitName) {
        // Only CIRCUIT is set on the virtual entry named hCircuitName. A delete passes "00000"
        // here, and nothing is written to the local database.
        Entity newCircuit = new Entity(hCircuitName);
        newCircuit.setObjectName(hCircuitName);
        newCircuit.setParam("CIRCUIT", circuitName);
        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(newCircuit);
        Intent onIntent = new Intent(context, BackgroundService.class);
        onIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        onIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);

        try {
            context.startService(onIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void requestCoverCircuitsList() {
        // Sent after each circuit edit, delete or add, so the stored virtual entries are read back
        // again.
        ObjectListMessage<RequestObject> commandMessage = CoverMapper.createGetCoverCircuitsMessage();

        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", commandMessage);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void startAddCircuitsTask(Entity cover, String circuitName) {
        // Shares the circuit handler fields with startSaveCircuitsTask. Example: tapping add for B
        // and then for C sends B's create at once, and C's three seconds later.
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
        handlerCircuits = new Handler();
        saveCircuitsRunnable = new AddCircuitsRunnable(cover, circuitName);
        handlerCircuits.postDelayed(saveCircuitsRunnable, 3000);
    }

    private void addCircuit(Entity cover, String circuitName) {
        // Builds a SETCOMMAND / CREATEOBJECTAFFECT message whose argument names the cover and
        // holds a single CIRCUIT param. Nothing here stores the new virtual entry, so
        // getHCircuitEntity finds it only once the stored entries include it.
        ArgumentsMessage<ObjectListRequestObject<Map<String, String>>> createMessage = new ArgumentsMessage<>();
        ObjectListRequestObject<Map<String, String>> arguments = new ObjectListRequestObject<>();
        arguments.setObjectName(cover.getObjectName());
        Map<String, String> params = new HashMap<>();
        params.put("CIRCUIT", circuitName);
        arguments.addObject(params);
        createMessage.setCommand("SETCOMMAND");
        createMessage.setMethod("CREATEOBJECTAFFECT");
        createMessage.setArgument(arguments);
        Intent onIntent = new Intent(context, BackgroundService.class);
        onIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        onIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", createMessage);

        try {
            context.startService(onIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.item_cover_detail_view;
    }

    /**
     * Sends both pending saves at once. Each runnable clears its own field when it runs, so a
     * second call, or a call with nothing pending, does nothing.
     */
    public void onDetachAction() {
        if (handlerCover != null && saveCoverRunnable != null) {
            handlerCover.removeCallbacks(saveCoverRunnable);
            saveCoverRunnable.run();
        }
        if (handlerCircuits != null && saveCircuitsRunnable != null) {
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
    }

    /**
     * The name field and body spinner are disabled, and the body spinner is dimmed. nameWatcher is
     * kept so the next bind can detach it.
     */
    private static class CoverHolder extends EntityConfigurationHolder {
        EditText name;
        AppCompatSpinner coverEnabledSpinner;
        AppCompatSpinner coverStateSpinner;
        AppCompatSpinner bodySpinner;
        RecyclerView circuitsRecyclerView;
        Button addCoverCircuit;
        TextWatcher nameWatcher;

        CoverHolder(@NonNull View itemView, EntityConfigurationAdapter.OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
            name = itemView.findViewById(R.id.name);
            name.setEnabled(false);
            coverEnabledSpinner = itemView.findViewById(R.id.cover_enabled_spinner);
            coverEnabledSpinner.setEnabled(true);
            coverStateSpinner = itemView.findViewById(R.id.cover_state_spinner);
            bodySpinner = itemView.findViewById(R.id.body_spinner);
            bodySpinner.setEnabled(false);
            bodySpinner.setAlpha(0.5f);
            circuitsRecyclerView = itemView.findViewById(R.id.recycler_view_circuits);
            addCoverCircuit = itemView.findViewById(R.id.add_cover_circuit);
        }
    }

    private class SaveCoverRunnable implements Runnable {
        Entity cover;

        public SaveCoverRunnable(Entity cover) {
            this.cover = cover;
        }

        @Override
        public void run() {
            // Cleared only while this is still the pending save. A flush by startSaveCoverTask or
            // onDetachAction therefore leaves nothing to run a second time.
            if (saveCoverRunnable == this) {
                saveCoverRunnable = null;
            }
            updateCover(cover);
            // request the updated values
            requestParamList();
        }
    }

    private class SaveCircuitsRunnable implements Runnable {
        String hCircuitName;
        String circuitName;

        public SaveCircuitsRunnable(String hCircuitName, String circuitName) {
            this.hCircuitName = hCircuitName;
            this.circuitName = circuitName;
        }

        @Override
        public void run() {
            // Same rule as SaveCoverRunnable: a flushed or completed save no longer counts as
            // pending.
            if (saveCircuitsRunnable == this) {
                saveCircuitsRunnable = null;
            }
            updateCircuit(hCircuitName, circuitName);
            // request the updated values
            requestCoverCircuitsList();
        }
    }

    private class AddCircuitsRunnable implements Runnable {
        Entity cover;
        String circuitName;

        public AddCircuitsRunnable(Entity cover, String circuitName) {
            this.cover = cover;
            this.circuitName = circuitName;
        }

        @Override
        public void run() {
            // Clearing the field keeps onDetachAction from sending the same create message twice.
            if (saveCircuitsRunnable == this) {
                saveCircuitsRunnable = null;
            }
            addCircuit(cover, circuitName);
            // request the updated values
            requestCoverCircuitsList();
        }
    }

    /**
     * An inner class, so its rows use the binder's context, cover lookups and shared circuit-save
     * fields.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> implements DraggableItemAdapter<CircuitsAdapter.CircuitHolder> {

        private List<Entity> currentCircuits = new ArrayList<>();
        private final Entity cover;

        CircuitsAdapter(Entity cover, List<Entity> currentCircuits) {
            // Kept by reference rather than copied, so changes made through getCurrentCircuits and
            // by the rows show up here.
            this.currentCircuits = currentCircuits;
            this.cover = cover;
            // Stable ids come from the hashCode of each circuit's object name, and an out-of-range
            // position or other failure in getItemId yields 0.
            this.setHasStableIds(true);
        }

        public List<Entity> getCurrentCircuits() {
            return currentCircuits;
        }

        public Entity getCover() {
            return cover;
        }

        @Override
        public long getItemId(int position) {
            try {
                return this.currentCircuits.get(position).getObjectName().hashCode();
            } catch (Exception e) {
                return 0L;
            }
        }

        @NonNull
        @Override
        public CircuitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with attach set to false takes layout params from the parent and
            // leaves attaching to RecyclerView.
            View view = context.getLayoutInflater().inflate(R.layout.itm_cover_config, parent, false);
            return new CircuitHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CircuitHolder holder, final int position) {
            holder.bind(currentCircuits.get(position));
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        @Override
        public boolean onCheckCanStartDrag(@NonNull CircuitHolder holder, int position, int x, int y) {
            return true;
        }

        @Nullable
        @Override
        public ItemDraggableRange onGetItemDraggableRange(@NonNull CircuitHolder holder, int position) {
            return null;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {

        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            return true;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            // Redraws every row from currentCircuits in its present order.
            notifyDataSetChanged();
        }

        /**
         * One circuit row: a spinner to change which circuit the row holds and a button to remove
         * it.
         */
        class CircuitHolder extends AbstractDraggableItemViewHolder {
            @BindView(R.id.circuit_spinner)
            AppCompatSpinner spinner;
            @BindView(R.id.delete)
            ImageView delete;

            ArrayAdapter<Entity> adapter;
            Entity circuit;

            CircuitHolder(final View itemView) {
                super(itemView);
                // Fills spinner and delete, so it must come before the lines below that use them.
                ButterKnife.bind(this, itemView);
                delete.setColorFilter(Color.BLACK);
                delete.setOnClickListener(view -> {
                    // circuit is null until the first bind, so an earlier click does nothing.
                    if (circuit != null) {
                        currentCircuits.remove(circuit);
                        // Looked up after the removal but from the stored virtual entries, so
                        // the removal doesn't affect the result.
                        String hCircuitName = getHCircuitEntity(cover, circuit);
                        notifyDataSetChanged();
                        // The delete goes through the circuit debounce, setting the found virtual
                        // entry's CIRCUIT to "00000".
                        startSaveCircuitsTask(hCircuitName, "00000");
                    }
                });
                // Starts with all circuits for covers; bind() replaces the contents with the row's
                // own ordering.
                adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, getAvailableCircuitsForAllCovers());
                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Entity newCircuit = adapter.getItem(i);
                        // bind puts the row's circuit at position 0 and selects it, so that
                        // callback sees the same object name and does nothing. Only picking
                        // another circuit reaches the edit below.
                        if (newCircuit != null && circuit != null
                                && !newCircuit.getObjectName().equals(circuit.getObjectName())) {
                            int index = currentCircuits.indexOf(circuit);
                            currentCircuits.set(index, newCircuit);
                            // The lookup uses the old circuit, since the stored virtual entry
                            // still names it. Example: row B, user picks A, so the entry with
                            // PARENT = cover and CIRCUIT = B is sent CIRCUIT = A after the delay.
                            String hCircuitName = getHCircuitEntity(cover, circuit);
                            startSaveCircuitsTask(hCircuitName, newCircuit.getObjectName());
                            notifyDataSetChanged();
                            // Keeps the holder in step with the list until the rebind requested
                            // above sets it again.
                            circuit = newCircuit;
                        }
                    }

                });
            }

            /**
             * Refills the choices with the row's circuit first and every other circuit after it.
             * setSelection(0) then shows that circuit without scheduling a save.
             */
            void bind(Entity circuit) {
                this.circuit = circuit;
                adapter.clear();
                adapter.addAll(getAvailableCircuitsForCurrentCoverExceptCurrentCircuit(circuit, currentCircuits));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }


        }
    }
}
