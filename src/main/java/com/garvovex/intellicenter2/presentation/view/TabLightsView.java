/*
 * Shows lights and light groups from the local store as clickable rows, each with a status control
 * and a mode label, plus buttons to switch all lights on or off. The two-argument constructor
 * joins the event bus, builds the layout, applies the lights-access check and fills both lists
 * through refreshView. Later bus events about circuits or light-group sequences rebuild both lists
 * on the UI thread. Bus registration follows window attachment only when busEnabled is set.
 * Without lights access, rows open no details screen, controls are disabled, and the buttons and
 * containers are dimmed.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.model.LightBackgroundColor;
import com.garvovex.intellicenter2.application.model.LightMode;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.tabs.LightDetailsActivity;
import com.garvovex.intellicenter2.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.List;

import timber.log.Timber;

/**
 * View for Lights<br>
 */
public class TabLightsView extends TabView implements View.OnClickListener {

    private LinearLayout light_listContainer;
    private LinearLayout lightgroup_listContainer;
    private LinearLayout light_Container;
    private LinearLayout lightGroup_Container;
    private TextView lights_header;
    private TextView light_groups_header;
    private Button allLightsOnButton;
    private Button allLightsOffButton;

    /**
     * Field initializers run after the super constructor, so getContext() is already valid here.
     */
    private final Security security = new Security(getContext());
    private LinearLayout.LayoutParams margins;
    private ViewGroup container;
    /**
     * Set only by the two-argument constructor and needed for re-registration on reattach, so an
     * instance built with the one-argument constructor never joins the bus.
     */
    private boolean busEnabled;
    /**
     * Whether the view is currently registered, so register and unregister are never repeated.
     */
    private boolean busRegistered;

    public TabLightsView(Context context) {
        super(context);
    }

    public TabLightsView(Context context, ViewGroup container) {
        super(context);

        this.container = container;

        // One params object is shared by every light row: full width, with 20 px top and bottom
        // margins.
        margins = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        margins.setMargins(0, 20, 0, 20);

        BusProvider.getUInstance().register(this);
        busEnabled = true;
        busRegistered = true;

        initLayout();
    }

    private void initLayout() {

        ScrollView scrollView;

        scrollView = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.tab_lights, container, false);

        light_listContainer = (LinearLayout) scrollView.findViewById(R.id.light_list_container);
        lightgroup_listContainer = (LinearLayout) scrollView.findViewById(R.id.light_group_list_container);
        light_Container = (LinearLayout) scrollView.findViewById(R.id.light_container);
        lightGroup_Container = (LinearLayout) scrollView.findViewById(R.id.light_group_container);
        lights_header = (TextView) scrollView.findViewById(R.id.lights_list_header);
        light_groups_header = (TextView) scrollView.findViewById(R.id.light_groups_list_header);
        allLightsOnButton = (Button) scrollView.findViewById(R.id.all_lights_on);
        allLightsOffButton = (Button) scrollView.findViewById(R.id.all_lights_off);

        // Click listeners are attached only with access, so onClick runs only then. Otherwise the
        // buttons and both containers are disabled and drawn at half opacity. Disabling a
        // LinearLayout does not disable its children, so addLights also disables each row control.
        if (security.hasLightsAccess()) {
            allLightsOnButton.setOnClickListener(this);
            allLightsOffButton.setOnClickListener(this);
        } else {
            allLightsOnButton.setEnabled(false);
            allLightsOnButton.setAlpha(0.5f);
            allLightsOffButton.setEnabled(false);
            allLightsOffButton.setAlpha(0.5f);
            light_Container.setEnabled(false);
            light_Container.setAlpha(0.5f);
            lightGroup_Container.setEnabled(false);
            lightGroup_Container.setAlpha(0.5f);
        }


        addView(scrollView);

