/*
 * Binds each heater-group row: its name, its Priority or Concurrent order, and a nested list of
 * member heaters that can be reordered by dragging, where each member is picked from a spinner.
 * Every edit changes the group entity or the member list in place and then calls startSaveTask,
 * which delays the save. updateHeaterGroup then stores the group in the local database and sends
 * an EDITGROUP command that numbers the members with LISTORD from 1 in list order.
 * getAvailableHeaters, built on the heaters read at construction, keeps a heater from being
 * offered twice. The owning fragment calls onDetachAction to send an edit still waiting out the
 * delay.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.HeaterGroupRequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.HeaterMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class HeaterGroupDetailAdapterBinder implements EntityAdapterBinder {

    /**
     * Holder for a whole group row. Rows are reused, so nameWatcher keeps the listener from the
     * last bind; the next bind removes it before setting the text.
     */
    private static class HeaterHolder extends EntityConfigurationHolder {
        EditText name;
        Button addHeater;
        AppCompatSpinner orderSpinner;
        RecyclerView heatersRecyclerView;
        TextWatcher nameWatcher;

        HeaterHolder(View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(view, onItemClickListener);

            name = view.findViewById(R.id.name);
            orderSpinner = view.findViewById(R.id.order_spinner);
            heatersRecyclerView = view.findViewById(R.id.recycler_view_heaters);
            addHeater = view.findViewById(R.id.add_heater);
        }
    }

    /**
     * Adapter for one group's members. Moves, deletes, spinner picks and the add button all change
     * currentHeaters directly, and the save task is given this same list.
     */
    class HeatersAdapter extends RecyclerView.Adapter<HeatersAdapter.HeaterHolder>
            implements DraggableItemAdapter<HeatersAdapter.HeaterHolder> {

        private List<Entity> currentHeaters = new ArrayList<>();
        private final Entity heaterGroup;

        HeatersAdapter(Entity heaterGroup, List<Entity> heaters) {
            this.currentHeaters = heaters;
            this.heaterGroup = heaterGroup;
            // Ids are the hash of each heater's object name, so a heater keeps its id as it moves.
            setHasStableIds(true);
        }

        public List<Entity> getCurrentHeaters() {
            return currentHeaters;
        }

        public Entity getHeaterGroup() {
            return heaterGroup;
        }

        @Override
        public long getItemId(int position) {
            return currentHeaters.get(position).getObjectName().hashCode();
        }

        @NonNull
        @Override
        public HeaterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HeaterHolder(
                    context.getLayoutInflater().inflate(R.layout.itm_heater_group_config, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(@NonNull HeaterHolder holder, int position) {
            holder.bind(currentHeaters.get(position));
        }

        @Override
        public int getItemCount() {
            return currentHeaters.size();
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }

            // Remove from old value
            Entity entity = currentHeaters.remove(fromPosition);

            // Add back in to the new value
            currentHeaters.add(toPosition, entity);
            notifyItemMoved(fromPosition, toPosition);

            // Push the update to the group
            startSaveTask(heaterGroup, currentHeaters);
        }

        @Override
        public boolean onCheckCanStartDrag(HeaterHolder holder, int position, int x, int y) {
            return true;
        }

        @Nullable
        @Override
        public ItemDraggableRange onGetItemDraggableRange(HeaterHolder holder, int position) {
            return null;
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
            notifyDataSetChanged();
        }

        /**
         * heater is the member this row shows now. adapter holds the spinner choices, which are
         * rebuilt on each bind.
         */
        class HeaterHolder extends AbstractDraggableItemViewHolder {
            @BindView(R.id.heater_spinner)
            AppCompatSpinner spinner;
            @BindView(R.id.delete)
            ImageView delete;
            ArrayAdapter<Entity> adapter;
            Entity heater;

            HeaterHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                delete.setColorFilter(Color.BLACK);
                // Removes the shown heater from the members by equals, redraws the list and
                // schedules a save. A row that is not yet bound has a null heater and does
                // nothing.
                delete.setOnClickListener((view) -> {
                    if (heater != null) {
                        currentHeaters.remove(heater);
                        notifyDataSetChanged();
                        startSaveTask(heaterGroup, currentHeaters);
                    }
                });

                adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());

                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity currentEntity = adapter.getItem(position);
                        // The on select listener triggers as soon as the adapter updates.
                        // If heater is null then we just changed the adapter
                        // If current entity equals heater then we didn't change the adapter but something else like the delete
                        // The only thing left is someone selected itm on the spinner, update the adapter
                        if (currentEntity != null && heater != null && !currentEntity.equals(heater)) {
                            // Puts the chosen heater in place of the old one at the same index, so
                            // the member keeps its position and its LISTORD.
                            int index = HeatersAdapter.this.currentHeaters.indexOf(heater);
                            HeatersAdapter.this.currentHeaters.set(index, currentEntity);
                            HeatersAdapter.this.notifyDataSetChanged();

                            // Save our change
                            startSaveTask(heaterGroup, currentHeaters);

                            // Keep old values
                            heater = currentEntity;
                        }
                    }
                });
            }

            /**
             * Lists the row's own heater first, followed by each heater not already in the group,
             * and selects position 0 so the spinner shows the current member. Example: all heaters
             * [H1,H2,H3] with members [H1,H2]; binding H2 gives [H2,H3].
             */
            void bind(Entity entity) {
                this.heater = entity;
                adapter.clear();
                adapter.addAll(getAvailableHeaters(entity, HeatersAdapter.this.currentHeaters));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        }
    }

    private final Activity context;
    private final NextGenDB.DatabaseProvider provider;
    /**
     * Heaters known to the database when this binder was built; the spinners and the add button
     * choose only from this list.
     */
    private List<Entity> allHeaters = new ArrayList<>();

    public HeaterGroupDetailAdapterBinder(Activity context, NextGenDB.DatabaseProvider provider) {
        this.context = context;
        this.provider = provider;
        this.allHeaters = provider.getDB().getAllHeaters();
    }

    /**
     * The single pending save shared by all rows. startSaveTask replaces it, and onDetachAction
     * forces it to run.
     */
    private Handler handler;
    private Runnable saveRunnable;

    /**
     * Holds the live member list rather than a snapshot, so edits made before it runs are
     * included. done marks that it has run, from the handler or from a forced call, which keeps a
     * flush from sending it twice.
     */
    private class SaveRunnable implements Runnable {
        Entity heaterGroup;
        List<Entity> currentHeaters;

        SaveRunnable(Entity heaterGroup, List<Entity> currentHeaters) {
            this.heaterGroup = heaterGroup;
            this.currentHeaters = currentHeaters;
        }

        boolean done;

        @Override
        public void run() {
            done = true;
            updateHeaterGroup(heaterGroup, currentHeaters);
        }
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int positon, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new HeaterHolder(view, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder viewholder, Entity entity) {
        HeaterHolder holder = (HeaterHolder) viewholder;

        // Common things
        LinkedHashMap<String, String> orders = new LinkedHashMap<>();
        List<String> orderNames = new ArrayList<>();

        // A one-element array lets the anonymous spinner listener update the chosen order key.
        final String[] selectedOrder = new String[1];

        holder.bind(entity);

        // Set the 'title'
        if (holder.nameWatcher != null) {
            holder.name.removeTextChangedListener(holder.nameWatcher);
        }
        holder.name.setText(entity.getName());

        // Figure out our priority
        selectedOrder[0] = entity.getParamString("ACT", "PRIOR");

        // Put our options
        orders.put("PRIOR", "Priority");
        // The LinkedHashMap insertion order fixes the spinner positions: PRIOR is 0 and CONCUR is
        // 1. Both the selection loop and the listener turn positions back into keys through keySet
        // in this order.
        orders.put("CONCUR", "Concurrent");

        // Add the options
        ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(orders.values()));
        holder.orderSpinner.setAdapter(adapter);

        // Find our selection
        int i = 0;
        // If ACT holds a key that is not in orders, no selection is made and the spinner keeps its
        // default.
        for (Map.Entry<String, String> e : orders.entrySet()) {
            String key = e.getKey();
            if (key.equals(selectedOrder[0])) {
                holder.orderSpinner.setSelection(i);
                break;
            }

            i++;
        }

        // Setup the heaters
        List<Entity> currentHeaters = HeaterMapper.prepareHeatersForHeaterGroup(entity, provider.getDB());
        HeatersAdapter heatersAdapter = new HeatersAdapter(entity, currentHeaters);

        // Initialize the drag and drop manager
        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        // Dragging starts only on a long press, not on touch movement.
        dragDropManager.setInitiateOnMove(false);
        dragDropManager.setInitiateOnLongPress(true);

        holder.heatersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        holder.heatersRecyclerView.setAdapter(dragDropManager.createWrappedAdapter(heatersAdapter));

        // attach it to the recyclerview
        dragDropManager.attachRecyclerView(holder.heatersRecyclerView);

        // Register listeners
        holder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that leaves the name as stored is ignored and schedules no save.
                if (s.toString().equals(heatersAdapter.getHeaterGroup().getName())) {
                    return;
                }

                heatersAdapter.getHeaterGroup().setName(s.toString());
                startSaveTask(heatersAdapter.getHeaterGroup(), heatersAdapter.getCurrentHeaters());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.name.addTextChangedListener(holder.nameWatcher);

        holder.orderSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A callback for the order already held returns here without saving.
                if (selectedOrder[0].equals(orders.keySet().toArray()[position])) {
                    return;
                }

                selectedOrder[0] = (String) orders.keySet().toArray()[position];
                holder.orderSpinner.setSelection(position);

                // Push the change
                heatersAdapter.getHeaterGroup().setParam("ACT", selectedOrder[0]);

                startSaveTask(heatersAdapter.getHeaterGroup(), heatersAdapter.getCurrentHeaters());
            }
        });

        // Appends the first heater not yet in the group, in allHeaters order. When every heater is
        // already a member it only shows a toast, and any failure to show that toast is ignored.
        holder.addHeater.setOnClickListener((view) -> {
            // List out entities that haven't been selected yet
            List<Entity> availableHeaters = getAvailableHeaters(null, heatersAdapter.getCurrentHeaters());

            if (availableHeaters.isEmpty()) {
                try {
                    NextGenToast.makeText(context, "Cannot add more heaters", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Ignore
                }
                return;
            }

            // Add it to our list and call it a day
            Entity newHeater = availableHeaters.get(0);
            heatersAdapter.getCurrentHeaters().add(newHeater);
            heatersAdapter.notifyDataSetChanged();

            startSaveTask(heatersAdapter.getHeaterGroup(), heatersAdapter.getCurrentHeaters());
        });
    }

    /**
     * Each call cancels the pending save and schedules a new one 3000 ms out. A pending save for a
     * different group is sent at once. A burst of edits therefore sends one EDITGROUP carrying the
     * latest state.
     */
    private void startSaveTask(Entity heaterGroup, List<Entity> currentHeaters) {
        // Only send the update after 3 seconds of inactivity
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            SaveRunnable pending = (SaveRunnable) saveRunnable;
            // Example: a save for group A is pending when group B is edited. A's save runs now on
            // this thread instead of being dropped, and then B's save is scheduled.
            if (!pending.done && !pending.heaterGroup.getObjectName().equals(heaterGroup.getObjectName())) {
                pending.run();
            }
        }

        // A Handler built with no looper argument uses the calling thread's looper, so this must
        // be called on a thread that has one.
        handler = new Handler();
        saveRunnable = new SaveRunnable(heaterGroup, currentHeaters);
        handler.postDelayed(saveRunnable, 3000); // 3s
    }

    /**
     * Runs the pending save at once, on the calling thread, unless it has already run.
     */
    public void onDetachAction() {
        // Force the save if we are leaving the page use the data we have and make sure it gets saved to the heater
        if (handler != null && saveRunnable != null && !((SaveRunnable) saveRunnable).done) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    /**
     * Writes only the group entity to the local database. It then builds EDITGROUP with object
     * type HCOMBO, ACT defaulting to PRIOR, and one child per member carrying only its object name
     * and LISTORD. Example: members [H3,H1] give H3 LISTORD 1 and H1 LISTORD 2.
     */
    private void updateHeaterGroup(Entity heaterGroup, List<Entity> heaters) {
        // Save to temp DB
        provider.getDB().saveEntities(Collections.singletonList(heaterGroup));

        // Now tell the heater
        HeaterGroupRequestObject object = new HeaterGroupRequestObject();
        object.setObjectName(heaterGroup.getObjectName());
        object.setObjectType("HCOMBO");
        object.setObjectAct(heaterGroup.getParamString("ACT", "PRIOR"));
        object.setName(heaterGroup.getName());

        // Setup the edit group command specifying the type
        ArgumentsMessage<HeaterGroupRequestObject> message = new ArgumentsMessage<>();
        message.setCommand("SETCOMMAND");
        message.setMethod("EDITGROUP");
        message.setArgument(object);

        for (int i = 0; i < heaters.size(); i++) {
            Entity heater = new Entity(heaters.get(i).getObjectName());
            heater.addParams(Collections.singletonMap("LISTORD", String.valueOf(i + 1)));
            object.addObject(heater);
        }

        // Send command
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);

        // A failure to start the service is only logged and is not retried, though the local
        // database already holds the group.
        try {
            context.startService(intent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    /**
     * Returns allHeaters minus currentHeaters, compared by Entity equals. A non-null selected is
     * moved, or added, to the front. With selected null, as from the add button, the result holds
     * only unused heaters.
     */
    private List<Entity> getAvailableHeaters(Entity selected, List<Entity> currentHeaters) {
        List<Entity> available = new ArrayList<>();
        available.addAll(this.allHeaters);
        available.removeAll(currentHeaters);

        if (selected != null) {
            available.remove(selected);
            available.add(0, selected);
        }

        return available;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_heater_group_detail_view;
    }
}
