/*
 * Binds each chemistry row of a settings list to editable widgets and sends the row's edits to the
 * controller through BackgroundService. bind fills the type, body and channel spinners, the name
 * field, the super-chlorinate toggle and three value controllers from the entity's params. It then
 * wires listeners that write into the entity and call startSaveTask. startSaveTask debounces edits
 * through one shared Handler and SaveRunnable; the runnable calls updateChemistry, which reads the
 * row's widgets into a SETPARAMLIST message, and then requestParams. The binder's fields hold
 * state shared by every row, such as the body list and the type of the row bound last, and the
 * context must be an Activity.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ChemistryAdapterBinder implements EntityAdapterBinder {

    /**
     * Passed in by the fragment; only setParam uses it, to look up bodies by object name.
     */
    private final NextGenDB.DatabaseProvider provider;
    private final Context context;
    private ArrayList<String> channels;
    private int currentChannel;
    /**
     * Subtype code of the row bound or changed last; every row shares it, so updateChemistry reads
     * the type from the row's own spinner instead.
     */
    private String currentType;
    private ArrayList<String> chemistryTypes;
    /**
     * Object id of the synthetic Pool/Spa body: the pool body's object name, a space, then the
     * pool body's SHARE param.
     */
    private String poolSpaBodyObjects = "";
    private ArrayList<String> bodyNames;
    /**
     * Loaded once in the constructor; bind may append the synthetic Pool/Spa entity, and body
     * spinner positions index this list directly.
     */
    private final List<Entity> bodyEntities;
    private final String poolSpaBodyName = "Pool/Spa";
    private final ChemistryConfigurationFragment chemistryConfigurationFragment;
    /**
     * Handler and runnable of the single pending debounced save; saveRunnable is null when none is
     * pending.
     */
    private Handler handler;
    private SaveRunnable saveRunnable;
    private boolean superChlorEnabled;
    boolean isSharedSystem = false;
    /**
     * Keeps the synthetic body from being appended again on later binds, because bodyEntities
     * outlives each bind.
     */
    boolean isPoolSpaEntityAdded = false;

    public ChemistryAdapterBinder(Context context, NextGenDB.DatabaseProvider provider, ChemistryConfigurationFragment chemistryConfigurationFragment) {
        this.context = context;
        this.provider = provider;
        this.chemistryConfigurationFragment = chemistryConfigurationFragment;
        bodyEntities = getDB().getAllBodies();
        // A first panel type of "SHARE" turns on the combined Pool/Spa body choice.
        isSharedSystem = getDB().getFirstPanelType().equals("SHARE");
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new ChemistryHolder(itemView, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final Entity chemistry) {
        final ChemistryHolder chemistryHolder = (ChemistryHolder) holder;
        chemistryHolder.bind(chemistry);

        ((Activity) context).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setup Chemistry type spinner
        chemistryTypes = new ArrayList<>();
        chemistryTypes.add("ICHEM");
        chemistryTypes.add("ICHLOR");
        // The list holds codes while the adapter shows display strings: getItem maps each code
        // through ChemistryMapper.getSubtypeString, so one position indexes both.
        chemistryHolder.typeSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
                chemistryTypes) {
            @Override
            public String getItem(int position) {
                String item = super.getItem(position);
                return ChemistryMapper.getSubtypeString(item);
            }
        });

        chemistryHolder.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of type switches panels and schedules a save; the spinner is
                // disabled further down, so selection comes from code.
                if (!currentType.equalsIgnoreCase(chemistryTypes.get(position))) {
                    currentType = chemistryTypes.get(position);
                    updateView(chemistryHolder);
                    startSaveTask(chemistry, chemistryHolder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bodyNames = new ArrayList<>();
        ArrayList<String> bodyIds = new ArrayList<>();

        // With several POOL bodies, the last one in the list wins.
        for (Entity body : bodyEntities) {
            if (isSharedSystem && body.getSubType().equals("POOL")) {
                String poolCircuitName = body.getParamString("SHARE");
                poolSpaBodyObjects = body.getObjectName() + " " + poolCircuitName;
            }
        }

        // The synthetic entity goes last, so its spinner position is bodyEntities.size() - 1.
        if (isSharedSystem & !isPoolSpaEntityAdded) {
            Entity poolSpaBodyEntity = new Entity();
            poolSpaBodyEntity.setName(poolSpaBodyName);
            poolSpaBodyEntity.setObjectType("BODY");
            poolSpaBodyEntity.setObjectName(poolSpaBodyObjects);
            bodyEntities.add(poolSpaBodyEntity);
            isPoolSpaEntityAdded = true;
        }

        // bodyNames and bodyIds are built in bodyEntities order, which keeps each spinner position
        // aligned with both lists.
        for (Entity body : bodyEntities) {
            bodyNames.add(body.getName());
            bodyIds.add(body.getObjectName());
        }

        // setup body spinner; a rebound row's listener of the chemistry it showed before must not
        // take this one's selection.
        chemistryHolder.bodySpinner.setOnItemSelectedListener(null);
        chemistryHolder.bodySpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                bodyNames));

        // Restore previously selected body
        String chemistryBodyParam = chemistry.getParamString("BODY");
        // Matches the chemistry's BODY param against object names, not display names.
        int index = bodyIds.indexOf(chemistryBodyParam);
        chemistryHolder.bodySpinner.setSelection(index);

        // Holds position + 1 of the last handled selection, with 0 meaning none yet; it is an
        // array so the anonymous listener can change it.
        final int[] currentAddress = {0};

        chemistryHolder.bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Repeated callbacks for the same position are ignored: picking position 2 stores
                // 3, and picking it again returns without saving.
                if (currentAddress[0] == position + 1)
                    return;

                currentAddress[0] = position + 1;
                String entityName = bodyEntities.get(position).getObjectName();
                chemistry.setParam("BODY", entityName);
                startSaveTask(chemistry, chemistryHolder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Setup COMM UART spinner
        channels = new ArrayList<>();
        // Sixteen entries, "1" to "16"; position p stands for channel p + 1.
        for (int i = 1; i < 17; i++) {
            channels.add(String.valueOf(i));
        }

        chemistryHolder.channelSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                channels));

        chemistryHolder.channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves only when the entity's COMUART differs; -1 is the fallback for a missing
                // param, and no channel equals it.
                currentChannel = position + 1;
                if (chemistry.getParamInt("COMUART", -1) != currentChannel) {
                    chemistry.setParam("COMUART", String.valueOf(currentChannel));
                    startSaveTask(chemistry, chemistryHolder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Drops the watcher from this holder's earlier bind, so text typed into a recycled row
        // does not rename the chemistry it showed before.
        chemistryHolder.name.removeTextChangedListener(chemistryHolder.nameWatcher);
        chemistryHolder.name.addTextChangedListener(chemistryHolder.nameWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Skips edits whose removed and inserted lengths match, such as replacing one
                // character with another.
                if (before == count) return;

                chemistry.setName(s.toString());
                startSaveTask(chemistry, chemistryHolder);
            }
        });

        chemistryHolder.superChlorContainer.setOnClickListener(view -> {
            // Flips the checkbox's current state; the save picks it up because updateChemistry
            // reads isChecked.
            superChlorEnabled = !chemistryHolder.superChlorCheckbox.isChecked();
            chemistryHolder.superChlorCheckbox.setChecked(superChlorEnabled);
            startSaveTask(chemistry, chemistryHolder);
        });

        // Setup iChlor param change callbacks
        chemistryHolder.outputController1.setCurrentValue(60L);
        chemistryHolder.outputController2.setCurrentValue(10L);
        chemistryHolder.timeoutController.setCurrentValue(1L);

        chemistryHolder.outputController1.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(long oldValue, long newValue) {
                startSaveTask(chemistry, chemistryHolder);
            }
        });

        chemistryHolder.outputController2.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(long oldValue, long newValue) {
                startSaveTask(chemistry, chemistryHolder);
            }
        });

        chemistryHolder.timeoutController.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
            @Override
            public void onValueChanged(long oldValue, long newValue) {
                startSaveTask(chemistry, chemistryHolder);
            }
        });

        // ChemistryMapper flattens the entity's params into a map; keys it leaves out keep the
        // widget defaults.
        HashMap<String, String> params = ChemistryMapper.getParams(chemistry, getDB());
        currentType = params.get("SUBTYP");
        chemistryHolder.typeSpinner.setSelection(chemistryTypes.indexOf(currentType));
        chemistryHolder.typeSpinner.setEnabled(false);
        chemistryHolder.typeSpinner.setAlpha(0.5f);

        chemistryHolder.name.setText(chemistry.getName());
        chemistryHolder.output1Body.setText(R.string.pool);
        chemistryHolder.output2Body.setText(R.string.spa);

        if (params.containsKey("PRIM"))
            chemistryHolder.outputController1.setCurrentValue(Integer.parseInt(params.get("PRIM")));
        if (params.containsKey("SEC"))
            chemistryHolder.outputController2.setCurrentValue(Integer.parseInt(params.get("SEC")));
        if (params.containsKey("TIMOUT"))
            chemistryHolder.timeoutController.setCurrentValue(Integer.parseInt(params.get("TIMOUT")) / 3600);
        if (params.containsKey("COMUART")) {
            // An empty COMUART counts as channel 1, and any value above 16 falls back to 1; "16"
            // selects position 15.
            String channelString = params.get("COMUART").equals("") ? "1" : params.get("COMUART");
            currentChannel = Integer.parseInt(channelString);
            if (currentChannel > 16)
                currentChannel = 1;

            chemistryHolder.channelSpinner.setSelection(currentChannel - 1);
        }
        // The presence of the SUPER key alone ticks the checkbox, whatever its value.
        superChlorEnabled = params.containsKey("SUPER");
        chemistryHolder.superChlorCheckbox.setChecked(superChlorEnabled);

        chemistryHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog hands deletion to the fragment, which sends the request.
                new AlertDialog.Builder((Activity) context)
                        .setTitle(R.string.chemistry_remove_chemistry)
                        .setMessage(R.string.chemistry_remove_chemistry_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            chemistryConfigurationFragment.deleteEntity(chemistry);
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Runs last so the panels match the type just read from the params.
        updateView(chemistryHolder);
    }

    /**
     * Debounce: each change cancels the pending save and schedules a new one 3 seconds later. A
     * burst of edits sends a single update with the widgets' latest state; a pending save for
     * another chemistry is sent at once. The no-argument Handler posts to the calling thread's
     * looper.
     */
    private void startSaveTask(Entity chemistry, ChemistryHolder chemistryHolder) {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            if (saveRunnable.chem != chemistry) saveRunnable.run();
        }

        handler = new Handler();

        saveRunnable = new SaveRunnable(chemistry, chemistryHolder);

        // E.g. edits at 0 s and 2 s to one chemistry send one update at 5 s; an edit to a second
        // chemistry at 2 s sends the first chemistry at once and the second at 5 s.
        handler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Sends only the edited params under the chemistry's object name. Name, type, body, channel and
     * iChlor values are read from this row's widgets, not from the binder's fields, which hold the
     * row bound last.
     */
    private void updateChemistry(Entity chemistry, ChemistryHolder chemistryHolder) {
        // Built from the object name alone, so only the keys set below are sent.
        Entity updateParamsObj = new Entity(chemistry.getObjectName());
        updateParamsObj.setParam("SNAME", chemistryHolder.name.getText().toString());
        String currentType = chemistryTypes.get(chemistryHolder.typeSpinner.getSelectedItemPosition());
        updateParamsObj.setParam("SUBTYP", currentType);
        // The selected position indexes bodyEntities, the list the adapter was built from, so the
        // synthetic Pool/Spa entry sends its joined id.
        String bodyId = bodyEntities.get(chemistryHolder.bodySpinner.getSelectedItemPosition()).getObjectName();
        updateParamsObj.setParam("BODY", bodyId);
        // Position 0 sends "1".
        updateParamsObj.setParam("COMUART", String.valueOf(chemistryHolder.channelSpinner.getSelectedItemPosition() + 1));

        // ICHEM sends only the common keys; ICHLOR adds its timeout, super-chlorinate flag and two
        // outputs.
        switch (currentType) {
            case "ICHEM":
                break;
            case "ICHLOR":
                // Converts hours back to seconds: a timeout of 2 sends 7200.
                updateParamsObj.setParam("TIMOUT", Long.valueOf(chemistryHolder.timeoutController.getCurrentValue() * 3600L));
                updateParamsObj.setParam("SUPER", chemistryHolder.superChlorCheckbox.isChecked() ? "ON" : "OFF");
                updateParamsObj.setParam("PRIM", Long.valueOf(chemistryHolder.outputController1.getCurrentValue()));
                updateParamsObj.setParam("SEC", Long.valueOf(chemistryHolder.outputController2.getCurrentValue()));
                break;
        }

        ObjectListMessage objectListMessage = new ObjectListMessage();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(updateParamsObj);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
        // A failed start is logged, and the edit is not retried.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void updateView(ChemistryHolder holder) {
        // currentType is unset until bind reads the params, so no panel changes before then.
        if (currentType == null)
            return;

        switch (currentType) {
            case "ICHEM":
                holder.channelPanel.setVisibility(View.VISIBLE);
                holder.outputLabel.setVisibility(View.GONE);
                holder.output1.setVisibility(View.GONE);
                holder.output2.setVisibility(View.GONE);
                holder.superChlorContainer.setVisibility(View.GONE);
                holder.timeoutContainer.setVisibility(View.GONE);
                break;
            case "ICHLOR":
            // Any type other than ICHEM gets the chlorinator layout.
            default:
                holder.channelPanel.setVisibility(View.GONE);
                holder.outputLabel.setVisibility(View.VISIBLE);
                holder.output1.setVisibility(View.VISIBLE);
                holder.output2.setVisibility(View.VISIBLE);
                holder.superChlorContainer.setVisibility(View.VISIBLE);
                holder.superChlorCheckbox.setVisibility(View.VISIBLE);
                holder.timeoutContainer.setVisibility(View.VISIBLE);
                holder.output1Body.setText(R.string.pool);
                holder.output2Body.setText(R.string.spa);
                break;

        }
    }

    /**
     * Formats one param into a label, or hides the view when there is nothing to show; empty
     * values count as unset, and so does a value equal to the key's own name for most keys.
     */
    private void setParam(TextView textView, Entity entity, String param) {
        String value = entity.getParamString(param);
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
            return;
        }

        switch (param) {
            case "BODY":
                // A BODY id not found in the database hides the label rather than showing a raw
                // id.
                Entity bodyEntity = provider.getDB().getEntity(value);
                if (bodyEntity != null) {
                    value = "Body: " + bodyEntity.getName();
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                break;
            case "COMUART":
                if ("COMUART".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                value = "Channel: " + value;
                break;
            case "TIMOUT":
                if ("TIMOUT".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                // Seconds to whole hours: "5400" shows "HRS: 1".
                int secs = Integer.valueOf(value);
                int hours = secs / 3600;
                value = "HRS: " + hours;
                break;
            case "SEC":
                if ("SEC".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                // SEC is labelled with the body named by the SHARE param, and PRIM with the one
                // named by BODY; a missing body hides the label.
                String poolId = entity.getParamString("SHARE");
                Entity poolEntity = provider.getDB().getEntity(poolId);
                if (poolEntity != null) {
                    value = poolEntity.getName() + ": " + value + "%";
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                break;
            case "PRIM":
                if ("PRIM".equals(value)) {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                String spaId = entity.getParamString("BODY");
                Entity spaEntity = provider.getDB().getEntity(spaId);
                if (spaEntity != null) {
                    value = spaEntity.getName() + ": " + value + "%";
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);
                    return;
                }
                break;
            case "SUBTYP":
                value = "Type: " + ChemistryMapper.getSubtypeString(value);
                break;
            case "SUPER":
                // Only an unset or "OFF" value reads OFF; any other value reads ON.
                if ("SUPER".equals(value) || "OFF".equals(value)) {
                    value = "Super-Chlorinate: OFF";
                    break;
                }
                value = "Super-Chlorinate: ON";
                break;

        }

        textView.setText(value);
        textView.setVisibility(View.VISIBLE);
    }

    private NextGenDB getDB() {
        // Requires the context to be an Activity whose application is NextGenApplication.
        return ((NextGenApplication) ((Activity) context).getApplication()).getDB();
    }

    private void requestParams(Entity chemistry) {
        // Sent after each save to ask the service for the chemistry's params, addressed by its
        // object name.
        ObjectListMessage<RequestObject> reqObjList = ChemistryMapper.createRequestParamMessage(chemistry.getObjectName());

        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", reqObjList);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_chemistry_view;
    }

    /**
     * Captures the chemistry and holder when it is scheduled, so the save reads that row's widgets
     * at run time.
     */
    private class SaveRunnable implements Runnable {
        Entity chem;
        ChemistryHolder holder;

        SaveRunnable(Entity chem, ChemistryHolder holder) {
            this.chem = chem;
            this.holder = holder;
        }

        @Override
        public void run() {
            // Clears the pending slot only if this runnable still holds it, so a later
            // startSaveTask neither cancels it nor runs it again.
            if (saveRunnable == this) saveRunnable = null;
            updateChemistry(chem, holder);
            requestParams(chem);
        }
    }

    /**
     * Name field, super-chlorinate container and checkbox start hidden (a chlorinator's row shows
     * the last two) and the type spinner starts disabled. The second output is capped at 20.
     */
    static class ChemistryHolder extends EntityConfigurationHolder {

        private final EditText name;
        /**
         * Kept so bind can remove the previous watcher before adding a new one.
         */
        private TextWatcher nameWatcher;
        private final View output1;
        private final View output2;
        private final View outputLabel;
        private final View superChlorContainer;
        private final View timeoutContainer;
        private final TextView output1Body;
        private final TextView output2Body;
        private final ParamControllerView outputController1;
        private final ParamControllerView outputController2;
        private final ParamControllerView timeoutController;
        private final CheckBox superChlorCheckbox;
        private final Spinner typeSpinner;
        private final Spinner bodySpinner;
        private final View channelPanel;
        private final Spinner channelSpinner;
        private final Button deleteButton;

        ChemistryHolder(View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(view, onItemClickListener);

            name = view.findViewById(R.id.name);
            name.setVisibility(View.GONE);
            output1 = view.findViewById(R.id.output1);
            output2 = view.findViewById(R.id.output2);
            outputLabel = view.findViewById(R.id.output_label);
            superChlorContainer = view.findViewById(R.id.chlor_container);
            superChlorContainer.setVisibility(View.GONE);
            timeoutContainer = view.findViewById(R.id.timeout_container);
            output1Body = view.findViewById(R.id.output1_body);
            output2Body = view.findViewById(R.id.output2_body);
            outputController1 = view.findViewById(R.id.output_controller1);
            outputController2 = view.findViewById(R.id.output_controller2);
            outputController2.setMaxValue(20);
            timeoutController = view.findViewById(R.id.timeout);
            superChlorCheckbox = view.findViewById(R.id.chlor_checkbox);
            superChlorCheckbox.setVisibility(View.GONE);
            typeSpinner = view.findViewById(R.id.type_spinner);
            typeSpinner.setEnabled(false);
            bodySpinner = view.findViewById(R.id.body_spinner);
            channelPanel = view.findViewById(R.id.channel_panel);
            channelSpinner = view.findViewById(R.id.channel_spinner);
            deleteButton = view.findViewById(R.id.delete_button);
        }
    }
}