        refreshView();
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        try {
            boolean isRelevantChange = false;
            Entity cachedEntity;

            // A refresh is needed if any changed entity's stored copy is a CIRCUIT; names missing
            // from the store are skipped.
            for (Entity entity : event.entities) {
                //Check if change is relevant
                cachedEntity = getDB().getEntity(entity.getObjectName());
                if (cachedEntity != null && cachedEntity.getObjectType().equals("CIRCUIT")) {
                    isRelevantChange = true;
                }
            }

            if (isRelevantChange && getActivity() != null) {
                getActivity().runOnUiThread(() -> refreshView());
            }
            // A second pass checks light-group entities (names containing GRP): any non-empty
            // SWIM, SET or SYNC value posts another refresh, whatever the value, so the
            // group-sequence state is redrawn. One event can therefore queue several refreshes.
            for (Entity entity : event.entities) {
                if (entity.getObjectName().contains("GRP")) {
                    String swimValue = entity.getParamString("SWIM");
                    String setValue = entity.getParamString("SET");
                    String syncValue = entity.getParamString("SYNC");

                    if ((swimValue != null && !swimValue.isEmpty()) || (syncValue != null && !syncValue.isEmpty()) || (setValue != null && !setValue.isEmpty())) {
                        Timber.d("swimValue = " + swimValue);
                        getActivity().runOnUiThread(() -> refreshView());
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {

        try {
            // Only CIRCUIT parameter changes rebuild the lists; exceptions are caught and the
            // event is dropped.
            if (event.entity.getObjectType().equals("CIRCUIT")) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> refreshView());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Rejoins on reattach only for instances that joined at construction and are not already
        // registered.
        if (busEnabled && !busRegistered) {
            BusProvider.getUInstance().register(this);
            busRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters on detach, so a detached view is not refreshed by events.
        if (busRegistered) {
            BusProvider.getUInstance().unregister(this);
            busRegistered = false;
        }
    }

    /**
     * Fills subList with one row per entity and sets the matching header count; for example, 3
     * groups give "Light Groups (3)". One method serves both lists, and islightGRP picks the
     * header and turns on the group-sequence handling.
     */
    private void addLights(List<Entity> entity, LinearLayout linearContainer, LinearLayout subList, boolean islightGRP) {
        RelativeLayout rowView;

        ControlGenericCircuit contrGenericCircuit;

        if (islightGRP) {
            light_groups_header.setText("Light Groups (" + entity.size() + ")");
        } else {
            lights_header.setText("Lights (" + entity.size() + ")");
        }

        for (final Entity entity2 : entity) {
            rowView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.row_dashboard_lights, null);

            // Only users with lights access can open the details screen; the entity is passed to
            // it as Gson JSON under the extra key chosen_light.
            if (security.hasLightsAccess()) {

                rowView.setOnClickListener(v -> {
                            Intent detailsIntent = new Intent(getActivity(), LightDetailsActivity.class);
                            Gson gson = new Gson();
                            detailsIntent.putExtra("chosen_light", GsonInstrumentation.toJson(gson, entity2));
                            getActivity().startActivity(detailsIntent);
                        }
                );
            }

            View lightMode = rowView.findViewById(R.id.light_mode);
            TextView modeName = (TextView) rowView.findViewById(R.id.light_mode_label);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
            // The mode label starts hidden, and only one of the three cases below can show it; a
            // light matching none of them keeps it hidden.
            lightMode.setVisibility(View.GONE);

            // Color-capable lights show the mode decoded from the USE param; if that gives no
            // mode, the label stays hidden.
            if (entity2.hasLightColorCapabilities()) {
                LightMode mode = Entity.getLightMode(entity2.getParamString("USE"));
                if (mode != null) {
                    lightMode.setVisibility(View.VISIBLE);
                    setLightBackground(mode, iconView, modeName, lightMode);
                }
            } else if (entity2.isDimmable()) {
                String lightLimitString = entity2.getParamString("LIMIT");
                LightMode mode = new LightMode('D', "", "White", false);
                double lightLimit;
                lightMode.setVisibility(View.VISIBLE);
                setLightBackground(mode, iconView, modeName, lightMode);
                if (lightLimitString != null && !lightLimitString.isEmpty()) {
                    try {
                        int truncatedLimit;
                        lightLimit = Double.parseDouble(lightLimitString);
                        truncatedLimit = (int) lightLimit;
                        modeName.setText(String.format("%s %s%%", "White", truncatedLimit));
                    } catch (Exception e) {
                        modeName.setText(String.format("%s %s%%", "White", "--"));
                    }
                } else {
                    modeName.setText(String.format("%s %s%%", "White", "--"));
                }

            } else if (entity2.getParamString("SUBTYP", "").equals("LIGHT")) {
                modeName.setText("Light");
                lightMode.setVisibility(View.VISIBLE);
            }

            LinearLayout container = (LinearLayout) rowView.findViewById(R.id.control_container);
            contrGenericCircuit = BuildGenericCircuitControl(entity2);
            // Row controls are disabled one by one, because disabling the container does not reach
            // them.
            if (!security.hasLightsAccess()) {
                contrGenericCircuit.setEnabled(false);
            }
            // Group controls are disabled, with a note appended to the title, while any light
            // group has SWIM, SET or SYNC equal to ON. Otherwise they are enabled exactly when the
            // user has lights access. The check queries the store again for every group row.
            if (islightGRP) {
                if (GetSetSyncSwimStatus()) {
                    contrGenericCircuit.setEnabled(false);
                    contrGenericCircuit.setTitleText(contrGenericCircuit.getTitle().getText().toString() + " (Group sequence running)");
                } else {
                    contrGenericCircuit.setTitleText(contrGenericCircuit.getTitle().getText().toString());
                    contrGenericCircuit.setEnabled(security.hasLightsAccess());
                }
            }


            container.addView(contrGenericCircuit);

            // Every row is added with the shared margins built in the constructor.
            subList.addView(rowView, margins);
        }
    }

    /**
     * Sets the label to the mode name and picks the icon background by the mode flag: D and w get
     * white, six flags get a picture drawable, and any other flag uses the first color of the
     * mode's background.
     */
    private void setLightBackground(LightMode mode, ImageView iconView, TextView modeName, View lightMode) {
        int colorId;
        modeName.setText(mode.getName());
        switch (mode.getFlag()) {
            case "D":
                iconView.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case "w":
                iconView.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
            case "b":
                iconView.setBackgroundResource(R.drawable.caribbeanmode);
                break;
            case "y":
                iconView.setBackgroundResource(R.drawable.partymode);
                break;
            case "o":
                iconView.setBackgroundResource(R.drawable.royalmode);
                break;
            case "a":
                iconView.setBackgroundResource(R.drawable.americanmode);
                break;
            case "M":
                iconView.setBackgroundResource(R.drawable.romancemode);
                break;
            case "S":
                iconView.setBackgroundResource(R.drawable.californiasunsetmode);
                break;
            default:
                colorId = mode.getBackgroundColor().getColors()[0];
                // A first color of -1, which is the int value of opaque white, is drawn as light
                // grey #d8d8d8 instead.
                if (colorId == -1) {
                    iconView.setBackgroundColor(Color.parseColor("#d8d8d8"));
                } else {
                    iconView.setBackgroundColor(colorId);
                }
        }
    }

    private void setLightModeBackground(LightMode mode, ImageView iconView, TextView modeName, View lightMode) {
        int colors[] = {0xffbbbbbb};
        float positions[] = {1.0f};
        LightBackgroundColor backgroundColor = new LightBackgroundColor(colors, positions);
        final LightBackgroundColor backgroundColorFinal;
        ShapeDrawable.ShaderFactory shaderFactory;
        PaintDrawable backgroundDrawable;
        modeName.setText("--");

        if (mode != null) {
            backgroundColor = mode.getBackgroundColor();
            modeName.setText(mode.getName());
        }

        if (backgroundColor.getColors().length == 1) {
            GradientDrawable solidBackgroundDrawable = new GradientDrawable();
            solidBackgroundDrawable.setColor(backgroundColor.getColors()[0]);
            solidBackgroundDrawable.setCornerRadius(Utilities.getDIPvalue(getContext(), 20f));
            solidBackgroundDrawable.setStroke(Utilities.getDIPvalue(getContext(), 1f), backgroundColor.getBorderColor());
            lightMode.setBackground(solidBackgroundDrawable);
        } else {
            backgroundColorFinal = backgroundColor;
            shaderFactory = new ShapeDrawable.ShaderFactory() {

                @Override
                public Shader resize(int width, int height) {
                    LinearGradient linearGradient = new LinearGradient(0, 0, width, height,
                            backgroundColorFinal.getColors(),
                            backgroundColorFinal.getColorPositions(),
                            Shader.TileMode.CLAMP);
                    return linearGradient;
                }
            };
            backgroundDrawable = new PaintDrawable();
            backgroundDrawable.setShape(new RectShape());
            backgroundDrawable.setCornerRadius(Utilities.getDIPvalue(getContext(), 20f));
            backgroundDrawable.setShaderFactory(shaderFactory);
            lightMode.setBackground(backgroundDrawable);
        }
        iconView.setColorFilter(backgroundColor.getTexColor(), PorterDuff.Mode.SRC_ATOP);
        modeName.setTextColor(backgroundColor.getTexColor());
    }

    /**
     * Each row gets its own new control bound to the entity's STATUS parameter.
     */
    private ControlGenericCircuit BuildGenericCircuitControl(Entity entity) {
        ControlGenericCircuit genericCircuit;

        genericCircuit = new ControlGenericCircuit(getContext(), "STATUS");
        genericCircuit.setEntity(entity);

        return genericCircuit;
    }

    @Override
    public void updateView() {
        //Not required for this view
    }

    /**
     * Both lists are cleared and rebuilt from the store, and addLights rewrites the header counts.
     */
    private void refreshView() {
        light_listContainer.removeAllViews();
        lightgroup_listContainer.removeAllViews();
        List<Entity> lights = getDB().getAllLights();

        addLights(lights, light_Container, light_listContainer, false);

        List<Entity> lightGroups = getDB().getAllLightGroups();

        addLights(lightGroups, lightGroup_Container, lightgroup_listContainer, true);
    }

    /**
     * Returns true as soon as any light group has SWIM, SET or SYNC equal to ON. For example, a
     * group with SWIM OFF and SET ON gives true. Empty values, values other than ON, or no groups
     * at all give false; values other than ON are only logged.
     */
    private boolean GetSetSyncSwimStatus() {
        List<Entity> lightGroups = getDB().getAllLightGroups();
        for(Entity entity : lightGroups) {
            String swimValue = entity.getParamString("SWIM");
            String setValue = entity.getParamString("SET");
            String syncValue = entity.getParamString("SYNC");

            if ((swimValue != null && !swimValue.isEmpty()) || (syncValue != null && !syncValue.isEmpty()) || (setValue != null && !setValue.isEmpty())) {
                Timber.d("swimValue = " + swimValue);
                if ("ON".equals(swimValue) || "ON".equals(setValue) || "ON".equals(syncValue)) {
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Reached only with lights access, since the listeners are set only then.
        if (allLightsOnButton.equals(v)) {
            try {
                List<Entity> lights = getDB().getAllLights();
                // Sends one SETPARAMLIST message per light, so 5 lights mean 5 messages. Each
                // message carries a new entity built from the light's OBJNAM with STATUS set to
                // ON, not the cached entity with its other params. An exception stops the loop,
                // and messages already sent are not undone.
                for (Entity entity : lights) {
                    entity = new Entity(entity.getParamString("OBJNAM"));
                    entity.setParam("STATUS", "ON");
                    ObjectListMessage objectListMessage = new ObjectListMessage();
                    objectListMessage.setCommand("SETPARAMLIST");
                    objectListMessage.getObjectList().add(entity);
                    sendUpdate(objectListMessage);
                }
            }catch(Exception e){

            }

        } else if (allLightsOffButton.equals(v)) {
            // Switching off sends a single message for one fixed object name with STATUS OFF,
            // instead of one message per light.
            Entity entity = new Entity("_A110");
            entity.setParam("STATUS", "OFF");

            ObjectListMessage objectListMessage = new ObjectListMessage();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(entity);

            sendUpdate(objectListMessage);
        }
    }

}
