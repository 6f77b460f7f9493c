/*
 * Binds the home dashboard ListView: one row per pool or spa body found in NextGenDB, then fixed
 * rows for features, lights, pumps, chemistry, schedules and history, each with its own layout and
 * view holder. Row content is read mostly from the DB through getDB() rather than from the bucket
 * entities. User actions such as the power switch, the heater choice and the all-lights buttons
 * write the local DB and start BackgroundService with SETPARAMLIST or SETBODYSTATE messages.
 * Callers mark a section as updated with addUpdatedEntityType, and getView clears that mark on the
 * next bind of that row. Fields on the adapter keep each section's expanded state and selected tab
 * across rebinds.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.SetCommand;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.adapter.viewholder.ChemistryViewHolder;
import com.garvovex.intellicenter2.presentation.adapter.viewholder.CommonViewHolder;
import com.garvovex.intellicenter2.presentation.adapter.viewholder.FeaturesViewHolder;
import com.garvovex.intellicenter2.presentation.adapter.viewholder.LightViewHolder;
import com.garvovex.intellicenter2.presentation.adapter.viewholder.PoolViewHolder;
import com.garvovex.intellicenter2.presentation.adapter.viewholder.PumpsViewHolder;
import com.garvovex.intellicenter2.presentation.home.HomeFragment;
import com.garvovex.intellicenter2.presentation.settings.schedules.Schedules;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.tabs.PumpDetailActivity;
import com.garvovex.intellicenter2.presentation.view.Body;
import com.garvovex.intellicenter2.presentation.view.Chemistry;
import com.garvovex.intellicenter2.presentation.view.OnPumpItemClickListener;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * ArrayAdapter for showing each of the Objects in
 * the Home(Dashboard) view of the main Activity in
 * the HomeFragment
 */
public class HomeAdapterNew extends ArrayAdapter<EntityBucket> implements NextGenDB.DatabaseProvider, OnPumpItemClickListener {

    /**
     * getContext() is overridden to return this field, so every intent, dialog,
     * Security/Body/Chemistry helper and DB lookup in this adapter uses the constructor's Context.
     */
    private final Context context;
    /**
     * Exposed through getInflater; getView inflates its rows with its own
     * LayoutInflater.from(getContext()) calls.
     */
    private final LayoutInflater inflater;
    /**
     * The same list object is handed to ArrayAdapter, so clearing and refilling it in
     * processIntoBuckets changes what getCount and getItem return, and the caller's list changes
     * with it.
     */
    private final List<EntityBucket> buckets;
    /**
     * Raw entities gathered by add and addAll; equality follows Entity.equals, so an equal entity
     * replaces the old one in place and keeps its position in the list.
     */
    private final List<Entity> entities;
    /**
     * Filled through addMiscEntity and searched by object name in getMiscEntity;
     * processIntoBuckets does not read it, so these entities never reach a bucket.
     */
    private final List<Entity> miscEntities; // This list should manually traverse and add some objects for a global context
    /**
     * Holds each type at most once because addUpdatedEntityType checks before adding; getView
     * removes a type when it binds that type's row.
     */
    private final List<EntityBucketType> updatedEntityBucketTypes; // Tracks Entity types that has received an update
    /**
     * Row kinds returned by getItemViewType; ListView needs every type below getViewTypeCount.
     * With one body there are 7 buckets and a count of 7, so the highest type, 6, still fits.
     */
    private final int VIEW_TYPE_POOL = 0,
            VIEW_TYPE_DASHBOARD_FEATURES = 1,
            VIEW_TYPE_DASHBOARD_LIGHTS = 2,
            VIEW_TYPE_DASHBOARD_PUMPS = 3,
            VIEW_TYPE_DASHBOARD_CHEMISTRY = 4,
            VIEW_TYPE_DASHBOARD_SCHEDULES = 5,
            VIEW_TYPE_DASHBOARD_HISTORY = 6;
    /**
     * Receives onItemSelected with the tapped section's bucket and the whole bucket list when a
     * section's menu button is pressed.
     */
    HomeFragment.Callbacks callbacks;
    /**
     * Loaded once in the constructor and swapped onto the tab radio buttons so the selected tab is
     * shown in bold and the other in regular.
     */
    Typeface typefaceRegular,typefaceBold;
    /**
     * Adapter from the most recent pumps binding; onItemClicked reads its item count, and
     * setPumpsList sets it before any pump row can exist.
     */
    PumpsListAdapter pumpsListAdapter;
    /**
     * Records the value last returned by getViewTypeCount.
     */
    private int viewCount = 0;
    /**
     * Tab and expand flags live on the adapter, not on the view holders, so they survive rebinds
     * and view recycling; radio listeners and arrow toggles write them and the next
     * setFeaturesView or setLightsView reads them.
     */
    private boolean individualFeatureTabSelected = true;
    private boolean isExpandedFeature = false;
    /**
     * Set once the user taps the features arrow; from then on the count-based automatic expansion
     * in setFeaturesView no longer applies.
     */
    private boolean isExpandClicked = false;
    private boolean individualLightTabSelected = true;
    private boolean isExpandedLight = false;
    /**
     * Same role as isExpandClicked, for the lights row.
     */
    private boolean isExpandedLightClicked = false;
    /**
     * The chemistry and pumps rows are collapsed on every bind unless their arrow toggle left
     * these flags true.
     */
    private boolean isExpandedChemistry = false;
    private boolean isExpandedPumps = false;
    /**
     * Read only by the schedules branch of getView: a positive value binds the row with false,
     * zero binds it with true.
     */
    private int cachedScheduleActiveCount = 0;


    /**
     * Passes 0 as the layout resource because getView inflates every row itself.
     * processIntoBuckets has to run after the lists are created because it clears and refills the
     * caller's bucket list; at this point entities is still empty, so the buckets carry only their
     * types and the rows read their data from the DB.
     */
    public HomeAdapterNew(Context context, List<EntityBucket> buckets, HomeFragment.Callbacks callbacks) {
        super(context, 0, buckets);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.buckets = buckets;
        entities = new LinkedList<>();
        miscEntities = new LinkedList<>();
        updatedEntityBucketTypes = new ArrayList<>();
        this.callbacks = callbacks;
        processIntoBuckets();
        notifyDataSetChanged();

        // Setting up the custom fonts for this View
        typefaceRegular = context.getResources().getFont(R.font.sfprotext_regular);
        typefaceBold = context.getResources().getFont(R.font.sfprotext_bold);
    }

    @Override
    public int getViewTypeCount() {
    // Returns the bucket count when the DB holds exactly one body, and one more in every other
    // case. Example: one body gives 7 buckets and a count of 7, two bodies give 8 buckets and 9,
    // and no bodies give 6 buckets and 7.
    if (getDB().getAllBodies().size() > 0 && getDB().getAllBodies().size() == 1){
        viewCount = buckets.size();
        return viewCount;
    }
    else if (getDB().getAllBodies().size() > 0 && getDB().getAllBodies().size() == 2){
        viewCount = buckets.size()+1;
        return viewCount;
    }
   else {
        viewCount = buckets.size()+1;
        return buckets.size()+1;
    }
    }

