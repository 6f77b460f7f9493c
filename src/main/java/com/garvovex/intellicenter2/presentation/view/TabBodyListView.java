/*
 * Lists each pool or spa body as a RecyclerView row with an on/off switch, a temperature readout,
 * a heat-mode selector and temperature steppers. Rows are filled from getDB().getAllBodies() at
 * construction and refilled on any ParamListChangeEvent, or on a NotifyListEvent that touches a
 * BODY or HEATER entity, with the adapter update posted to the UI thread. Bus registration starts
 * in the constructor and is paired with attach and detach through the registered flag. The inner
 * binder paints rows from the body, the system entity "_5451" and Security permissions, and sends
 * switch and heater changes to BackgroundService.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.SetCommand;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TabBodyListView extends TabView {

    /**
     * Parent used only to give the inflated layout its layout params. The layout is not attached
     * to it and is added to this view instead.
     */
    private final ViewGroup container;
    private final Context context;
    private EntityConfigurationAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Field initializers run after super(context), so getContext() is already set here. The
     * permissions are read again on every bind.
     */
    private final Security security = new Security(getContext());
    /**
     * Overwritten at the start of every bind, so within one bind it is that row's entity when
     * passed to getCurrentHeaterName.
     */
    private Entity currentBodyEntity = null;
    /**
     * Keeps register and unregister calls with the bus paired across attach and detach cycles.
     */
    private boolean registered;

    public TabBodyListView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        this.context = context;
        // Registering here, before the view is attached, means the first onAttachedToWindow sees
        // the flag set and does not register again.
        BusProvider.getUInstance().register(this);
        registered = true;
        initList();
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {

        // Events can arrive before initList has created the adapter or after the view has lost its
        // activity, and such events are dropped.
        if (adapter == null || getDB() == null || getActivity() == null) {
            return;
        }
        try {
            boolean foundValidEntity = false;
            // The event's entities only decide whether to refresh, and their type is read from the
            // stored copy. An event naming one PUMP and one HEATER object triggers a reload. An
            // event naming objects the DB does not know triggers nothing.
            for (Entity resp : event.entities) {
                Entity entity = getDB().getEntityByObjectName(resp.getObjectName());
                if (entity != null && (entity.getObjectType().equals("BODY") || entity.getObjectType().equals("HEATER"))) {
                    foundValidEntity = true;
                }
            }
            if (foundValidEntity) {
                // The list is read on the posting thread, and only the adapter update runs on the
                // UI thread.
                final List<Entity> bodies = getDB().getAllBodies();
                getActivity().runOnUiThread(() -> adapter.setData(bodies));
            }
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        if (adapter == null || getDB() == null || getActivity() == null) {
            return;
        }
        try {
            // Unlike onNotifyListEvent, every param-list change reloads all bodies without looking
            // at which objects changed.
            final List<Entity> bodies = getDB().getAllBodies();
            getActivity().runOnUiThread(() -> adapter.setData(bodies));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes bus delivery when the view comes back to the window.
        if (!registered) {
            BusProvider.getUInstance().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops event delivery, and clearing the flag lets onAttachedToWindow register
        // again if the view returns.
        if (registered) {
            BusProvider.getUInstance().unregister(this);
            registered = false;
        }
    }

    private void initList() {
        // Inflated with attachToRoot false so the container only supplies layout params, and the
        // result is then added to this view.
        final LinearLayout linearLayoutPrgs = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_pumps_new, container, false);
        recyclerView = linearLayoutPrgs.findViewById(R.id.recycler_view);
        addView(linearLayoutPrgs);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is assigned inline, so from here on the bus handlers pass their adapter null
        // check.
        recyclerView.setAdapter(adapter = new EntityConfigurationAdapter(context, getAdapterBinder(), onItemClickListener));
        final List<Entity> bodies = getDB().getAllBodies();
        // Initial fill; later updates come only from the two bus handlers.
        adapter.setData(bodies);
    }

    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        public void onItemClick(final Entity entity) {
        }

        public void onItemLongClick(final Entity entity) {
        }
    };


    /**
     * Builds a new binder on each call; initList asks for one when it creates the adapter.
     */
    public EntityAdapterBinder getAdapterBinder() {
        return new TabBodyAdapterBinder(context);
    }

    @Override
    public void updateView() {
    }

    /**
     * Inner (non-static) class, so it shares getDB(), security and currentBodyEntity with the
     * enclosing view.
     */
    public class TabBodyAdapterBinder implements EntityAdapterBinder {
        private final Context context;
        public TabBodyAdapterBinder(final Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(final int viewType, final View itemView, final EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            return new TabBodyAdapterBinder.ViewHolder(itemView, onItemClickListener);
        }

        /**
         * Writes STATUS into the holder's own entity and saves it before sending, so the stored
         * state follows the switch at once. A checked switch gives "ON", and the SETBODYSTATE
         * command then carries the body's object name and "ON".
         */
        private void onOffSwitchState2(Boolean checked, Entity bodyEntity) {
            String newState;
            if (checked)
                newState = "ON";
            else
                newState = "OFF";

            bodyEntity.setParam("STATUS", newState);
            List<Entity> bodyEntityList = new ArrayList<Entity>();
            bodyEntityList.add(bodyEntity);
            getDB().saveEntities(bodyEntityList);
            final SetCommand command = new SetCommand();
            command.setMethod("SETBODYSTATE");
            command.addArguments(bodyEntity.getObjectName(), newState);
            // The command travels as an intent extra with the SEND_COMMAND action;
            // BackgroundService does the sending.
            Intent mIntent = new Intent(getApplicationContext(), BackgroundService.class);
            mIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND");
            mIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_LIST", command);
            startService(mIntent);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, final Entity entity) {

            // Set first so later steps in this same bind, such as the heater-name lookup, see this
            // row's entity.
            currentBodyEntity = entity;

            final ViewHolder localHolder = (ViewHolder) holder;

            localHolder.bind(entity);

            final int index = localHolder.getAdapterPosition();

            localHolder.textView.setText(entity.getName());
            // A body that is neither spa nor pool keeps whatever icon the recycled row already
            // had.
            if (Entity.isSpa(entity)) {
                localHolder.imageView.setImageResource(R.drawable.ic_spa_icon);
            } else if (Entity.isPool(entity)) {
                localHolder.imageView.setImageResource(R.drawable.ic_pool_icon);
            }
            // DLYON counts as on, so a body in that state shows the switch checked.
            localHolder.controlSwitch.setChecked(isStatusOn(entity));
            showHeaterStatus(localHolder, entity);

            // Rows are recycled, so everything is first reset to a dimmed "--" state and the
            // branches below overwrite only what applies. A powered-off body with last-known
            // temperature disabled stays at "--" with the label hidden.
            localHolder.lastTempLabel.setVisibility(View.GONE);
            localHolder.lastTempLabel.setTextColor(Color.parseColor("#80FFFFFF"));
            localHolder.tempLabel.setText("--");
            localHolder.tempLabel.setTextColor(Color.parseColor("#80FFFFFF"));
            localHolder.lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
            localHolder.unit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
            // The unit letter comes from the system entity's MODE: METRIC gives "C" and ENGLISH
            // gives "F". Any other value, or a missing system entity, leaves the text as it was.
            Entity systemEntity = getDB().getEntity("_5451");
            if (systemEntity != null) {
                String uom = systemEntity.getParamString("MODE");
                if (uom.equals("METRIC")) {
                    localHolder.unit_of_measurment.setText("C");
                } else if (uom.equals("ENGLISH")) {
                    localHolder.unit_of_measurment.setText("F");
                }
            }

            // Powered on shows LSTTMP in full white with a blue degree symbol. Powered off shows
            // it dimmed under "Last Temp" only when last-known temperature is enabled.
            if (entity.isPoweredOn()) {
                localHolder.tempLabel.setText(entity.getParamStringWithDefault("LSTTMP"));
                localHolder.tempLabel.setTextColor(Color.parseColor("#FFFFFF"));
                localHolder.lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#54b5ff"));
                localHolder.unit_of_measurment.setTextColor(Color.parseColor("#FFFFFF"));

            } else {
                if (getDB().isLastKnownTempEnabled()) {
                    localHolder.lastTempLabel.setVisibility(View.VISIBLE);
                    localHolder.lastTempLabel.setText("Last Temp");
                    localHolder.tempLabel.setText(entity.getParamStringWithDefault("LSTTMP"));
                    localHolder.tempLabel.setTextColor(Color.parseColor("#80FFFFFF"));
                    localHolder.lblCurrentDegreeSymbol.setTextColor(Color.parseColor("#80FFFFFF"));
                    localHolder.unit_of_measurment.setTextColor(Color.parseColor("#80FFFFFF"));
                }
            }

            localHolder.highTempStepper.setEntity(entity);
            localHolder.lowTempStepper.setEntity(entity);

            // A fresh Body helper per bind; showHeaterStatus and the heater dialog each build
            // their own.
            Body b = new Body(context, entity);

            if (b.isFreezeProtectOn()) {
                localHolder.frezeProtectionLabel.setVisibility(View.VISIBLE);
            } else {
                localHolder.frezeProtectionLabel.setVisibility(View.GONE);
            }
            // When the DB knows the heater, its name is shown with " (Scheduled)" added only if
            // scheduled heating is active and the body is on. Otherwise "00000" is used, which
            // makes updateViewDependOnHeater hide both temperature containers.
            final String currentHeaterObjectName = b.getCurrentHeaterObjectName(entity);
            Entity heaterEntity = getDB().getEntityByObjectName(currentHeaterObjectName);
            if (heaterEntity != null) {
                String heaterName = b.getCurrentHeaterName(currentHeaterObjectName, currentBodyEntity);

                if (b.isBodyUnderScheduledHeating(entity) && entity.isPoweredOn()) {
                    heaterName = heaterName.concat(" (Scheduled)");
                }
                localHolder.heaterSelectorTextview.setText("Heat Mode: " + heaterName);
                updateViewDependOnHeater(currentHeaterObjectName, localHolder);
            } else {
                /* No known heater is set, so fall back to "00000". */
                final String defaultObjectName = "00000";
                // The name lookup here gets the row's entity directly, while the known-heater
                // branch passes currentBodyEntity.
                String heaterName = b.getCurrentHeaterName(defaultObjectName, entity);
                localHolder.heaterSelectorTextview.setText("Heat Mode: " + heaterName);
                updateViewDependOnHeater(defaultObjectName, localHolder);
            }
            // Runs after the heater and temperature setup so that, for a spa in manual heat, its
            // icon, container and label changes override those set above.
            checkForSpaManualHeat(localHolder, entity);

            /*** Security Check ***/
            if ((!security.hasPoolAccess() && entity.getSubType().equalsIgnoreCase("POOL")) || (!security.hasSpaAccess() && entity.getSubType().equalsIgnoreCase("SPA"))) {
                // The permission for the row's own subtype (POOL or SPA, case-insensitive)
                // decides. Any other subtype always gets the enabled branch.
                localHolder.controlSwitch.setEnabled(false);
                localHolder.controlSwitch.setAlpha(0.5f);
            } else {
                localHolder.controlSwitch.setEnabled(true);
                localHolder.controlSwitch.setAlpha(1f);
            }
            // Both branches set enabled and alpha, because a recycled row may carry the other
            // state from a previous body.
            if ((!security.hasPoolTempAccess() && entity.getSubType().equalsIgnoreCase("POOL")) || (!security.hasSpaTempAccess() && entity.getSubType().equalsIgnoreCase("SPA"))) {
                localHolder.highTempStepper.setEnabled(false);
                localHolder.lowTempStepper.setEnabled(false);
                localHolder.highTempStepper.setAlpha(0.5f);
                localHolder.lowTempStepper.setAlpha(0.5f);
            } else {
                localHolder.highTempStepper.setEnabled(true);
                localHolder.lowTempStepper.setEnabled(true);
                localHolder.highTempStepper.setAlpha(1f);
                localHolder.lowTempStepper.setAlpha(1f);
            }
            // A disabled selector does not fire its click listener, so the heater dialog cannot be
            // opened without heat-source access.
            if ((!security.hasPoolHeatSourceAccess() && entity.getSubType().equalsIgnoreCase("POOL")) || (!security.hasSpaHeatSourceAccess() && entity.getSubType().equalsIgnoreCase("SPA"))) {
                localHolder.heaterSelectorTextview.setEnabled(false);
                localHolder.heaterSelectorTextview.setAlpha(0.5f);
            } else {
                localHolder.heaterSelectorTextview.setEnabled(true);
                localHolder.heaterSelectorTextview.setAlpha(1f);
            }

        }

        private String getSolarTempStringToAppendToHeaterName(Entity bodyEntity) {
            boolean isSolar = bodyEntity.getSubType().equals("SOLAR");
            String tempString = "";
            if (isSolar || bodyEntity.getObjectName().equals("HXSLR")) {
                String probeName = getDB().getEntityByObjectName("SSS11").getParamString("PROBE", "");
                if (probeName.length() > 0) {
                    tempString = " (" + probeName + ") ";
                }
            }
            return tempString;
        }

        /*
         * Determines if the heat status icon should be shown and which icon to use.
         */
        private void showHeaterStatus(ViewHolder viewHolder, Entity bodyEntity) {
            // A result of -1 means no icon. INVISIBLE keeps the icon's space so the row layout
            // does not shift.
            Body b = new Body(context, bodyEntity);
            int resId = b.getHeatingModeImageResource(bodyEntity);
            if (resId == -1) {
                viewHolder.heatStatusImageView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.heatStatusImageView.setImageResource(resId);
                viewHolder.heatStatusImageView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A null entity, a missing STATUS or any value other than "ON" or "DLYON" counts as off.
         */
        private boolean isStatusOn(Entity bodyEntity) {
            if (bodyEntity != null) {
                Object status = bodyEntity.getParam("STATUS");
                if ("ON".equals(status) || "DLYON".equals(status))
                    return true;
            }
            return false;
        }

        /*
         * For a spa with manual heat enabled on the system and heater source "00000",
         * shows either the manual heat state or the last temperature.
         */
        private void checkForSpaManualHeat(ViewHolder viewHolder, Entity bodyEntity) {

            final String bodyType = bodyEntity.getSubType();


            // Each missing prerequisite is logged and ends the method, leaving the row as the
            // earlier bind steps set it.
            if (bodyType == null) {
                Timber.d("********** NULL POINTER:  TabBodyListView.checkForSpaManualHeat - bodyType = Null");
                return;
            }
            if (getDB() == null) {
                Timber.d("********** NULL POINTER:  TabBodyListView.checkForSpaManualHeat - db = Null");
                return;
            }
            Entity systemObject = getDB().getEntity("_5451");
            if (systemObject == null) {
                Timber.d("********** NULL POINTER:  TabBodyListView.checkForSpaManualHeat - systemObject = Null");
                return;
            }
            if (bodyType.equals("SPA")) {
                String heatMode = systemObject.getParamString("MANHT", "OFF");
                // The defaults mean a missing HTSRC ("ON") never matches "00000", while a missing
                // STATUS reads as OFF.
                String heaterSource = bodyEntity.getParamString("HTSRC", "ON");
                String status = bodyEntity.getParamString("STATUS", "OFF");
                if (heatMode.equals("ON")) {
                    // A spa with MANHT "ON", HTSRC "00000" and STATUS "ON" gets the fire icon, a
                    // visible heat container and "Manual Heat". STATUS "DLYON" matches neither
                    // branch and leaves the row unchanged.
                    if (heaterSource.equals("00000") && status.equals("ON")) {
                        viewHolder.heatStatusImageView.setImageResource(R.drawable.ic_fire);
                        viewHolder.heatStatusImageView.setVisibility(View.VISIBLE);
                        viewHolder.heatTempSelectorContainer.setVisibility(View.VISIBLE);
                        viewHolder.lastTempLabel.setVisibility(View.VISIBLE);
                        viewHolder.lastTempLabel.setText("Manual Heat");
                    } else if (heaterSource.equals("00000") && status.equals("OFF")) {
                        viewHolder.heatStatusImageView.setVisibility(View.INVISIBLE);
                        viewHolder.heatTempSelectorContainer.setVisibility(View.GONE);
                        viewHolder.lastTempLabel.setVisibility(View.VISIBLE);
                        viewHolder.lastTempLabel.setText("Last Temp");
                    }
                }

            }
        }

        /**
         * Nothing is saved locally; up to two separate SETPARAMLIST messages go out with the
         * SEND_PARAM_UPDATE action, MODE first, then HEATER. Picking a heater whose MODE is "8"
         * sends both. One with no MODE defaults to "1" and sends only HEATER.
         */
        private void setHeaterSelected(ViewHolder viewHolder, Entity bodyEntity, String newHeaterObjectName, String heaterMode) {
            /* Heater modes 7 to 10 also set the body's MODE. */
            if (heaterMode.equals("7") || heaterMode.equals("8") || heaterMode.equals("9") || heaterMode.equals("10")) {
                // Only the object name is copied, so the message carries MODE alone and not the
                // body's other parameters.
                Entity modeEntity = new Entity(bodyEntity.getObjectName());
                modeEntity.setParam("MODE", heaterMode);
                ObjectListMessage objectListMessage = new ObjectListMessage();
                objectListMessage.setCommand("SETPARAMLIST");
                objectListMessage.getObjectList().add(modeEntity);
                final Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
                intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
                startService(intent);
            }

            // Sent for every pick, including "00000".
            Entity entity = new Entity(bodyEntity.getObjectName());
            entity.setParam("HEATER", newHeaterObjectName);
            ObjectListMessage objectListMessage = new ObjectListMessage();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(entity);
            final Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
            intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
            startService(intent);

            // The containers follow the new heater straight away, without waiting for a
            // param-change event.
            updateViewDependOnHeater(newHeaterObjectName, viewHolder);

        }

        /**
         * "00000" hides both containers. A name the DB does not know returns early and leaves both
         * as they were. Otherwise the heat container shows, and the cool container also shows when
         * COOL is "ON" or SHOMNU contains the letter "e", as with SHOMNU "cde".
         */
        private void updateViewDependOnHeater(String heaterObjectName, ViewHolder viewHolder) {
            if (heaterObjectName.equals("00000")) { // Heat Mode off
                viewHolder.heatTempSelectorContainer.setVisibility(View.GONE);
                viewHolder.coolTempSelectorContainer.setVisibility(View.GONE);
            } else {
                Entity heaterEntity = getDB().getEntity(heaterObjectName);
                if (heaterEntity == null) {
                    return;
                }

                viewHolder.heatTempSelectorContainer.setVisibility(View.VISIBLE);
                String cool = heaterEntity.getParamString("COOL", "");
                String showMenuBitmask = heaterEntity.getParamString("SHOMNU", "");
                if (cool.equals("ON") || showMenuBitmask.contains("e")) {
                    viewHolder.coolTempSelectorContainer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.coolTempSelectorContainer.setVisibility(View.GONE);
                }

            }
        }

        @Override
        public int getLayoutResId() {
            // Layout inflated for each body row.
            return R.layout.tab_body_list;
        }

        /**
         * Views are looked up once per holder. The listeners read getEntity() at click time, so
         * they act on whichever body the holder is bound to then.
         */
        public class ViewHolder extends EntityConfigurationHolder {
            Switch controlSwitch;
            ImageView imageView;
            ImageView heatStatusImageView;
            TextView textView;
            ControlNumberStepper highTempStepper;
            ControlNumberStepper lowTempStepper;
            TextView heaterSelectorTextview;
            TextView tempLabel;
            TextView lastTempLabel;
            TextView frezeProtectionLabel;
            TextView lblCurrentDegreeSymbol;
            TextView unit_of_measurment;
            TextView heatTempLabel;
            Button heatTempSaveButton;
            View heatTempSelectorContainer;
            View coolTempSelectorContainer;

            public ViewHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
                super(itemView, onItemClickListener);

                controlSwitch = itemView.findViewById(R.id.pump_switch);
                // A click listener rather than a checked-change listener, so setChecked during
                // bind never sends a command; isChecked() here is already the toggled state.
                controlSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOffSwitchState2(controlSwitch.isChecked(), getEntity());
                    }
                });
                imageView = itemView.findViewById(R.id.imageView);
                heatStatusImageView = itemView.findViewById(R.id.heat_status_icon);
                textView = itemView.findViewById(R.id.label);
                highTempStepper = itemView.findViewById(R.id.heat_temp_stepper);
                lowTempStepper = itemView.findViewById(R.id.cool_temp_stepper);
                heaterSelectorTextview = itemView.findViewById(R.id.heater_selector_textview);
                heaterSelectorTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The heater list is captured, so the index the dialog returns selects the
                        // same entry whose name was shown. An empty list gives a dialog with no
                        // choices.
                        final Body b = new Body(TabBodyAdapterBinder.this.context, getEntity());
                        final List<Entity> availableHeaterList = b.getAvailableHeaters(getEntity());

                        String[] heaterNameList = new String[availableHeaterList.size()];
                        int i = 0;
                        for (Entity heater : availableHeaterList) {
                            heaterNameList[i++] = heater.getName();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(TabBodyListView.this.getContext());
                        builder.setTitle("Please Select Heater");
                        builder.setItems(heaterNameList, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String newHeaterObjectName = availableHeaterList.get(which).getObjectName();
                                String heaterSubType = availableHeaterList.get(which).getSubType();
                                // Defaults to "1", which is outside 7 to 10, so a heater without
                                // MODE sends only the HEATER change.
                                String heaterMode = availableHeaterList.get(which).getParamString("MODE", "1");


                                // Named from the picked entry's own MODE, as the dialog named it.
                                heaterSelectorTextview.setText(b.getHeaterNameToUse(newHeaterObjectName, heaterSubType, availableHeaterList.get(which)));
                                setHeaterSelected(ViewHolder.this, ViewHolder.this.entity, newHeaterObjectName, heaterMode);
                            }
                        });
                        AlertDialog alert = builder.create();
                        // Built on the list view's own context.
                        alert.show();
                    }
                });
                tempLabel = itemView.findViewById(R.id.temp);
                lastTempLabel = itemView.findViewById(R.id.body_on_count_label);
                frezeProtectionLabel = itemView.findViewById(R.id.freeze_protection);
                lblCurrentDegreeSymbol = itemView.findViewById(R.id.lblCurrentDegreeSymbol);
                unit_of_measurment = itemView.findViewById(R.id.unit_of_measurment);
                heatTempLabel = itemView.findViewById(R.id.heat_temp_label);
                heatTempSaveButton = itemView.findViewById(R.id.heat_temp_save_button);
                heatTempSelectorContainer = itemView.findViewById(R.id.heat_temp_container);
                coolTempSelectorContainer = itemView.findViewById(R.id.cool_temp_container);
            }
        }

    }


}
