/*
 * Shows two lists of circuit controls on one scrolling tab: features from the local store, and
 * circuits whose subtype is CIRCGRP as circuit groups. The two-argument constructor joins the
 * event bus, builds the layout and fills both lists. Bus events about circuits then trigger a full
 * rebuild on the UI thread. Registration follows window attachment: the view leaves the bus on
 * detach and rejoins on reattach once its layout exists. Every row gets a status control that is
 * disabled when the user lacks lights access.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TabFeaturesView extends TabView {

    private LinearLayout features_ListContainer;
    private LinearLayout circuitGroup_listContainer;
    private TextView features_header;
    private TextView circuitGroup_header;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private final Security security = new Security(getContext());
    private LinearLayout.LayoutParams margins;
    private ViewGroup container;
    /**
     * Tracks bus membership so the view is never registered twice or unregistered while already
     * off the bus.
     */
    private boolean registered;

    /**
     * Builds no layout and does not join the bus; features_ListContainer stays null, so
     * onAttachedToWindow will not register this instance either.
     */
    public TabFeaturesView(Context context) {
        super(context);
    }

    public TabFeaturesView(Context context, ViewGroup container) {
        super(context);

        this.container = container;

        // Joins the bus at construction, so circuit updates are delivered even before the view is
        // first attached.
        BusProvider.getUInstance().register(this);
        registered = true;

        initLayout();
    }

    private void initLayout() {

        ScrollView scrollView;

        // Inflated against the container only for layout params and not attached to it (false);
        // the result is added to this view instead.
        scrollView = (ScrollView)LayoutInflater.from(getContext()).inflate(R.layout.tab_features, container, false);

        features_ListContainer = (LinearLayout) scrollView.findViewById(R.id.features_list_container);
        circuitGroup_listContainer = (LinearLayout) scrollView.findViewById(R.id.circuit_group_list_container);
        features_header = (TextView) scrollView.findViewById(R.id.features_list_header);
        circuitGroup_header = (TextView) scrollView.findViewById(R.id.circuit_group_list_header);

        addView(scrollView);

        // Fills both lists once at construction; later fills come only from bus events.
        refreshView();
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {

        try{
            boolean isRelevantChange = false;
            Entity cachedEntity;

            // Looks up each changed entity in the local store by object name and skips unknown
            // names; one stored CIRCUIT is enough, and only a single refresh is posted however
            // many match.
            for(Entity entity :event.entities){
                //Check if change is relevant
                cachedEntity = getDB().getEntity(entity.getObjectName());
                if(cachedEntity != null && cachedEntity.getObjectType().equals("CIRCUIT")){
                    isRelevantChange = true;
                }
            }

            if(isRelevantChange) {
                if (getActivity() != null) {
                    // refreshView rebuilds child views, so it is posted to the UI thread; with no
                    // activity the update is dropped.
                    getActivity().runOnUiThread(() -> refreshView());
                }
            }
        } catch(Exception e){
        }
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {

        try {
            // Only parameter changes on CIRCUIT entities cause a rebuild; exceptions thrown while
            // checking are caught and the event is dropped.
            if(event.entity.getObjectType().equals("CIRCUIT")){
                if(getActivity() != null){
                    getActivity().runOnUiThread(() -> refreshView());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();

        // Resumes bus delivery when a view with a built layout comes back to the window.
        if (!registered && features_ListContainer != null) {
            BusProvider.getUInstance().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        // Leaving the window takes the view off the bus, so a detached view stops receiving
        // events.
        if (registered) {
            BusProvider.getUInstance().unregister(this);
            registered = false;
        }
    }

    private void addAllFeatures(List<Entity> features) {

        RelativeLayout rowView;
        ControlGenericCircuit contrGenericCircuit;

        for (final Entity entity : features) {
            // Inflated with no parent, so the row has no layout params until the explicit ones
            // below are set.
            rowView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
            contrGenericCircuit = new ControlGenericCircuit(getContext(), "STATUS");
            if (!security.hasLightsAccess()) {
                contrGenericCircuit.setEnabled(false);
            }
            contrGenericCircuit.setEntity(entity);
            rowView.addView(contrGenericCircuit);

            LinearLayout.LayoutParams margins;
            margins = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 4 left, 8 top, 8 right, 4 bottom.
            margins.setMargins(4, 8, 8, 4);

            rowView.setLayoutParams(margins);


            features_ListContainer.addView(rowView);
        }
    }

    private void addAllCircuitGroups(List<Entity> circuitgroups) {

        RelativeLayout rowView;
        ControlGenericCircuit contrGenericCircuit;

        for (final Entity entity : circuitgroups) {
            rowView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.container_white_rounded_corners, null);
            contrGenericCircuit = new ControlGenericCircuit(getContext(), "STATUS");
            if (!security.hasLightsAccess()) {
                contrGenericCircuit.setEnabled(false);
            }
            contrGenericCircuit.setEntity(entity);
            rowView.addView(contrGenericCircuit);

            LinearLayout.LayoutParams margins;
            margins = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Group rows use wider left and bottom margins (16 px) than feature rows.
            margins.setMargins(16,8,8,16);

            rowView.setLayoutParams(margins);


            circuitGroup_listContainer.addView(rowView);
        }
    }

    @Override
    public void updateView() {
        //Not required for this view
    }

    private void refreshView() {
        // Both lists are cleared and rebuilt from scratch on every refresh, so rows for removed
        // entities disappear and none are duplicated.
        features_ListContainer.removeAllViews();
        List<Entity> features = new ArrayList<Entity>();
        features.addAll(getDB().getAllFeatures());
        addAllFeatures(features);

        circuitGroup_listContainer.removeAllViews();
        List<Entity> circuitGroups = new ArrayList<Entity>();
        List<Entity> circuits = getDB().getAllCircuits();

        // Groups are picked from the full circuit list by subtype; for example, circuits with
        // subtypes GENERIC, CIRCGRP and LIGHT yield one group row.
        for (Entity circuit : circuits) {
            if (circuit.getSubType().equals("CIRCGRP"))
                circuitGroups.add(circuit);
        }

        addAllCircuitGroups(circuitGroups);

    }
}