    /**
     * Adds to the raw entity list, not to the bucket list ArrayAdapter shows, and neither notifies
     * the view nor rebuilds the buckets.
     */
    public void add(Entity entity) {
        addEntityIfDoesNotExist(entity);
    }

    /**
     * Applies addEntityIfDoesNotExist to each entry in order, so a later duplicate inside
     * entityList replaces an earlier one.
     */
    public void addAll(List<Entity> entityList) {
        for (Entity entity : entityList) {
            addEntityIfDoesNotExist(entity);
        }
    }

    /**
     * Adds the entity, or replaces the equal entity already
     * held by the Adapter with this new updated Entity object
     * @param entity
     */
    public void addEntityIfDoesNotExist(Entity entity) {
        // indexOf compares with Entity.equals, and an equal entity is overwritten at its index;
        // for example, replacing the second of three entries leaves the size at three and the
        // order unchanged.
        int index = entities.indexOf(entity);
        if (index == -1) {
            entities.add(entity);

        } else {
            entities.set(index, entity);

        }
    }

    /**
     * Same add-or-replace rule as addEntityIfDoesNotExist, applied to the misc list.
     */
    public void addMiscEntity(Entity entity) {
        int index = miscEntities.indexOf(entity);
        if (index == -1) {
            miscEntities.add(entity);

        } else {
            miscEntities.set(index, entity);
        }
    }

