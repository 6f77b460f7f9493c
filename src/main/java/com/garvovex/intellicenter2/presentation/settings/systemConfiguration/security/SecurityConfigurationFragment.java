/*
 * Shows and edits security roles in a list. Its first row holds two switches: one for the UFFFE
 * entity's ENABLE and one for the U0000 entity's ENABLE. The later rows are role entities from the
 * local database. On resume it loads roles from the database, asks BackgroundService for fresh
 * PERMIT objects, and listens on the bus so that each NotifyListEvent reloads the list. Switch
 * taps are debounced through one Handler slot, then written to the database and sent as
 * SETPARAMLIST, while timeout picks are written and sent at once. Role taps open
 * SecurityConfigurationActivity, and long taps or delete buttons remove a role after confirmation.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter.OnItemClickListener;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the adapter's item listener, so permissions-button taps and long taps on any role row
 * come back to onItemClick and onItemLongClick here.
 */
public class SecurityConfigurationFragment extends BaseGeneralSettingsConfigurationFragment implements EntityConfigurationAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private RolesEditAdapter adapter;
    /**
     * The UFFFE entity, reloaded on every setupData. The header's first checkbox reflects its
     * ENABLE.
     */
    private Entity aSecurity;
    /**
     * The U0000 entity. It drives the second header checkbox and decides whether the U0000 role
     * row is shown.
     */
    private Entity gSecurity;
    /**
     * Also the target of the add_role click binding. It is kept here so setupData can disable and
     * dim it.
     */
    private Button addRoleButton;

    /**
     * Handler and runnable for the single pending debounced header save. saveRunnable is null when
     * nothing is pending, because the runnable clears it when it runs.
     */
    Handler handler;
    Runnable saveRunnable;

    public static SecurityConfigurationFragment newInstance() {
        return new SecurityConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_configure_security, container, false);

        // swipeRefreshLayout is a field of the base fragment, assigned here before the ButterKnife
        // bind.
        swipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        ButterKnife.bind(this, v);

        addRoleButton = v.findViewById(R.id.add_role);

        return v;
    }


    @Subscribe
    public void onNotifyListEvent(NotifyListEvent notifyListEvent) {
        setupData();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Stored roles are shown at once from the database, and the refresh request is sent right
        // after. Any exception from bus registration is ignored.
        setupData();
        requestParamList();
        try {
            BusProvider.getUInstance().register(this);
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Exceptions from unregistering are ignored, as in onResume.
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }


    @Override
    public void setupData() {
        gSecurity = getDB().getEntity("U0000");
        aSecurity = getDB().getEntity("UFFFE");

        if (adapter == null) {
            adapter = new RolesEditAdapter(this, getDB().getAllTokens());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            // The list swap and notifyDataSetChanged are posted together to the UI thread, so the
            // RecyclerView sees the new list together with its change notice.
            getParentActivity().runOnUiThread(() -> {
                adapter.updateList(getDB().getAllTokens());
                adapter.notifyDataSetChanged();
            });
        }

        // Nine stored roles is the cap. With 9 or more, the add button is disabled and drawn at
        // half opacity; with 8 or fewer, it is enabled at full opacity.
        if (getDB().getAllTokens().size() >= 9) {
            addRoleButton.setEnabled(false);
            addRoleButton.setAlpha(.5f);
        } else {
            addRoleButton.setEnabled(true);
            addRoleButton.setAlpha(1f);
        }
    }


    @OnClick(R.id.add_role)
    void addRoleClick() {
        startActivity(new Intent(getParentActivity(), SecurityConfigurationActivity.class));
    }


    /**
     * Builds a new Entity that carries only ENABLE, so only that one parameter is saved and sent.
     * When global is false, the entity is UFFFE.
     */
    private void updateSecurityHeader(boolean enabled, boolean global) {

        Entity entity;

        if (global)
            entity = new Entity("U0000");
        else
            entity = new Entity("UFFFE");

        entity.setParam("ENABLE", enabled);

        // update in db
        getDB().saveEntities(Collections.singletonList(entity));

        //Send Command Message
        ObjectListMessage mSendParamsList = new ObjectListMessage();
        mSendParamsList.setCommand("SETPARAMLIST");
        mSendParamsList.getObjectList().add(entity);
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", mSendParamsList);
        // If starting the service fails, the exception is only logged. The database already holds
        // the new ENABLE value.
        try {
            requireActivity().startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }


    /**
     * Writes a role's TIMOUT (the string chosen in the 1 to 10 dialog) to the database, then sends
     * it in a SETPARAMLIST through the service. A fresh entity carrying only the object name and
     * this one parameter is used, so the message holds nothing else.
     */
    private void updateTimeout(Entity object, String timeout) {

        Entity entity = new Entity();
        entity.setObjectName(object.getObjectName());
        entity.setParam("TIMOUT", timeout);

        // update in db
        List<Entity> list = Collections.singletonList(entity);
        getDB().saveEntities(list);

        //Send Command Message
        ObjectListMessage mSendParamsList = new ObjectListMessage();
        mSendParamsList.setCommand("SETPARAMLIST");
        mSendParamsList.getObjectList().add(entity);
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", mSendParamsList);
        try {
            requireActivity().startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }


    /**
     * Asks the service for every object (name ALL) matching OBJTYP=PERMIT, limited to seven keys.
     * These keys cover each field this screen shows: SNAME, ENABLE, PASSWRD, SHOMNU and TIMOUT.
     */
    private void requestParamList() {

        ObjectListMessage message = new ObjectListMessage();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=PERMIT");

        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SNAME");
        keys.add("ENABLE");
        keys.add("PASSWRD");
        keys.add("SHOMNU");
        keys.add("TIMOUT");

        RequestObject object = new RequestObject();
        object.setObjectName("ALL");
        object.getKeys().addAll(keys);

        message.addToObjectList(object);
        // Unlike the update methods, this uses the SEND_COMMAND_MESSAGE action with the
        // COMMAND_MESSAGE extra and builds the intent from the parent activity.
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            requireActivity().startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    @Override
    public void refreshData() {
        setupData();
        requestParamList();
    }

    @Override
    public void onItemClick(Entity entity) {
        // Passes the tapped role as extra_entity so the editor opens on that role.
        Intent intent = new Intent(getContext(), SecurityConfigurationActivity.class);
        intent.putExtra("extra_entity", entity);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(Entity entity) {
        // STATIC roles and the two header entities UFFFE and U0000 can never be deleted here. The
        // user gets an error snackbar instead of the confirmation dialog.
        if (entity.getParamBool("STATIC") || entity.getObjectName().equals("UFFFE") || entity.getObjectName().equals("U0000")) {
            DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content), "Cannot delete this role").show();
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.security_remove_role)
                .setMessage(R.string.security_remove_role_confirmation)
                .setPositiveButton("Yes", (dialog, which) -> {
                    deleteEntityRole(entity);
                    getParentActivity().runOnUiThread(() -> {
                        // List.remove(Object) drops the first element equal to entity, then the
                        // whole list is redrawn.
                        adapter.getList().remove(entity);
                        adapter.notifyDataSetChanged();
                    });
                })
                .setNegativeButton("No", null)
                .show();
    }


    /**
     * Debounces toggle saves. Each call cancels any pending save and schedules a new one 3 s
     * later, so only the last state is sent. For example, switching on and then off within 3 s
     * sends only "off". Both header toggles share this single slot, so a pending save of the
     * other toggle is sent at once.
     */
    private void startSaveTask(boolean checked, boolean global) {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            if (((SaveRunnable) saveRunnable).global != global) saveRunnable.run();
        }
        // new Handler() attaches to the calling thread's Looper. Calls come from the header click
        // listeners, so the delayed save runs on the UI thread.
        handler = new Handler();
        saveRunnable = new SaveRunnable(checked, global);
        handler.postDelayed(saveRunnable, 3000);
    }


    /**
     * Holds the toggle state and the header entity it targets: global true means U0000, false
     * means UFFFE. The field lets startSaveTask tell the two toggles apart.
     */
    private class SaveRunnable implements Runnable {
        boolean checked;
        boolean global;

        public SaveRunnable(boolean checked, boolean global) {
            this.checked = checked;
            this.global = global;
        }

        @Override
        public void run() {
            // Clearing the slot first marks this save as done, so onDetach and the next
            // startSaveTask do not run it a second time.
            saveRunnable = null;
            saveAction(checked, global);
        }
    }

    private void saveAction(boolean checked, boolean global) {
        // Each save is followed by a fresh GETPARAMLIST request, so the list is reloaded with
        // current values after the change.
        updateSecurityHeader(checked, global);
        requestParamList();
    }


    @Override
    public void onDetach() {
        // run any pending save right away
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
        super.onDetach();
    }


    /**
     * Row 0 is always the header, backed by a blank Entity at index 0 of the list; rows 1 onward
     * are roles, so list.get(position) maps straight to a role. For 3 roles the list holds 4
     * entries, and getItemCount returns 4.
     */
    public class RolesEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int HEADER = 0;
        private final int ITEM = 1;
        private final OnItemClickListener onItemClickListener;
        private List<Entity> list;

        public RolesEditAdapter(OnItemClickListener onItemClickListener, List<Entity> list) {
            this.onItemClickListener = onItemClickListener;
            this.list = list;
            // Inserts into the list object it was given, so the caller's list gains the blank
            // header entry too.
            list.add(0, new Entity());
        }

        public void updateList(List<Entity> updatedList){
            // Empties the old list, then adopts the new one and puts a blank header entry at its
            // front.
            this.list.clear();
            this.list = updatedList;
            list.add(0, new Entity());
        }


        public List<Entity> getList() {
            return list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case HEADER:
                    return new ViewHolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_security_role, parent, false));
                case ITEM:
                    return new ViewHolderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_security_role, parent, false));
                default:
                    return null;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

            // The view type comes from getItemViewType, so position 0 always takes the HEADER
            // branch and every other position takes ITEM.
            switch (baseHolder.getItemViewType()) {
                case HEADER:
                    ViewHolderHeader holder = (ViewHolderHeader) baseHolder;

                    // The first checkbox follows UFFFE's ENABLE, defaulting to false. When it is
                    // off and U0000 exists, the global row and its label are hidden; otherwise
                    // they show. If UFFFE is missing, none of these are touched.
                    if (aSecurity != null) {
                        holder.securityCheckbox.setChecked(aSecurity.getParamBool("ENABLE", false));
                        if (!holder.securityCheckbox.isChecked() && gSecurity != null) {
                            holder.gSecurityContainer.setVisibility(View.GONE);
                            holder.gSecurityLabel.setVisibility(View.GONE);
                        } else {
                            holder.gSecurityContainer.setVisibility(View.VISIBLE);
                            holder.gSecurityLabel.setVisibility(View.VISIBLE);
                        }
                    }

                    if (gSecurity != null)
                        holder.gSecurityCheckbox.setChecked(gSecurity.getParamBool("ENABLE", false));

                    // The container takes the tap and flips the checkbox. Turning it off also
                    // unchecks the global box and marks U0000 off in memory. Either way, a
                    // debounced save is scheduled for UFFFE only.
                    holder.securityContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.securityCheckbox.setChecked(!holder.securityCheckbox.isChecked());
                            if (!holder.securityCheckbox.isChecked()) {
                                holder.gSecurityContainer.setVisibility(View.GONE);
                                holder.gSecurityLabel.setVisibility(View.GONE);
                                holder.gSecurityCheckbox.setChecked(false);
                                if (gSecurity != null)
                                    gSecurity.setParam("ENABLE", "OFF");
                            } else {
                                holder.gSecurityContainer.setVisibility(View.VISIBLE);
                                holder.gSecurityLabel.setVisibility(View.VISIBLE);
                            }
                            startSaveTask(holder.securityCheckbox.isChecked(), false);
                        }
                    });

                    holder.gSecurityContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.gSecurityCheckbox.setChecked(!holder.gSecurityCheckbox.isChecked());
                            // Schedules a debounced save for U0000 with the new global state.
                            startSaveTask(holder.gSecurityCheckbox.isChecked(), true);
                        }
                    });
                    break;

                case ITEM:
                    final ViewHolderItem holderItem = (ViewHolderItem) baseHolder;
                    final Entity entity = list.get(position);

                    holderItem.role.setText(entity.getParamString("SNAME"));

                    // The permission count is the length of SHOMNU, capped at the total Security
                    // reports. For example, a length of 12 with a total of 10 shows "10 of 10",
                    // and an empty SHOMNU shows the no_access text.
                    int permissions = entity.getParamString("SHOMNU").length();
                    int totalPermissions = new Security(getParentActivity()).getTotalPossiblePermissions();
                    if (permissions > totalPermissions)
                        permissions = totalPermissions;

                    if (permissions == 0) {
                        holderItem.permissions_text.setText(R.string.no_access);
                    } else {
                        holderItem.permissions_text.setText(permissions + " of " + totalPermissions);
                    }

                    // The PIN and confirmation fields both start filled with the stored PASSWRD.
                    holderItem.pin.setText(entity.getParamString("PASSWRD"));
                    holderItem.confirmPin.setText(entity.getParamString("PASSWRD"));

                    // Shows "5" when TIMOUT is absent. The dialog offers 1 to 10 and saves the
                    // pick immediately, with no debounce.
                    holderItem.durationButton.setText(entity.getParamString("TIMOUT", "5"));
                    holderItem.durationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Please Set Time");
                            String[] timeArray = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
                            builder.setItems(timeArray, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    holderItem.durationButton.setText(timeArray[which]);
                                    updateTimeout(entity, timeArray[which]);
                                }
                            });

                            builder.show();
                        }
                    });

                    // Taps and long taps both go to the listener, which is this fragment. A long
                    // tap is consumed only when a listener exists.
                    holderItem.permissions_button.setOnClickListener(view -> {
                        if (onItemClickListener != null)
                            onItemClickListener.onItemClick(entity);
                    });

                    holderItem.permissions_button.setOnLongClickListener(view -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemLongClick(entity);
                            return true;
                        }
                        return false;
                    });

                    // Asks for confirmation, then deletes and removes the row, as onItemLongClick
                    // does after its checks. This button is hidden for UFFFE and U0000 below.
                    holderItem.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.security_remove_role)
                                    .setMessage(R.string.security_remove_role_confirmation)
                                    .setPositiveButton("Yes", (dialog, which) -> {
                                        deleteEntityRole(entity);
                                        getParentActivity().runOnUiThread(() -> {
                                            adapter.getList().remove(entity);
                                            adapter.notifyDataSetChanged();
                                        });
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                    });

                    // Holders are reused across rows, so each branch sets these visibilities
                    // itself. UFFFE keeps its PIN and timeout fields, but its name and permissions
                    // are locked.
                    if (entity.getObjectName().equals("UFFFE")) {
                        holderItem.role.setEnabled(false);
                        holderItem.deleteButton.setVisibility(View.GONE);
                        holderItem.pin_container.setVisibility(View.VISIBLE);
                        holderItem.confirmPin_container.setVisibility(View.VISIBLE);
                        holderItem.duration_container.setVisibility(View.VISIBLE);
                        holderItem.permissions_button.setEnabled(false);
                        holderItem.permissions_button.setAlpha(0.5f);
                        holderItem.itemView.setVisibility(View.VISIBLE);

                    } else if (entity.getObjectName().equals("U0000")) {
                        holderItem.role.setEnabled(false);
                        holderItem.deleteButton.setVisibility(View.GONE);
                        holderItem.pin_container.setVisibility(View.GONE);
                        holderItem.confirmPin_container.setVisibility(View.GONE);
                        holderItem.duration_container.setVisibility(View.GONE);

                        // The U0000 row appears only while both its own ENABLE and the header's
                        // U0000 ENABLE are on. Otherwise it is hidden and sized 0 by 0 so it takes
                        // no room in the list.
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holderItem.itemView.getLayoutParams();
                        if (entity.getParamBool("ENABLE", false) && gSecurity.getParamBool("ENABLE", false)) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            holderItem.itemView.setVisibility(View.VISIBLE);
                        } else {
                            params.height = 0;
                            params.width = 0;
                            holderItem.itemView.setVisibility(View.GONE);
                        }
                        holderItem.itemView.setLayoutParams(params);


                    } else {
                        // Any other role can be renamed and deleted, and its PIN and timeout
                        // fields are shown.
                        holderItem.role.setEnabled(true);
                        holderItem.deleteButton.setVisibility(View.VISIBLE);
                        holderItem.pin_container.setVisibility(View.VISIBLE);
                        holderItem.confirmPin_container.setVisibility(View.VISIBLE);
                        holderItem.duration_container.setVisibility(View.VISIBLE);
                        holderItem.itemView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return HEADER;
            else
                return ITEM;
        }


        /**
         * Holder for row 0. The containers take the taps, the checkboxes show the state, and the
         * label belongs to the global option.
         */
        public class ViewHolderHeader extends RecyclerView.ViewHolder {

            @BindView(R.id.security_container)
            View securityContainer;

            @BindView(R.id.security_checkbox)
            CheckBox securityCheckbox;

            @BindView(R.id.gsecurity_container)
            View gSecurityContainer;

            @BindView(R.id.gsecurity_checkbox)
            CheckBox gSecurityCheckbox;

            @BindView(R.id.gsecurity_label)
            TextView gSecurityLabel;

            public ViewHolderHeader(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        public class ViewHolderItem extends RecyclerView.ViewHolder {

            @BindView(R.id.root)
            View root;

            @BindView(R.id.role)
            EditText role;

            @BindView(R.id.permissions_button)
            Button permissions_button;

            @BindView(R.id.permissions_text)
            TextView permissions_text;

            @BindView(R.id.pin)
            EditText pin;

            @BindView(R.id.confirm_pin)
            EditText confirmPin;

            @BindView(R.id.pin_container)
            TextInputLayout pin_container;

            @BindView(R.id.confirm_pin_container)
            TextInputLayout confirmPin_container;

            @BindView(R.id.duration_button)
            Button durationButton;

            @BindView(R.id.duration_container)
            LinearLayout duration_container;

            /**
             * Not annotated, so it is looked up with findViewById after binding and is not cleared
             * by the binding's unbind.
             */
            Button deleteButton;

            public ViewHolderItem(View view) {
                super(view);
                ButterKnife.bind(this, view);
                deleteButton = view.findViewById(R.id.delete_button);
            }
        }
    }
}
