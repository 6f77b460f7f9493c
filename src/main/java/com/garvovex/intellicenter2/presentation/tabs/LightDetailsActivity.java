/*
 * Shows the detail screen for one light or light group, passed in as Gson JSON under CHOSEN_LIGHT
 * and then replaced by the matching database copy. onCreate wires the views, then fills in the
 * colour-mode tile or the dimmer slider, the action button grid and the group controls. Each user
 * action builds a one-entity SETPARAMLIST message and hands it to BackgroundService through
 * sendUpdate. For light groups, pressing Swim, Set or Sync greys the controls and shows a progress
 * bar until a bus NotifyListEvent reports no sequence flag ON. The activity listens on the bus
 * only between onResume and onPause.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.model.LightBackgroundColor;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.rangSlider.RangeSliderView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.garvovex.intellicenter2.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class LightDetailsActivity extends NextGenActivity{

    /**
     * Intent extra key whose value is the Gson JSON of an Entity; read in onCreate and reused to
     * hand the light to LightColorListActivity.
     */
    public static final String CHOSEN_LIGHT = "chosen_light";

    private ImageView ivBackContent;
    private TextView toolbar_title;
    /**
     * Starts as the entity decoded from the intent; updateLightData swaps it for the database copy
     * with the same object name, so later reads of USE, LIMIT and USAGE see stored values.
     */
    private Entity chosenLight;

    private GridLayout buttonGrid;
    private GridLayout syncSwimButtonGrid;
    
    /**
     * The three group sequence buttons stay null unless the light is a group, so every use checks
     * for null.
     */
    private Button swimButton = null;
    private Button syncButton = null;
    private Button setButton = null;
    private View lightModeContainer;
    private View dimmerContainer;
    /**
     * Created lazily by the first showProgress call and reused after that.
     */
    private ProgressBar mProgressBar = null;
    private LinearLayout lightsContainer;

    /**
     * Assigned only for light groups; showProgress and hideProgress dereference it, which holds
     * only because both return early for non-groups.
     */
    private TextView syncLabel = null;
    private TextView lightModeLabel;
    private ImageView icon;
    private ArrayList<LightMode> lightModes;
    private ArrayList<LightMode> syncSwimActions;
    private RangeSliderView dimmerControl;
    /**
     * Maps each dimmer slider index to a percentage, for example index 4 gives 70 in the
     * eight-step DIMMER list.
     */
    private ArrayList<Integer> dimmerValues;
    private TextView dimmerLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_details);

        this.getIntent().getStringExtra(CHOSEN_LIGHT);
        Gson gson = new Gson();
        chosenLight = gson.fromJson(this.getIntent().getStringExtra(CHOSEN_LIGHT), Entity.class);

        ivBackContent = findViewById(R.id.ivBackContact);

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(chosenLight.getName());

        ivBackContent.setOnClickListener(view -> {
            onBackPressed();
        });

        buttonGrid = findViewById(R.id.button_grid);
        syncSwimButtonGrid = findViewById(R.id.sync_swim_button_grid);
        syncSwimButtonGrid.setVisibility(View.VISIBLE);
        lightModeContainer = findViewById(R.id.light_mode);
        lightModeLabel = findViewById(R.id.light_mode_label);
        icon = findViewById(R.id.icon);
        lightsContainer = findViewById(R.id.lights_container);

        // Opens the colour list for the current chosenLight; by click time this is the refreshed
        // database copy, not the raw intent value.
        lightModeContainer.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), LightColorListActivity.class);
            Gson lightModeGson = new Gson();
            intent.putExtra(CHOSEN_LIGHT, lightModeGson.toJson(chosenLight));
            startActivity(intent);
        });

        dimmerContainer = findViewById(R.id.dimmer_container);
        dimmerControl = findViewById(R.id.dimmer_control);
        dimmerLabel = findViewById(R.id.dimmer_label);
        dimmerLabel.setText("");
        // Each slide sends LIMIT as the percentage at that index, for example index 0 on a
        // non-DIMMER light sends "50".
        dimmerControl.setOnSlideListener(index -> {
            dimmerLabel.setText(dimmerValues.get(index).toString() + "%");
            if (chosenLight == null) {
                return;
            }
            if (dimmerValues == null) {
                return;
            }
            Entity entity = new Entity(chosenLight.getObjectName());
            entity.setParam("LIMIT", dimmerValues.get(index).toString());
            ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(entity);
            sendUpdate(objectListMessage);
        });


        // Only groups get Swim, Set and Sync; each button sends its own parameter name with value
        // ON.
        if (Entity.isLightGroup(chosenLight)) {
            swimButton = findViewById(R.id.button_swim);
            if (swimButton != null) {
                swimButton.setVisibility(View.VISIBLE);
                setActionListener(swimButton, "SWIM");
            }
            setButton = findViewById(R.id.button_set);
            if (setButton != null) {
                setButton.setVisibility(View.VISIBLE);
                setActionListener(setButton, "SET");
            }
            syncButton = findViewById(R.id.button_sync);
            if (syncButton != null) {
                syncButton.setVisibility(View.VISIBLE);
                setActionListener(syncButton, "SYNC");

            }

            syncLabel = findViewById(R.id.syncswimset_label);
            // Hidden until showProgress uses it as the "in progress" banner.
            syncLabel.setVisibility(View.GONE);
        }

        // populateLightMode runs first because it refreshes chosenLight from the database, and
        // populateActionButtons then reads USAGE from that refreshed copy. The progress check runs
        // last, after the group buttons it may disable have been looked up.
        populateLightMode();
        populateActionButtons();
        populateGroupLights();
        ShowSwimProgressIfActive();
    }

    /**
     * The parameter name passed in becomes the key set to ON. The controls are disabled before the
     * send, and only a later NotifyListEvent with no flag ON enables them again.
     */
    private void setActionListener(Button button, String set) {
        button.setOnClickListener(view -> {
            Entity entity = new Entity(chosenLight.getObjectName());
            entity.setParam(set, "ON");
            disableButtons();
            showProgress();
            ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(entity);
            sendUpdate(objectListMessage);

        });
    }



    /**
     * Scans every light group in the database, not just the chosen one, so a sequence running on
     * any group greys this screen when it opens. Nothing here re-enables the controls; that is
     * left to onNotifyListEvent.
     */
    private void ShowSwimProgressIfActive() {

        if (!Entity.isLightGroup(chosenLight)) {
            return;
        }

        List<Entity> entities = getDB().getAllLightGroups();
        for (Entity entity : entities) {
            String swimValue = entity.getParamString("SWIM");
            String setValue = entity.getParamString("SET");
            String syncValue = entity.getParamString("SYNC");

            if ((swimValue != null && !swimValue.isEmpty()) ||
                    (syncValue != null && !syncValue.isEmpty()) ||
                    (setValue != null && !setValue.isEmpty())) {

                Timber.d("swimValue = " + swimValue);
                if ("ON".equals(swimValue) || "ON".equals(setValue) || "ON".equals(syncValue)) {
                    disableButtons();
                    showProgress();
                }
            }
        }
    }

    /**
     * The two containers are hidden first, and at most one is shown again: colour capability wins
     * over dimming.
     */
    private void populateLightMode() {
        if (chosenLight == null) {
            return;
        }
        updateLightData();
        lightModeContainer.setVisibility(View.GONE);
        dimmerContainer.setVisibility(View.GONE);
        if (chosenLight.hasLightColorCapabilities()) {
            String lightModeString = chosenLight.getParamString("USE");
            lightModeContainer.setVisibility(View.VISIBLE);
            // The USE parameter names the active colour mode; setLightBackground ignores a value
            // that getLightMode resolves to null.
            setLightBackground(Entity.getLightMode(lightModeString));
        } else if (chosenLight.isDimmable()) {
            dimmerContainer.setVisibility(View.VISIBLE);
            if ("DIMMER".equals(chosenLight.getSubType())) {
                dimmerValues = new ArrayList<>();
                // DIMMER subtypes get eight steps from 30 to 100; other dimmable lights get three
                // steps: 50, 75 and 100.
                Collections.addAll(dimmerValues, 30, 40, 50, 60, 70, 80, 90, 100);
                dimmerControl.setRangeCount(dimmerValues.size());
            }
            else {
                dimmerValues = new ArrayList<>();
                Collections.addAll(dimmerValues, 50, 75, 100);
                dimmerControl.setRangeCount(dimmerValues.size());
            }

            // For LIMIT "70" on a DIMMER light, indexOf gives 4 and the label reads "70%". A value
            // missing from the list gives -1, and a null or non-numeric value throws in parseInt
            // before setInitialIndex runs, leaving the slider at its default and the label empty.
            String limit = chosenLight.getParamString("LIMIT");
            try {
                dimmerControl.setInitialIndex(dimmerValues.indexOf(Integer.parseInt(limit)));

                dimmerLabel.setText(limit + "%");
            } catch (Exception e) {
            }
        }
    }

    /**
     * The match is by object name. If several lights match, the last one wins; if none match, the
     * intent copy is kept.
     */
    private void updateLightData() {
        NextGenDB db = getDB();
        List<Entity> entities = db.getAllLights();
        for (Entity aLight : entities) {
            if (aLight.getObjectName().equals(chosenLight.getObjectName())) {
                chosenLight = aLight;
            }
        }
    }

    private void setLightBackground(LightMode lightMode) {
        if (lightMode == null) {
            return;
        }
        if (lightModeLabel != null) {
            lightModeLabel.setText(lightMode.getName());
        }

        // Six single-letter flags select a picture resource. Any other flag paints a solid fill
        // from the first colour of the mode's background colours.
        switch (lightMode.getFlag()) {
            case "a":
                icon.setBackgroundResource(R.drawable.americanmode);
                break;
            case "M":
                icon.setBackgroundResource(R.drawable.romancemode);
                break;
            case "S":
                icon.setBackgroundResource(R.drawable.californiasunsetmode);
                break;
            case "o":
                icon.setBackgroundResource(R.drawable.royalmode);
                break;
            case "y":
                icon.setBackgroundResource(R.drawable.partymode);
                break;
            case "b":
                icon.setBackgroundResource(R.drawable.caribbeanmode);
                break;
            default:
                int[] colors = lightMode.getBackgroundColor().getColors();
                icon.setBackgroundColor(colors[0]);
                break;
        }

    }

    public void showProgress() {
        if (!Entity.isLightGroup(chosenLight)) {
            return;
        }

        // Posted to the UI thread so the bus handler can call it whichever thread delivers the
        // event.
        LightDetailsActivity.this.runOnUiThread(() -> {

            if (mProgressBar == null) {
                mProgressBar = DialogFactory.DProgressBar(LightDetailsActivity.this);
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            syncLabel.setText("Light Group Sequence in Progress...");
            syncLabel.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The exception is swallowed so that a pause without a matching registration does not
            // crash.
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means group status events are only handled
        // while the screen is visible.
        BusProvider.getUInstance().register(this);
    }

    public void hideProgress() {
        if (!Entity.isLightGroup(chosenLight)) {
            return;
        }

        LightDetailsActivity.this.runOnUiThread(() -> {
            syncLabel.setVisibility(View.GONE);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With no mode, a fixed single-colour default and the label "--" are used. A mode with one
     * colour gets a rounded solid fill with a one-dip border. More colours get a diagonal linear
     * gradient, rebuilt by the shader factory whenever the drawable is resized.
     */
    private void setLightModeBackground(LightMode lightMode) {
        LightBackgroundColor lightBackgroundColor = new LightBackgroundColor(new int[] { -4473925 }, new float[] { 1 });

        lightModeLabel.setText("--");

        if (lightMode != null) {
            lightBackgroundColor = lightMode.getBackgroundColor();
            lightModeLabel.setText(lightMode.getName());
        }

        if (lightBackgroundColor.getColors().length == 1) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(lightBackgroundColor.getColors()[0]);
            drawable.setCornerRadius(Utilities.getDIPvalue(this, 20));
            drawable.setStroke(Utilities.getDIPvalue(this, 1), lightBackgroundColor.getBorderColor());

            lightModeContainer.setBackground(drawable);
        } else {
            final LightBackgroundColor finalBackgroundColor = lightBackgroundColor;
            ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    return new LinearGradient(0, 0, width, height,
                            finalBackgroundColor.getColors(),
                            finalBackgroundColor.getColorPositions(),
                            Shader.TileMode.CLAMP);
                }
            };

            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape(new RectShape());
            paintDrawable.setCornerRadius(Utilities.getDIPvalue(this, 20));
            paintDrawable.setShaderFactory(shaderFactory);

            lightModeContainer.setBackground(paintDrawable);
        }

        lightModeLabel.setTextColor(lightBackgroundColor.getTexColor());
    }

    private void populateGroupLights() {
        if (chosenLight == null) {
            return;
        }

        // Circuit groups keep the lights container as laid out; every other light hides it.
        final String SUB_TYPE_CIRCUIT_GROUP = "CIRCGRP";
        if (SUB_TYPE_CIRCUIT_GROUP.equals(chosenLight.getSubType())) {
            return;
        }

        lightsContainer.setVisibility(View.GONE);
    }

    /**
     * Only lightModes feed the grid here. Each LightMode carries a flag matched against USAGE, a
     * code sent as ACT, and the button label.
     */
    private void populateActionButtons() {
        // Sync, Swim, Set
        syncSwimActions = new ArrayList<>();
        syncSwimActions.add(new LightMode('c', "SYNC", "Sync", false));
        syncSwimActions.add(new LightMode('s', "SWIM", "Swim", false));
        syncSwimActions.add(new LightMode('r', "SET", "Set", false));

        lightModes = new ArrayList<>();
        lightModes.add(new LightMode('u', "Thump", "Thumper", false));
        lightModes.add(new LightMode('m', "MODE", "Mode", false));
        lightModes.add(new LightMode('t', "RESET", "Reset", false));
        lightModes.add(new LightMode('h', "HOLD", "Hold", false));
        lightModes.add(new LightMode('Q', "RECALL", "Recall", false));
        lightModes.add(new LightMode('p', "STOP", "Stop", false));

        buildButtonGrid(buttonGrid, lightModes);
    }

    /**
     * Columns fill left to right, and the column advances only when a button is actually added.
     * With three columns and five matching actions, buttons land at (0,0), (0,1), (0,2), (1,0) and
     * (1,1). Any actions left once the grid's rows are used up are dropped by the early return.
     */
    private void buildButtonGrid(GridLayout gridLayout, ArrayList<LightMode> actions) {
        if (chosenLight == null) {
            return;
        }
        int column = 0;
        int row = 0;
        for (LightMode action : actions) {
            if (column > gridLayout.getColumnCount() - 1) {
                row++;
                column = 0;
                if (row > gridLayout.getRowCount() - 1) {
                    return;
                }
            }
            // Only actions listed in the light's USAGE flags get a button
            if (chosenLight.getParamString("USAGE").contains(action.getFlag())) {
                gridLayout.addView(getButton(row, column, action));
                column++;
            }
        }
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent notifyListEvent){
        for (Entity entity : notifyListEvent.entities) {
            // Only entities whose object name contains "GRP" are checked for sequence flags. The
            // block acts only when at least one of SWIM, SYNC or SET is non-empty.
            if (entity.getObjectName().contains("GRP")){
                String swimValue = entity.getParamString("SWIM");
                String setValue = entity.getParamString("SET");
                String syncValue = entity.getParamString("SYNC");
                if ((swimValue != null && !swimValue.isEmpty() )||
                        (syncValue != null && !syncValue.isEmpty()) ||
                        (setValue != null && !setValue.isEmpty()))  {

                    Timber.d("swimValue = " + swimValue);
                    Timber.d("syncValue = " + syncValue);
                    Timber.d("setValue = " + setValue);
                    if ("ON".equals(swimValue) || "ON".equals(setValue) || "ON".equals(syncValue)) {
                        disableButtons();
                        showProgress();
                        // Returning stops processing of the rest of the event, so later entities,
                        // including a USE change for this light, are not applied.
                        return;
                    } else {
                        // All flags are present but none is ON, which means the sequence finished,
                        // so the controls are restored.
                        enableButtons();
                        hideProgress();
                    }
                }
            }

            // Any entity in the event with a known USE mode repaints the icon. Entities for other
            // lights are skipped.
            String lightModeString = entity.getParamString("USE");
            // Only an entity with this light's object name and a USE value that resolves to a
            // known mode repaints the icon.
            if (chosenLight.getObjectName().equals(entity.getObjectName())
                    && lightModeString != null && !lightModeString.isEmpty() && Entity.getLightMode(lightModeString) != null){
                LightDetailsActivity.this.runOnUiThread(() -> {
                    setLightBackground(Entity.getLightMode(lightModeString));
                });
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item reports itself handled; only the home item also closes the screen.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private Button getButton(int row, int column, LightMode lightMode) {
        GridLayout.Spec columnSpec = GridLayout.spec(column);
        GridLayout.Spec rowSpec = GridLayout.spec(row);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
        // Margins and padding are raw pixel values, not converted from dip.
        layoutParams.setMargins(0, 0, 16, 16);
        layoutParams.width = GridLayout.LayoutParams.WRAP_CONTENT;

        Button button = new Button(this);
        button.setTextColor(this.getResources().getColor(R.color.white));
        button.setLayoutParams(layoutParams);
        button.setText(lightMode.getName());
        button.setTextSize(16);
        button.setPadding(16, 16, 16, 16);
        // Clearing the state list animator removes the default raised press animation, which only
        // exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }
        button.setBackgroundColor(this.getResources().getColor(R.color.garvovex_blue_bright));

        // Each grid button sends ACT set to its mode's code, for example "HOLD" for the Hold
        // button.
        button.setOnClickListener(view -> {
            if (chosenLight == null) {
                return;
            }
            Entity entity = new Entity(chosenLight.getObjectName());
            entity.setParam("ACT", lightMode.getCode());
            ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(entity);
            sendUpdate(objectListMessage);
        });

        return button;
    }

    /**
     * Does nothing for single lights, whose screen has no sequence buttons. The colour-mode tile
     * is greyed as well, so a colour change cannot be started during a sequence.
     */
    private void disableButtons(){

        if (!Entity.isLightGroup(chosenLight)) {
            return;
        }

        LightDetailsActivity.this.runOnUiThread(()-> {
            if (swimButton != null) {
                swimButton.setEnabled(false);
                swimButton.setAlpha(.5f);
            }

            if (syncButton != null) {
                syncButton.setEnabled(false);
                syncButton.setAlpha(.5f);
            }

            if (setButton != null) {
                setButton.setEnabled(false);
                setButton.setAlpha(.5f);
            }

            lightModeContainer.setEnabled(false);
            lightModeContainer.setAlpha(.5f);
        });


    }

    /**
     * Mirror of disableButtons: restores full opacity and clicks on the same four views.
     */
    private void enableButtons(){
        if (!Entity.isLightGroup(chosenLight)) {
            return;
        }

        LightDetailsActivity.this.runOnUiThread(() -> {
            if (swimButton != null) {
                swimButton.setEnabled(true);
                swimButton.setAlpha(1f);
            }

            if (syncButton != null) {
                syncButton.setEnabled(true);
                syncButton.setAlpha(1f);
            }

            if (setButton != null) {
                setButton.setEnabled(true);
                setButton.setAlpha(1f);
            }

            lightModeContainer.setEnabled(true);
            lightModeContainer.setAlpha(1f);

        });
    }

    @Override
    public NextGenDB getDB() {
        try {
            return ((NextGenApplication) getApplication()).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    @Override
    public void sendUpdate(ObjectListMessage objectListMessage) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
        startService(intent);
    }
}