    /**
     * Linear search by object name that returns the first match, or null when no misc entity has
     * that name.
     */
    public Entity getMiscEntity(String name) {
        for (Entity entity : miscEntities) {
            if (entity.getObjectName().equals(name) ) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // Maps the bucket's type to its row kind; a type not listed here falls through to the pool
        // layout.
        switch (buckets.get(position).getEntityBucketType()) {
            case BODY:
                return VIEW_TYPE_POOL;
            case FEATURES:
                return VIEW_TYPE_DASHBOARD_FEATURES;
            case LIGHTS:
                return VIEW_TYPE_DASHBOARD_LIGHTS;
            case CHEMISTRY:
                return VIEW_TYPE_DASHBOARD_CHEMISTRY;
            case PUMPS:
                return VIEW_TYPE_DASHBOARD_PUMPS;
            case HISTORY:
                return VIEW_TYPE_DASHBOARD_HISTORY;
            case SCHEDULES:
                return VIEW_TYPE_DASHBOARD_SCHEDULES;
        }
        return VIEW_TYPE_POOL;
    }

    /*
     * Sort the entities into one bucket per dashboard
     * section and fill the bucket list, with one body
     * row for each body in the DB
     */
    private void processIntoBuckets() {
        // Clearing first means a second call rebuilds the rows instead of appending a second set.
        buckets.clear();

        //add all pool types to Body Bucket
        EntityBucket bodyBucket = new EntityBucket(EntityBucketType.BODY);
        EntityBucket featuresBucket = new EntityBucket(EntityBucketType.FEATURES);
        EntityBucket lightsBucket = new EntityBucket(EntityBucketType.LIGHTS);
        EntityBucket pumpBucket = new EntityBucket(EntityBucketType.PUMPS);
        EntityBucket chemistryBucket = new EntityBucket(EntityBucketType.CHEMISTRY);
        EntityBucket scheduleBucket = new EntityBucket(EntityBucketType.SCHEDULES);
        EntityBucket historyBucket = new EntityBucket(EntityBucketType.HISTORY);

        // Only the first body entity goes into the body bucket; later bodies are skipped for that
        // bucket, while the other checks below still run for every entity.
        boolean bodyEntitySet = false;

        for (Entity entity: entities) {
            // Add the ONE body entity object from the Body List from all other entities
            // First one to match in the entities list order is the one that will
            // be added.
            if (Entity.isBody(entity) && !bodyEntitySet) {
                bodyBucket.addEntity(entity);
                bodyEntitySet = true;
            }
            // The checks are independent, so an entity matching several of them is placed in
            // several buckets.
            if (Entity.isFeature(entity))
                featuresBucket.addEntity(entity);
            if (Entity.isLight(entity))
                lightsBucket.addEntity(entity);
            if (Entity.isChemistry(entity))
                chemistryBucket.addEntity(entity);
            if (Entity.isPump(entity))
                pumpBucket.addEntity(entity);
            if (Entity.isSchedule(entity))
                scheduleBucket.addEntity(entity);
        }

        // The same bodyBucket object is added once per body in the DB, and getView tells the body
        // rows apart by position. Example: two bodies give BODY, BODY, FEATURES, LIGHTS, PUMPS,
        // CHEMISTRY, SCHEDULES, HISTORY.
        for(int i=0;i< getDB().getAllBodies().size();i++) {
            buckets.add(bodyBucket);
        }
        // The fixed sections follow in this order, which is the order the ListView shows them
        // after the body rows.
        buckets.add(featuresBucket);
        buckets.add(lightsBucket);
        buckets.add(pumpBucket);
        buckets.add(chemistryBucket);
        buckets.add(scheduleBucket);
        buckets.add(historyBucket);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case below reuses convertView when it is given; ListView only hands back a view of
        // the same item view type, so casting its tag to that case's holder matches.
        EntityBucket bucket = getItem(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_POOL:
                PoolViewHolder poolViewHolder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_expanded, parent, false);
                    poolViewHolder = new PoolViewHolder(convertView);
                    convertView.setTag(poolViewHolder);
                } else {
                    poolViewHolder = (PoolViewHolder) convertView.getTag();
                }
                if (EntityBucketType.isBody(bucket.getEntityBucketType())) {
                    if (getDB().getAllBodies() != null && getDB().getAllBodies().size() > 0) {

                        // A pending BODY mark is cleared here; both branches then bind alike,
                        // mapping positions 0 to 3 to DB bodies 0 to 3, and any other position
                        // leaves the holder's earlier content in place.
                        if (doesEntityTypeExistInUpdatedList(EntityBucketType.BODY)) {
                            removeUpdatedEntityType(EntityBucketType.BODY);
                            if (position==0){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(0));
                            } else if (position==1){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(1));
                            }else if (position==2){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(2));
                            }else if (position==3){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(3));
                            }
                        }
                        else{
                            if (position==0){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(0));
                            } else if (position==1){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(1));
                            }else if (position==2){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(2));
                            }else if (position==3){
                                setBodyView(poolViewHolder, getDB().getAllBodies().get(3));
                            }
                        }
                    }
                }
                break;

            case VIEW_TYPE_DASHBOARD_FEATURES:
                FeaturesViewHolder featuresViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_features, parent, false);
                    featuresViewHolder = new FeaturesViewHolder(convertView);
                    convertView.setTag(featuresViewHolder);
                } else {
                    featuresViewHolder = (FeaturesViewHolder) convertView.getTag();
                }

                if (EntityBucketType.isFeature(bucket.getEntityBucketType())) {
                    // Clearing the FEATURES mark is the only difference between the two branches;
                    // both rebind the view and reset the menu listener.
                    if (doesEntityTypeExistInUpdatedList(EntityBucketType.FEATURES)) {
                        removeUpdatedEntityType(EntityBucketType.FEATURES);

                        setFeaturesView(bucket, featuresViewHolder, getDB());
                        FeaturesViewHolder finalfeaturesViewHolder = featuresViewHolder;
                        // A tap calls onItemSelected at once; one second later, if the group tab
                        // is still checked, the individual tab is checked, which fires the radio
                        // listener and sets the tab flag back to individual.
                        featuresViewHolder.features_menu_btn.setOnClickListener(view -> {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (finalfeaturesViewHolder.groubRb.isChecked()){
                                        finalfeaturesViewHolder.individualRb.setChecked(true);
                                    }

                                }
                            }, 1000);
                            callbacks.onItemSelected(bucket,getAllBuckets());
                        });

                    }
                else{
                        setFeaturesView(bucket, featuresViewHolder, getDB());
                        FeaturesViewHolder finalfeaturesViewHolder1 = featuresViewHolder;
                        featuresViewHolder.features_menu_btn.setOnClickListener(view -> {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalfeaturesViewHolder1.groubRb.isChecked()){
                                        finalfeaturesViewHolder1.individualRb.setChecked(true);
                                    }

                                }
                            }, 1000);
                            callbacks.onItemSelected(bucket,getAllBuckets());
                        });
                    }
                }
                break;

            case VIEW_TYPE_DASHBOARD_LIGHTS:
                LightViewHolder lightslViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_light, parent, false);
                    lightslViewHolder = new LightViewHolder(convertView);
                    convertView.setTag(lightslViewHolder);
                } else {
                    lightslViewHolder = (LightViewHolder) convertView.getTag();
                }

                // A pending LIGHTS mark is cleared; both branches bind the view and set the same
                // menu listener, only in a different order.
                if (doesEntityTypeExistInUpdatedList(EntityBucketType.LIGHTS)) {
                    removeUpdatedEntityType(EntityBucketType.LIGHTS);
                    setLightsView(lightslViewHolder, getDB());
                    LightViewHolder finalLightslViewHolder = lightslViewHolder;
                    lightslViewHolder.features_light_btn.setOnClickListener(view ->{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // Same delayed reset as the features row: after one second a
                                // checked group tab is switched back to individual through the
                                // radio listener.
                                if (finalLightslViewHolder.groubRb.isChecked()){
                                    finalLightslViewHolder.individualRb.setChecked(true);
                                }

                            }
                        }, 1000);
                        callbacks.onItemSelected(bucket,getAllBuckets());
                    });
                }
                else{
                    LightViewHolder finalLightslViewHolder1 = lightslViewHolder;
                    lightslViewHolder.features_light_btn.setOnClickListener(view ->{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finalLightslViewHolder1.groubRb.isChecked()){
                                    finalLightslViewHolder1.individualRb.setChecked(true);
                                }
                            }
                        }, 1000);
                        callbacks.onItemSelected(bucket,getAllBuckets());
                    });
                    setLightsView(lightslViewHolder, getDB());
                }
                break;

            case VIEW_TYPE_DASHBOARD_PUMPS:
                PumpsViewHolder pumpsViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_pumps, parent, false);
                    pumpsViewHolder = new PumpsViewHolder(convertView);
                    convertView.setTag(pumpsViewHolder);
                } else {
                    pumpsViewHolder = (PumpsViewHolder) convertView.getTag();
                }

                // Both branches rebuild the pump list and set the menu listener; the first also
                // clears the PUMPS mark.
                if (doesEntityTypeExistInUpdatedList(EntityBucketType.PUMPS)) {
                    removeUpdatedEntityType(EntityBucketType.PUMPS);
                    setPumpsList(pumpsViewHolder,getDB());
                    pumpsViewHolder.features_pumps_btn.setOnClickListener(view ->  callbacks.onItemSelected(bucket,getAllBuckets()));
                }
                else{
                    setPumpsList(pumpsViewHolder,getDB());
                    pumpsViewHolder.features_pumps_btn.setOnClickListener(view ->  callbacks.onItemSelected(bucket,getAllBuckets()));
                }
                break;

            case VIEW_TYPE_DASHBOARD_CHEMISTRY:
                ChemistryViewHolder chemistryViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_chemistry, parent, false);
                    chemistryViewHolder = new ChemistryViewHolder(convertView);
                    convertView.setTag(chemistryViewHolder);
                } else {
                    chemistryViewHolder = (ChemistryViewHolder) convertView.getTag();
                }

                // Both branches rebind chemistry and set the menu listener; the first also clears
                // the CHEMISTRY mark.
                if (doesEntityTypeExistInUpdatedList(EntityBucketType.CHEMISTRY)) {
                    removeUpdatedEntityType(EntityBucketType.CHEMISTRY);
                    setChemistryView(chemistryViewHolder, getDB());
                    chemistryViewHolder.featuresChemistryBtn.setOnClickListener(view -> callbacks.onItemSelected(bucket,getAllBuckets()));
                }
                else{
                    chemistryViewHolder.featuresChemistryBtn.setOnClickListener(view -> callbacks.onItemSelected(bucket,getAllBuckets()));
                    setChemistryView(chemistryViewHolder, getDB());
                }
                break;

            case VIEW_TYPE_DASHBOARD_SCHEDULES:
                CommonViewHolder schedulesViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_notexpend, parent, false);
                    schedulesViewHolder = new CommonViewHolder(convertView);
                    convertView.setTag(schedulesViewHolder);
                } else {
                    schedulesViewHolder = (CommonViewHolder) convertView.getTag();
                }

                // A pending SCHEDULES mark binds the row with true; otherwise the argument depends
                // on cachedScheduleActiveCount.
                if (doesEntityTypeExistInUpdatedList(EntityBucketType.SCHEDULES)) {
                    removeUpdatedEntityType(EntityBucketType.SCHEDULES);
                    setSchedulesView(true, schedulesViewHolder);
                } else {
                    setSchedulesView( (cachedScheduleActiveCount > 0) ? false : true, schedulesViewHolder);
                }
                break;

            case VIEW_TYPE_DASHBOARD_HISTORY:
                CommonViewHolder historyViewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default_notexpend, parent, false);
                    historyViewHolder = new CommonViewHolder(convertView);
                    convertView.setTag(historyViewHolder);
                } else {
                    historyViewHolder = (CommonViewHolder) convertView.getTag();
                }
                    // History has no update mark and is rebound on every call.
                    setHistoryView(historyViewHolder, getDB());
                break;
        }

        return convertView;
    }


    @Override
    public Context getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns the live bucket list, not a copy; the section callbacks receive it together with the
     * chosen bucket.
     */
    public List<EntityBucket> getAllBuckets() {
        return buckets;
    }

    @Override
    public synchronized NextGenDB getDB() {
        try {
            return ((NextGenApplication) this.getContext().getApplicationContext()).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    /**
     * Plain toggle used for body rows: it flips visibility and the arrow icon but stores no flag,
     * so a rebind keeps whatever visibility the row view already has.
     */
    private void setExpandCollapse(LinearLayout mLinearLayoutexpand, ImageView mImageView) {
        mImageView.setOnClickListener(v -> {
            if (mLinearLayoutexpand.getVisibility() == View.VISIBLE) {
                mLinearLayoutexpand.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.ic_down_arrow_svg);
            } else {
                mLinearLayoutexpand.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.ic_uparrow_svg);
            }
        });
    }

    /**
     * Binds one body row: Security gates the controls, the Body helper supplies heat mode,
     * temperature and heaters, and the listeners set here write the DB and message the controller
     * for this body.
     */
    private void setBodyView(PoolViewHolder viewHolder, Entity body) {

        Security security = new Security(getContext());
        Body mBody = new Body(context,body);
        setExpandCollapse(viewHolder.expandedLL, viewHolder.expandIv);
        viewHolder.catIv.setImageResource(R.drawable.ic_pool_svg);

        // A blank or whitespace-only SNAME falls back to "Pool"; the spa block below replaces the
        // title and icon for any body the Body helper does not treat as a pool.
        if (TextUtils.isEmpty(body.getParamString("SNAME", "Pool").trim())) {
            viewHolder.poolTitleTv.setText("Pool");
        } else {
            viewHolder.poolTitleTv.setText(body.getParamString("SNAME", "Pool"));
        }

        //Set temp values
        viewHolder.highTempStepper.setEntity(body);
        viewHolder.lowTempStepper.setEntity(body);

        if (!mBody.isPool(body)) {
            if (TextUtils.isEmpty(body.getParamString("SNAME", "Spa").trim())) {
                viewHolder.poolTitleTv.setText("Spa");
            } else {
                viewHolder.poolTitleTv.setText(body.getParamString("SNAME", "Spa"));
            }

            viewHolder.catIv.setImageResource(R.drawable.ic_spa_svg);
        }

        // Access is checked against the subtype, ignoring case, so a body whose subtype is neither
        // POOL nor SPA keeps its controls enabled; disabled controls are drawn at half opacity.
        if ((!security.hasPoolAccess() && body.getSubType().equalsIgnoreCase("POOL")) ||
                (!security.hasSpaAccess() && body.getSubType().equalsIgnoreCase("SPA"))) {
            viewHolder.onOffSwitch.setEnabled(false);
            viewHolder.onOffSwitch.setAlpha(0.5f);
            viewHolder.heatModeTv.setEnabled(false);
            viewHolder.heatmode_fl.setEnabled(false);
            viewHolder.heatModeTv.setAlpha(0.5f);
        } else {
            viewHolder.onOffSwitch.setEnabled(true);
            viewHolder.onOffSwitch.setAlpha(1.0f);
            viewHolder.heatModeTv.setEnabled(true);
            viewHolder.heatmode_fl.setEnabled(true);
            viewHolder.heatModeTv.setAlpha(1.0f);
        }

        // Temperature steppers use their own pool and spa permissions, separate from the power and
        // heat mode permissions above.
        if ((!security.hasPoolTempAccess() && body.getSubType().equalsIgnoreCase("POOL")) ||
                (!security.hasSpaTempAccess() && body.getSubType().equalsIgnoreCase("SPA"))) {
            viewHolder.highTempStepper.setEnabled(false);
            viewHolder.lowTempStepper.setEnabled(false);
            viewHolder.highTempStepper.setAlpha(0.5f);
            viewHolder.lowTempStepper.setAlpha(0.5f);
        } else {
            viewHolder.highTempStepper.setEnabled(true);
            viewHolder.lowTempStepper.setEnabled(true);
            viewHolder.highTempStepper.setAlpha(1.0f);
            viewHolder.lowTempStepper.setAlpha(1.0f);
        }


        /* Get drawable resource id */
        int resourceDrawableId = mBody.getHeatingModeImageResource(body);
        /* Reset to no image is resource == -1  */
        if (resourceDrawableId == -1) {
            viewHolder.tempTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            viewHolder.tempTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceDrawableId, 0);
        }

        // Both branches show the last temperature and differ only in the switch state; an empty
        // temperature string leaves the text view unchanged.
        if (body.isPoweredOn()) {
            String temperature = mBody.getLastTempValueString(body);
            if (temperature.length() > 0)
                viewHolder.tempTv.setText(temperature);
            viewHolder.onOffSwitch.setChecked(true);
        } else {
            viewHolder.onOffSwitch.setChecked(false);
            String temperature = mBody.getLastTempValueString(body);
            if (temperature.length() > 0)
                viewHolder.tempTv.setText(temperature);
        }

        // The switch has already toggled when onClick runs, so isChecked() is the requested new
        // state.
        viewHolder.onOffSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onOffSwitchState2(viewHolder.onOffSwitch.isChecked(), body);
            }
        });

        // When the body's current heater object is not in the DB, the name lookup and the
        // container update use "00000", which updateViewDependOnHeater handles by hiding both
        // temperature containers.
        String heaterSelected = mBody.getCurrentHeaterObjectName(body);

        if (getDB().getEntityByObjectName(heaterSelected) != null) {
            String heaterName = mBody.getCurrentHeaterName(heaterSelected, body);
            viewHolder.heatModeTv.setText(heaterName);
            updateViewDependOnHeater(heaterSelected, viewHolder);
        } else {
            String heaterName = mBody.getCurrentHeaterName("00000", body);
            viewHolder.heatModeTv.setText(heaterName);
            updateViewDependOnHeater("00000", viewHolder);

        }

        /* For dropdown heat selection */
        List<Entity> heaterList = mBody.getAvailableHeaters(body);

        viewHolder.heatmode_fl.setBackgroundResource(R.drawable.poolspa_headmode_selector);
        viewHolder.dropdownIv.setVisibility(View.VISIBLE);
        viewHolder.heatmode_fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int count = 0;
                String[] heaters = new String[heaterList.size()];
                for (Entity entity : heaterList) {
                    heaters[count] = entity.getName();
                    count++;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Please Select Heater");

                builder.setItems(heaters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedHeaterObjectName = heaterList.get(which).getObjectName();
                        // A heater with no MODE parameter is treated as mode "1".
                        String modeValue = heaterList.get(which).getParamString("MODE", "1");
                        setHeaterSelected(viewHolder, body, selectedHeaterObjectName, modeValue);
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    private void updateViewDependOnHeater(String heaterCode, PoolViewHolder viewHolder) {
        // Any code other than "00000" needs a matching DB entity; if none is found, both
        // containers keep their current visibility.
        if (!heaterCode.equals("00000")) {
            Entity selectedHeaterEntity = getDB().getEntity(heaterCode);
            if (selectedHeaterEntity == null) {
                return;
            }
            viewHolder.heatTempContainer.setVisibility(View.VISIBLE);

            // Show the cool temperature only for heaters with COOL set to ON
            // or whose SHOMNU flags contain "e"
            if ((selectedHeaterEntity.getParamString("COOL", "")).equals("ON") ||
                    (selectedHeaterEntity.getParamString("SHOMNU", "")).contains("e")) {
                viewHolder.coolTempContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.coolTempContainer.setVisibility(View.GONE);
            }
        } else {
            viewHolder.heatTempContainer.setVisibility(View.GONE);
            viewHolder.coolTempContainer.setVisibility(View.GONE);
        }
    }

    private void setHeaterSelected(PoolViewHolder viewHolder, Entity bodyEntity,
                                   String selectedHeaterObjectName,
                                   String modeValue) {

        // A fresh Entity carrying only MODE is saved, so the local DB shows the new mode before
        // the controller answers.
        Entity bodyDBEntity = new Entity(bodyEntity.getObjectName());
        bodyDBEntity.setParam("MODE", modeValue);
        List<Entity> aBodyDBEntityList = new ArrayList<>();
        aBodyDBEntityList.add(bodyDBEntity);
        getDB().saveEntities(aBodyDBEntityList);

        // Modes 7 to 10 are also sent to the controller, besides the DB update
        if (modeValue.equals("7") || modeValue.equals("8") || modeValue.equals("9") ||
                modeValue.equals("10")) {
            Entity bodyICEntity = new Entity(bodyEntity.getObjectName());
            bodyICEntity.setParam("MODE", modeValue);
            ObjectListMessage success = new ObjectListMessage();
            success.setCommand("SETPARAMLIST");
            success.getObjectList().add(bodyICEntity);

            Intent startService = new Intent(getContext(), BackgroundService.class);
            startService.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
            startService.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", success);
            // Start the service
            getContext().startService(startService);
        }

        // The HEATER parameter is sent whatever the mode. Example: a heater with MODE "8" starts
        // the service twice, first with MODE and then with HEATER, while MODE "3" only updates the
        // DB and sends HEATER.
        Entity heaterEntity = new Entity(bodyEntity.getObjectName());
        heaterEntity.setParam("HEATER", selectedHeaterObjectName);
        ObjectListMessage heaterSelectedUpdateSuccess = new ObjectListMessage();
        heaterSelectedUpdateSuccess.setCommand("SETPARAMLIST");
        heaterSelectedUpdateSuccess.getObjectList().add(heaterEntity);

        Intent startService = new Intent(getContext(), BackgroundService.class);
        startService.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        startService.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", heaterSelectedUpdateSuccess);

        // Start the service
        getContext().startService(startService);

        // Shows or hides the heat and cool containers for the new heater without waiting for a
        // rebind.
        updateViewDependOnHeater(selectedHeaterObjectName, viewHolder);

    }

    /**
     * Receives the already toggled switch state: true sends ON, false sends OFF.
     */
    private void onOffSwitchState2(Boolean isChecked, Entity bodyEntity) {

        // Get the right ON/OFF command
        String powerState = "OFF";

        if (isChecked) {
            powerState = "ON";
        }
        // Update the DB with updates to get correct UI display while
        // still waiting for a socket response

        Entity bodyDBEntity = new Entity(bodyEntity.getObjectName());
        bodyDBEntity.setParam("STATUS", powerState);
        List<Entity> aBodyDBEntityList = new ArrayList<>();
        aBodyDBEntityList.add(bodyDBEntity);
        getDB().saveEntities(aBodyDBEntityList);

        // get the right command for power
        SetCommand success = new SetCommand();
        success.setMethod("SETBODYSTATE");
        success.addArguments(bodyEntity.getObjectName(), powerState);

        Intent startService = new Intent(getContext(), BackgroundService.class);
        startService.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND");
        startService.putExtra("com.garvovex.intellicenter2.extra.COMMAND_LIST", success);
        // Start the service
        getContext().startService(startService);
    }

    /**
     * Returns a suffix such as " (82) " when the heater's subtype is SOLAR or its object name is
     * HXSLR and entity SSS11 has a non-empty PROBE parameter; otherwise it returns an empty
     * string.
     */
    private String getSolarTempStringToAppendToHeaterName(Entity entity) {
        // Add temperature to end of Solar and Solar Preferred Entities
        boolean addTemperature = (entity.getSubType().equals("SOLAR")) ||
                entity.getObjectName().equals("HXSLR");
        String heaterNameTempSuffix = "";
        if (addTemperature) {
            Entity temperatureEntity = getDB().getEntityByObjectName("SSS11");
            String tempString = temperatureEntity.getParamString("PROBE", "");
            if (tempString.length() > 0) {
                heaterNameTempSuffix = " (" + tempString + ") ";
            }
        }
        return heaterNameTempSuffix;
    }

    /**
     * This method sets the data on the View to pass in the arguments
     * @param bucket
     * @param viewHolder
     * @param db
     */
    private void setFeaturesView(EntityBucket bucket, FeaturesViewHolder viewHolder, NextGenDB db) {
        viewHolder.catIv.setImageResource(R.drawable.ic_features_svg);
        int featureCount;
        int featureGroupsCount;
        if (bucket == null || bucket.getEntities() == null) {
            return;
        }
        else {
            EntityBucketType type = bucket.getEntityBucketType();
            // Get the number of features
            featureCount = db.getAllFeatures().size();

            List<Entity> featuregroups_arraylist = new ArrayList<>();

            // Collect the feature groups
            for (Entity entity : getDB().getAllCircuits()) {
                if (entity.getSubType().equals("CIRCGRP")) {
                    featuregroups_arraylist.add(entity);
                }
            }
            featureGroupsCount = featuregroups_arraylist.size();
            int featuretotalcount = featureCount + featureGroupsCount;

            // Expand and collapse set based on the features count
            if (featuretotalcount == 0 && !isExpandedFeature && !isExpandClicked){
                viewHolder.expandedLL.setVisibility(View.GONE);
                viewHolder.expandIv.setImageResource(R.drawable.ic_down_arrow_svg);
            }
            if(featuretotalcount > 0 && !isExpandedFeature && !isExpandClicked){
                viewHolder.expandedLL.setVisibility(View.VISIBLE);
                viewHolder.expandIv.setImageResource(R.drawable.ic_uparrow_svg);
            }
            if(isExpandedFeature){
                viewHolder.expandedLL.setVisibility(View.VISIBLE);
                viewHolder.expandIv.setImageResource(R.drawable.ic_uparrow_svg);
            }

            // For features
            if (EntityBucketType.FEATURES.equals(type)) {
                // Example: 5 features and 2 feature groups give a title ending in " (7)",
                // "Individual (5)" and "Feature Group (2)".
                viewHolder.titleTv.setText(getContext().getString(R.string.dashboard_features) + " (" + featuretotalcount + ")");
                int individualfeaturesTotal = db.getFeaturesOn().size();
                int featuregroupsTotal = db.getCircuitGroupsOn().size();
                viewHolder.individualRb.setText("Individual (" + featureCount + ")");
                viewHolder.groubRb.setText("Feature Group (" +featureGroupsCount + ")");

                // The list shown follows the adapter-level tab flag, so a rebind restores the last
                // chosen tab.
                if (individualFeatureTabSelected) {
                    setFeatureGroupRV(individualFeatureTabSelected, viewHolder, db.getAllFeatures());
                } else {
                    setFeatureGroupRV(individualFeatureTabSelected, viewHolder, featuregroups_arraylist);
                }

                viewHolder.individualRb.setChecked(individualFeatureTabSelected);
                // The new listener replaces the previous one on a recycled holder; it rewrites the
                // tab flag, swaps the bold font and rebuilds the list, and the group tab reads the
                // CIRCGRP circuits again from the DB at the time of the tap.
                viewHolder.radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.groubRb:
                                individualFeatureTabSelected = false;
                                viewHolder.individualRb.setTypeface(typefaceRegular);
                                viewHolder.groubRb.setTypeface(typefaceBold);
                                List<Entity> feature_group_array_list = new ArrayList<>();
                                // Collect the feature groups
                                for (Entity entity : getDB().getAllCircuits()) {
                                    if (entity.getSubType().equals("CIRCGRP")) {
                                        feature_group_array_list.add(entity);
                                    }
                                }
                                setFeatureGroupRV(false, viewHolder, feature_group_array_list);
                                break;
                            case R.id.individualRb:
                                individualFeatureTabSelected = true;
                                viewHolder.individualRb.setTypeface(typefaceBold);
                                viewHolder.groubRb.setTypeface(typefaceRegular);
                                List<Entity> features_array_list = db.getAllFeatures();
                                setFeatureGroupRV(true, viewHolder, features_array_list);
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows at most the first six entries through a subList view of the given list, so 9 features
     * still show 9 in the counts but only six rows; an empty list shows the no-item panel with the
     * message for the current tab.
     */
    private void setFeatureGroupRV(boolean individualTab, FeaturesViewHolder viewHolder, List<Entity> allFeatures) {
        FeaturesListAdapter featuresListAdapter = new FeaturesListAdapter(context, individualTab, allFeatures);
        if (allFeatures.size() > 0) {
            viewHolder.noitem_rl.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            if (allFeatures.size() > 6) {
                allFeatures = allFeatures.subList(0, 6);
            }
            featuresListAdapter = new FeaturesListAdapter(context, individualTab, allFeatures);
            viewHolder.recyclerView.setHasFixedSize(true);
            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            viewHolder.recyclerView.setAdapter(featuresListAdapter);
        } else {
            viewHolder.noitem_rl.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setVisibility(View.GONE);
            if (individualTab)
                viewHolder.noitemfoundTv.setText(context.getString(R.string.no_feature));
            else
                viewHolder.noitemfoundTv.setText(context.getString(R.string.no_feature_grp));
        }

        // The toggle gets the adapter built here; when the list is empty, that is the one created
        // before the size check.
        setExpandCollapseFeature(viewHolder.expandedLL, viewHolder.expandIv, featuresListAdapter);
    }

    /**
     * Marks that the user has taken control of expansion and records the resulting state;
     * expanding also refreshes the list adapter.
     */
    private void setExpandCollapseFeature(LinearLayout mLinearLayoutexpand, ImageView mImageView, FeaturesListAdapter featuresListAdapter) {
        mImageView.setOnClickListener(v -> {
            isExpandClicked = true;
            if (mLinearLayoutexpand.getVisibility() == View.VISIBLE) {
                mLinearLayoutexpand.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.ic_down_arrow_svg);
                isExpandedFeature = false;
            } else {
                mLinearLayoutexpand.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.ic_uparrow_svg);
                featuresListAdapter.notifyDataSetChanged();
                isExpandedFeature = true;
            }
        });
    }

    /**
     * This method sets the data on the View to pass in the arguments
     * @param viewHolder
     * @param db
     */
    private void setLightsView(LightViewHolder viewHolder, NextGenDB db) {
        // Counts lights and light groups separately; their sum drives the title and the same
        // automatic expansion rules as features, using the lights flags.
        Security security = new Security(getContext());
        viewHolder.catIv.setImageResource(R.drawable.ic_lights_svg);
        int lightCount = 0;
        int lightGroupCount = 0;
            // Get the number of lights
        lightCount = db.getAllLights().size();
        // Get the number of light groups
        lightGroupCount = db.getAllLightGroups().size();

        int lighttotalcount = lightCount+lightGroupCount;

        if (lighttotalcount == 0 && !isExpandedLight && !isExpandedLightClicked){
            viewHolder.expandedLL.setVisibility(View.GONE);
            viewHolder.expandIv.setImageResource(R.drawable.ic_down_arrow_svg);
        }
        if(lighttotalcount > 0 && !isExpandedLight && !isExpandedLightClicked){
            viewHolder.expandedLL.setVisibility(View.VISIBLE);
            viewHolder.expandIv.setImageResource(R.drawable.ic_uparrow_svg);
        }

        if(isExpandedLight){
            viewHolder.expandedLL.setVisibility(View.VISIBLE);
            viewHolder.expandIv.setImageResource(R.drawable.ic_uparrow_svg);
        }
        viewHolder.titleTv.setText(getContext().getString(R.string.dashboard_lights) + " (" + lighttotalcount + ")");

        if (db != null) {
            db.getLightsOn().size();
            db.getLightGroupsOn().size();
        }

        // Without lights access, both buttons are disabled and dimmed, and no click listeners are
        // set in this bind.
        if (security.hasLightsAccess()) {
            viewHolder.allLightsOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // One SETPARAMLIST message is sent per light, naming the light by its
                        // OBJNAM parameter with STATUS ON; an exception ends the loop and is
                        // dropped, so lights after the failing one get no message.
                        List<Entity> lightsList = db.getAllLights();
                        for (Entity entity : lightsList) {
                            Entity aLight = new Entity(entity.getParamString("OBJNAM"));
                            aLight.setParam("STATUS", "ON");
                            ObjectListMessage success = new ObjectListMessage();
                            success.setCommand("SETPARAMLIST");
                            success.getObjectList().add(aLight);
                            sendUpdate(success);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            viewHolder.allLightsOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Turning lights off is a single SETPARAMLIST message for object _A110 with
                    // STATUS OFF, not one message per light.
                    Entity allOFFObject = new Entity("_A110");
                    allOFFObject.setParam("STATUS", "OFF");
                    ObjectListMessage success = new ObjectListMessage();
                    success.setCommand("SETPARAMLIST");
                    success.getObjectList().add(allOFFObject);
                    sendUpdate(success);
                }
            });

        } else {
            viewHolder.allLightsOnButton.setEnabled(false);
            viewHolder.allLightsOnButton.setAlpha(0.5f);
            viewHolder.allLightsOffButton.setEnabled(false);
            viewHolder.allLightsOffButton.setAlpha(0.5f);
        }

            // light view

        if (individualLightTabSelected) {
            // The tab is restored by checking radio child 0 or 1, so the RadioGroup's first two
            // children must be RadioButtons in that order.
            viewHolder.radioGrp.check(((RadioButton) viewHolder.radioGrp.getChildAt(0)).getId());
            setLightViewRV(viewHolder, getDB().getAllLights(), false);
        } else {
            viewHolder.radioGrp.check(((RadioButton) viewHolder.radioGrp.getChildAt(1)).getId());
            setLightViewRV(viewHolder, getDB().getAllLightGroups(), true);
        }

        // Switching tabs rewrites the adapter flag, shows the all on/off row and its divider only
        // for individual lights, and reloads the list from the DB.
        viewHolder.radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.groubRb:
                        individualLightTabSelected = false;
                        viewHolder.allonOff_ll.setVisibility(View.GONE);
                        viewHolder.line_view.setVisibility(View.GONE);
                        viewHolder.groubRb.setTypeface(typefaceBold);
                        viewHolder.individualRb.setTypeface(typefaceRegular);
                        setLightViewRV(viewHolder, getDB().getAllLightGroups(), true);
                        break;
                    case R.id.individualRb:
                        individualLightTabSelected = true;
                        viewHolder.allonOff_ll.setVisibility(View.VISIBLE);
                        viewHolder.line_view.setVisibility(View.VISIBLE);
                        viewHolder.individualRb.setTypeface(typefaceBold);
                        viewHolder.groubRb.setTypeface(typefaceRegular);
                        setLightViewRV(viewHolder, getDB().getAllLights(), false);
                        break;
                }
            }
        });

        // Relabels both tabs with current counts after the list is bound.
        refreshViewLight(viewHolder);

    }

    /**
     * Used by the all-lights buttons: wraps the message as the PARAM_LIST extra of a
     * SEND_PARAM_UPDATE intent. An exception from startService is dropped, so a refused start
     * sends nothing and reports nothing.
     */
    public void sendUpdate(ObjectListMessage entityList) {
        // Hand the parameter update to the Background service
        Intent startService = new Intent(getContext(), BackgroundService.class);
        startService.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        startService.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", entityList);

        // Start the service
        try {
            getContext().startService(startService);
        } catch (Exception e) {

        }

    }

    /**
     * Group label first, then individual; each list size is read from the DB on every call.
     */
    private void refreshViewLight(LightViewHolder viewHolder) {
        addLights((getDB().getAllLightGroups()), viewHolder, true);
        addLights((getDB().getAllLights()), viewHolder, false);
    }

    /**
     * true relabels the group tab and false the individual tab; for example, three lights give
     * "Individual (3)".
     */
    private void addLights(List<Entity> allLights, LightViewHolder viewHolder, boolean groupOrNormalLights) {
        if (groupOrNormalLights) {
            viewHolder.groubRb.setText("Light Group (" + allLights.size() + ")");
        }else {
            viewHolder.individualRb.setText("Individual (" + allLights.size() + ")");
        }
    }

    /**
     * The all on/off row is shown only for a non-empty individual list, and group or empty lists
     * hide it. Lists longer than six are cut to their first six rows, and an empty list shows the
     * no-lights image with the message for the tab.
     */
    private void setLightViewRV(LightViewHolder viewHolder, List<Entity> allLights, boolean grp) {
        LightListAdapter lightListAdapter = new LightListAdapter(allLights, getContext());
        if (allLights.size() > 0) {
            if (grp) {
                viewHolder.allonOff_ll.setVisibility(View.GONE);
                viewHolder.line_view.setVisibility(View.GONE);
            } else {
                viewHolder.allonOff_ll.setVisibility(View.VISIBLE);
                viewHolder.line_view.setVisibility(View.VISIBLE);
            }

            if (allLights.size() > 6) {
                allLights = allLights.subList(0, 6);
            }
            viewHolder.noitem_rl.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            lightListAdapter = new LightListAdapter(allLights, getContext());
            viewHolder.recyclerView.setHasFixedSize(true);
            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            viewHolder.recyclerView.setAdapter(lightListAdapter);
        } else {
            viewHolder.allonOff_ll.setVisibility(View.GONE);
            viewHolder.noitem_rl.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setVisibility(View.GONE);
            viewHolder.noitemfoundIv.setImageResource(R.drawable.ic_no_lights);
            if (grp)
                viewHolder.noitemfoundTv.setText(context.getString(R.string.noitem_found_lightgroup));
            else
                viewHolder.noitemfoundTv.setText(context.getString(R.string.noitem_found_lightindvidual));
        }

        // As in the features row, the toggle gets the adapter created before the size check when
        // the list is empty.
        setExpandCollapseLight(viewHolder.expandedLL, viewHolder.expandIv, lightListAdapter);
    }

    /**
     * Same pattern as setExpandCollapseFeature, writing the lights flags instead.
     */
    private void setExpandCollapseLight(LinearLayout mLinearLayoutexpand, ImageView mImageView,LightListAdapter lightListAdapter) {
        mImageView.setOnClickListener(v -> {
            isExpandedLightClicked = true;
            if (mLinearLayoutexpand.getVisibility() == View.VISIBLE) {
                mLinearLayoutexpand.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.ic_down_arrow_svg);
                isExpandedLight = false;
            } else {
                mLinearLayoutexpand.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.ic_uparrow_svg);
                lightListAdapter.notifyDataSetChanged();
                isExpandedLight = true;
            }
        });
    }

    /**
     * Collapses the row on each bind unless the user left it expanded, then builds a fresh
     * three-entry map of readings for the list adapter and sets the status icon beside the title.
     */
    private void setChemistryView(ChemistryViewHolder viewHolder, NextGenDB db) {
        viewHolder.poolTitleTv.setText(getContext().getString(R.string.dashboard_chemistry));
        viewHolder.catIv.setImageResource(R.drawable.ic_chemistry_svg);
        if(!isExpandedChemistry){
            viewHolder.expandedLL.setVisibility(View.GONE);
            viewHolder.expandIv.setImageResource(R.drawable.ic_down_arrow_svg);
        }
        Chemistry chemistry = new Chemistry(context);

        int mChemStatus = chemistry.getChemistryStatusMode();
        viewHolder.noitem_rl.setVisibility(View.GONE);

        Map<String, Float> value = new HashMap<String, Float>();
        value.put("pH Level", chemistry.getPhValue());
        // The ORP value is cast to float to fit the Float-valued map.
        value.put("ORP Level", (float)chemistry.getOrpValue());
        // Water temperature is derived from all DB bodies by Body.getBodyLastWaterTemp.
        value.put("Water Temp", Body.getBodyLastWaterTemp(db.getAllBodies(), context));
        ChemistryDashboardListAdapter chemistryListAdapter = new ChemistryDashboardListAdapter(value,db, getContext());
        setExpandCollapseChem(viewHolder.expandedLL, viewHolder.expandIv, chemistryListAdapter);
        viewHolder.recyclerView.setHasFixedSize(true);
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        viewHolder.recyclerView.setAdapter(chemistryListAdapter);


        // Status mode: 1 = ok, 2 = warning, 3 = alert
        if (mChemStatus == 1) {
            viewHolder.poolTitleTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_circle_checked,0);
        } else if (mChemStatus == 2) {
            viewHolder.poolTitleTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_alert_svg,0);
        } else if (mChemStatus == 3) {
            viewHolder.poolTitleTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_red_alert_svg,0);

        } else {
            // Any status outside 1 to 3 removes the icon.
            viewHolder.poolTitleTv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    /**
     * Like the other toggles but records only the expanded state; the chemistry row has no clicked
     * flag because it has no count-based automatic expansion.
     */
    private void setExpandCollapseChem(LinearLayout mLinearLayoutexpand, ImageView mImageView, ChemistryDashboardListAdapter chemistryListAdapter) {
        mImageView.setOnClickListener(v -> {
            if (mLinearLayoutexpand.getVisibility() == View.VISIBLE) {
                mLinearLayoutexpand.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.ic_down_arrow_svg);
                isExpandedChemistry = false;
            } else {
                mLinearLayoutexpand.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.ic_uparrow_svg);
                chemistryListAdapter.notifyDataSetChanged();
                isExpandedChemistry = true;
            }
        });
    }

    /* For Pumps */
    private void setPumpsList(PumpsViewHolder viewHolder, NextGenDB db) {

        // The title counts every pump while the list holds at most the first six, so 8 pumps read
        // "(8)" with six rows.
        viewHolder.titleTv.setText("Pumps" +" ("+getDB().getAllPumps().size()+")");
        if(!isExpandedPumps){
            viewHolder.expandedLL.setVisibility(View.GONE);
            viewHolder.expandIv.setImageResource(R.drawable.ic_down_arrow_svg);
        }
        List<Entity> pumps_Array_list = getDB().getAllPumps();
        if (getDB().getAllPumps().size() > 6) {
            pumps_Array_list = getDB().getAllPumps().subList(0, 6);
        }
        viewHolder.catIv.setImageResource(R.drawable.ic_pumps_svg);

        // This adapter is passed as the pump click listener, so row taps reach onItemClicked; the
        // field keeps the newest list adapter.
        pumpsListAdapter = new PumpsListAdapter(pumps_Array_list, context,this);
        setExpandCollapsePumps(viewHolder.expandedLL, viewHolder.expandIv, pumpsListAdapter);
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        viewHolder.recyclerView.setAdapter(pumpsListAdapter);

        // Visibility follows the full pump count, so an empty DB shows the no-pumps panel instead
        // of the list.
        if (getDB().getAllPumps().size() > 0) {
            viewHolder.noitem_rl.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noitem_rl.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setVisibility(View.GONE);
            viewHolder.noitemfoundIv.setImageResource(R.drawable.ic_no_pumps);
            viewHolder.noitemfoundTv.setText(context.getString(R.string.noitem_found_pumps));
        }
    }

    /**
     * Opens the pump detail screen with the tapped entity, a 1-based position and the list
     * adapter's item count, both as strings; for example, the first row with an adapter count of 4
     * sends "1" and "4".
     */
    @Override
    public void onItemClicked(Entity entity, int position) {
        Intent in = new Intent(getContext(), PumpDetailActivity.class);
        in.putExtra("EXTRA_ENTITY", entity);
        in.putExtra("EXTRA_POS", String.valueOf(position + 1));
        in.putExtra("EXTRA_CNT", String.valueOf(pumpsListAdapter.getItemCount()));
        context.startActivity(in);

    }

    /**
     * Records the expanded state so setPumpsList keeps the row open on the next bind.
     */
    private void setExpandCollapsePumps(LinearLayout mLinearLayoutexpand, ImageView mImageView,PumpsListAdapter pumpsListAdapter) {
        mImageView.setOnClickListener(v -> {
            if (mLinearLayoutexpand.getVisibility() == View.VISIBLE) {
                mLinearLayoutexpand.setVisibility(View.GONE);
                mImageView.setImageResource(R.drawable.ic_down_arrow_svg);
                isExpandedPumps = false;
            } else {
                mLinearLayoutexpand.setVisibility(View.VISIBLE);
                mImageView.setImageResource(R.drawable.ic_uparrow_svg);
                pumpsListAdapter.notifyDataSetChanged();
                isExpandedPumps = true;
            }
        });
    }

    /**
     * This method sets the data on the View to pass in the arguments
     * @param isExpanded
     * @param viewHolder
     */
    private void setSchedulesView(boolean isExpanded, CommonViewHolder viewHolder) {
        Schedules schedules = new Schedules(context);

        if (schedules.isVacationModeActive()) {
            viewHolder.titleTv.setText("Vacation"+ " ("+schedules.getTotalSchedules()+")");
        } else {
            viewHolder.titleTv.setText("Schedules"+ " ("+schedules.getTotalSchedules()+")");
        }

        viewHolder.catIv.setImageResource(R.drawable.ic_schedules_svg);
    }

    /**
     * Static row that sets only the icon and the title.
     */
    private void setHistoryView(CommonViewHolder viewHolder, NextGenDB db) {
        viewHolder.catIv.setImageResource(R.drawable.ic_history_svg);
        viewHolder.titleTv.setText(getContext().getString(R.string.dashboard_history));
    }




    /**
     * Track what EntityTypes have been updated and
     * need the view to be setup anew
     */
    public void addUpdatedEntityType(EntityBucketType type) {
        // Adds at most once, so several updates of one type before the next bind collapse into one
        // pending mark.
        if (!doesEntityTypeExistInUpdatedList(type))
            updatedEntityBucketTypes.add(type);
    }

    /**
     * List.remove(Object) drops the first equal entry; since entries are unique, this clears the
     * mark.
     */
    private void removeUpdatedEntityType(EntityBucketType type) {
        updatedEntityBucketTypes.remove(type);
    }

    /**
     * Linear scan comparing each tracked type with equals.
     */
    private boolean doesEntityTypeExistInUpdatedList(EntityBucketType type) {
        for (EntityBucketType updatedType: updatedEntityBucketTypes) {
            if (updatedType.equals(type))
                return true;
        }
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Feature, light, chemistry and pump rows are not clickable as list items because they
        // take taps through their own buttons; body, schedules and history rows stay enabled.
        return !(
                this.buckets.get(position).getEntityBucketType() == EntityBucketType.FEATURES ||
                        this.buckets.get(position).getEntityBucketType() == EntityBucketType.LIGHTS ||
                        this.buckets.get(position).getEntityBucketType() == EntityBucketType.CHEMISTRY ||
                        this.buckets.get(position).getEntityBucketType() == EntityBucketType.PUMPS
        );
    }
}
