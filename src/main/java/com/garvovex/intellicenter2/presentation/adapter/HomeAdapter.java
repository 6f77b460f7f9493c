/*
 * Builds the rows of a home dashboard list: each adapter item is an EntityBucket of one category
 * (body, features, lights, chemistry, pumps, schedules or history), and getView draws one summary
 * row for it. Entities passed to add, addAll or addMiscEntity are held in two de-duplicated lists,
 * and processIntoBuckets sorts the main list into seven buckets stored in the very list the
 * ArrayAdapter displays. Each renderer fills a shared row layout through a ViewHolder and takes
 * its figures from NextGenDB via getDB or from the Chemistry, PumpStatus and Schedules helpers,
 * not from the bucket's entities. Callers mark a category with addUpdatedEntityType; getView
 * consumes that mark, and for pumps the mark forces a fresh database read instead of the cached
 * counts.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.schedules.Schedules;
import com.garvovex.intellicenter2.presentation.view.Body;
import com.garvovex.intellicenter2.presentation.view.Chemistry;
import com.garvovex.intellicenter2.presentation.view.PumpStatus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * getDB satisfies NextGenDB.DatabaseProvider, and the renderers receive their database through
 * that call at the moment a row is drawn.
 */
public class HomeAdapter extends ArrayAdapter<EntityBucket> implements NextGenDB.DatabaseProvider {

    /**
     * Main entity list; addEntityIfDoesNotExist keeps one element per equals-match and replaces it
     * in place, so the order of first arrival is kept. processIntoBuckets reads only this list.
     */
    private final List<Entity>                      entities                    = new LinkedList<>();
    /**
     * Entities kept apart from the buckets, de-duplicated the same way and looked up by object
     * name through getMiscEntity.
     */
    private final List<Entity>                      miscEntities                = new LinkedList<>();
    /**
     * Same list object the ArrayAdapter superclass was built on, so clearing and refilling it
     * changes the adapter's items directly.
     */
    private final List<EntityBucket>                buckets;
    /**
     * Bucket types marked for refresh; addUpdatedEntityType keeps at most one entry per type, and
     * getView removes the entry when it draws that type's row.
     */
    private final List<EntityBucketType>            updatedEntityBucketTypes    = new ArrayList<>();

    private final Context                           context;
    private final LayoutInflater                    inflater;
    private final int                               viewCount                   = 0;

    /**
     * Pump counts cached by setPumpsView whenever it reads the database; getView reuses them while
     * cachedTotalPumps is above zero and no PUMPS refresh is marked.
     */
    private int                                     cachedPumpCountOn;
    private int                                     cachedTotalPumps;
    /**
     * Schedule counts written by setSchedulesView on every draw.
     */
    private int                                     cachedScheduleRunningCount;
    private int                                     cachedScheduleActiveCount;

    /**
     * At construction the entities list holds nothing yet, so processIntoBuckets adds all seven
     * buckets with nothing placed in them; row contents come from the renderers' own data sources.
     */
    public HomeAdapter(final Context context, List<EntityBucket> buckets, FragmentManager fragmentManager) {
        super(context, 0, buckets);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Shares the adapter's backing list so rebuilt buckets are what the adapter displays.
        this.buckets = buckets;

        processIntoBuckets();
        // Tells the attached list to redraw from the rebuilt buckets.
        notifyDataSetChanged();
    }

    /**
     * Overloads ArrayAdapter.add with an Entity parameter, so it changes the entity list only; the
     * adapter's bucket items are untouched and no change notification is sent.
     */
    public void add(Entity entity) {
        addEntityIfDoesNotExist(entity);
    }

    /**
     * Applies the same replace-or-append rule per element, so equal entities within the argument
     * collapse into the last one seen.
     */
    public void addAll(List<Entity> entities) {
        for (Entity entity : entities) {
            addEntityIfDoesNotExist(entity);
        }
    }

    /**
     * indexOf matches by equals; a match is overwritten at the same index, so order and length
     * stay the same while the stored object becomes the newer one. Example: with [A, B] and a B2
     * equal to B, the list becomes [A, B2].
     */
    public void addEntityIfDoesNotExist(Entity entity) {
        int pos = entities.indexOf(entity);
        if (pos == -1) {
            entities.add(entity);
        } else {
            entities.set(pos, entity);
        }
    }

    /**
     * Same replace-or-append rule as addEntityIfDoesNotExist, applied to miscEntities.
     */
    public void addMiscEntity(Entity entity) {
        int pos = miscEntities.indexOf(entity);
        if (pos == -1) {
            miscEntities.add(entity);
        } else {
            miscEntities.set(pos, entity);
        }
    }

    /**
     * Linear scan returning the first entity whose object name equals the argument, or null when
     * none matches.
     */
    public Entity getMiscEntity(String objectName) {
        for (Entity entity : miscEntities) {
            if (entity.getObjectName().equals(objectName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Rebuilds the seven buckets from entities. An entity joins every category whose test it
     * passes, so one entity can land in several buckets; the history bucket receives no entities
     * here.
     */
    private void processIntoBuckets() {
        // Acts as a flag: 0 until a body has been placed.
        int poolAdded = 0;

        // Clearing first keeps repeated calls from stacking extra copies of the seven buckets.
        buckets.clear();

        EntityBucket poolSpaBucket            = new EntityBucket(EntityBucketType.BODY);
        EntityBucket featuresBucket           = new EntityBucket(EntityBucketType.FEATURES);
        EntityBucket lightBucket              = new EntityBucket(EntityBucketType.LIGHTS);
        EntityBucket chemBucket               = new EntityBucket(EntityBucketType.CHEMISTRY);
        EntityBucket pumpBucket               = new EntityBucket(EntityBucketType.PUMPS);
        EntityBucket scheduleBucket           = new EntityBucket(EntityBucketType.SCHEDULES);
        EntityBucket historyBucket            = new EntityBucket(EntityBucketType.HISTORY);

        for (Entity entity : entities) {
            // Only the first body goes into the pool/spa bucket.
            if (Entity.isBody(entity) && poolAdded == 0) {
                poolSpaBucket.addEntity(entity);
                poolAdded =  1;
            }

            if (Entity.isFeature(entity)) {
                featuresBucket.addEntity(entity);
            }

            if (Entity.isLight(entity)) {
                lightBucket.addEntity(entity);
            }

            if (Entity.isChemistry(entity)) {
                chemBucket.addEntity(entity);
            }

            if (Entity.isPump(entity)) {
                pumpBucket.addEntity(entity);
            }

            if (Entity.isSchedule(entity)) {
                scheduleBucket.addEntity(entity);
            }
        }

        // Buckets are added in display order.
        buckets.add(poolSpaBucket);
        buckets.add(featuresBucket);
        buckets.add(lightBucket);
        buckets.add(chemBucket);
        buckets.add(pumpBucket);
        buckets.add(scheduleBucket);
        buckets.add(historyBucket);
    }

    /**
     * Recycles rows with the ViewHolder pattern and dispatches on the bucket's type to one
     * renderer. Each renderer starts by resetting labels, since a recycled view keeps whatever its
     * previous row showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntityBucket bucket = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with attachToRoot false, because the list attaches the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_default, parent, false);

            viewHolder.rowIconLabel     = (TextView) convertView.findViewById(R.id.row_icon);
            // The left drawable is tinted purple with SRC_ATOP, which keeps its shape and replaces
            // its color; renderers later swap in their own icons.
            viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0 , 0);
            viewHolder.rowIconLabel.getCompoundDrawables()[0].setColorFilter(context.getResources().getColor(R.color.appcolor_purple), PorterDuff.Mode.SRC_ATOP);
            viewHolder.rowTitleLabel    = (TextView) convertView.findViewById(R.id.row_title);
            viewHolder.heatModeIcon     = (ImageView) convertView.findViewById(R.id.heat_mode_icon);
            viewHolder.heaterOffLabel   = (TextView) convertView.findViewById(R.id.heater_off_label);
            viewHolder.topRowValueLabel = (TextView) convertView.findViewById(R.id.top_row_value);
            viewHolder.topRowRightLabel = (TextView) convertView.findViewById(R.id.top_row_right_label);
            viewHolder.bottomRowRightLabel  = (TextView) convertView.findViewById(R.id.bottom_row_right_label);
            viewHolder.bottomRowLeftLabel   = (TextView) convertView.findViewById(R.id.bottom_row_left_label);

            // Storing the holder on the view lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        long startTime = System.currentTimeMillis();

        // If the UI for this specific bucket needs updating.
        if (EntityBucketType.isBody(bucket.getEntityBucketType())) {
            // For body, features, lights and chemistry both branches draw the same way; the check
            // only consumes the refresh mark so it does not linger.
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.BODY)) {
                removeUpdatedEntityType(EntityBucketType.BODY);
                setBodyView(viewHolder, getDB());
            } else {
                setBodyView(viewHolder, getDB());
            }
        } else if (EntityBucketType.isFeature(bucket.getEntityBucketType())) {
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.FEATURES)) {
                removeUpdatedEntityType(EntityBucketType.FEATURES);
                setFeaturesView(bucket, viewHolder, getDB());
            } else {
                setFeaturesView(bucket, viewHolder, getDB());
            }
        } else if (EntityBucketType.isLight(bucket.getEntityBucketType())) {
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.LIGHTS)) {
                removeUpdatedEntityType(EntityBucketType.LIGHTS);
                setLightsView(bucket, viewHolder, getDB());
            } else {
                setLightsView(bucket, viewHolder, getDB());
            }
        } else if (EntityBucketType.isChemistry(bucket.getEntityBucketType())) {
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.CHEMISTRY)) {
                removeUpdatedEntityType(EntityBucketType.CHEMISTRY);
                setChemistryView(bucket, viewHolder, getDB());
            } else {
                setChemistryView(bucket, viewHolder, getDB());
            }
        } else if (EntityBucketType.isPumps(bucket.getEntityBucketType())) {
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.PUMPS)) {
                removeUpdatedEntityType(EntityBucketType.PUMPS);
                // A marked refresh always re-reads pumps from the database and refreshes the
                // cache.
                setPumpsView(true, viewHolder, getDB());
            } else {
                // Unmarked draws read the database only while no pump total is cached. Example:
                // cachedTotalPumps is 0 on the first draw, so pumps are queried; once it holds 3,
                // later unmarked draws show the cached figures without a query.
                boolean getDataFromDb = (cachedTotalPumps <= 0 ? true : false);
                setPumpsView(getDataFromDb, viewHolder, getDB());
            }
        } else if (EntityBucketType.isSchedules(bucket.getEntityBucketType())) {
            if (doesEntityTypeExistInUpdatedList(EntityBucketType.SCHEDULES)) {
                removeUpdatedEntityType(EntityBucketType.SCHEDULES);
                setSchedulesView(true, viewHolder);
            } else {
                // Chosen like the pump case, but keyed on the cached active schedule count.
                boolean getDataFromDb = (cachedScheduleActiveCount <= 0 ? true : false);
                setSchedulesView(getDataFromDb, viewHolder);
            }
        } else if (EntityBucketType.isHistory(bucket.getEntityBucketType())) {
            // History rows draw the same way every time and do not consume a HISTORY refresh mark.
            setHistoryView(bucket, viewHolder, getDB());
        } else {
            // An unrecognized type only gets the pool icon and a debug log of its type.
            viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);
            Timber.d("HomeAdapter.getView ..  Unknown bucket: " + bucket.getEntityBucketType());
        }

        long endTime = System.currentTimeMillis();

        return convertView;
    }

    @Override
    public Context getContext() {
        // Returns the constructor's context, the same one handed to the ArrayAdapter superclass.
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Returns the live shared list itself, so changes a caller makes reach the adapter's items.
     */
    public List<EntityBucket> getAllBuckets() {return buckets;}

    @Override
    public synchronized NextGenDB getDB() {
        try {
            return ((NextGenApplication) getContext().getApplicationContext()).getDB();
        }
        catch (Exception ex) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    /**
     * Draws one summary row from all bodies. Each powered-on body with a STATUS overwrites the
     * labels, so the last such body wins; a powered-off pool fills the row only while no
     * powered-on body has been seen, and powered-off spas are ignored. Example: bodies [pool off,
     * spa on] first show the pool as Heater Off, then the spa overwrites title, icon and
     * temperature and blanks that text; with [spa on, pool off] the pool is skipped because found
     * is already true.
     */
    private void setBodyView(ViewHolder viewHolder, NextGenDB mDatabase) {

        viewHolder.rowTitleLabel.setText("Pool(s)");
        viewHolder.topRowValueLabel.setText("");
        viewHolder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.topRowValueLabel.setVisibility(View.VISIBLE);
        viewHolder.bottomRowRightLabel.setText("");
        viewHolder.bottomRowLeftLabel.setText("");
        viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);

        boolean found = false;

        for (Entity body : mDatabase.getAllBodies()) {
            Body bodyView = new Body(context, body);

            // A body without a STATUS is skipped, and later bodies are still examined.
            if (body.getParam("STATUS") == null) {
                continue;
            }

            if (body.isPoweredOn()) {
                if (bodyView.isPool(body)) {
                    viewHolder.rowTitleLabel.setText(body.getParamString("SNAME", "Pool"));
                    viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pool_icon, 0, 0, 0);
                } else {
                    viewHolder.rowTitleLabel.setText(body.getParamString("SNAME", "Spa"));
                    viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_spa_icon, 0, 0, 0);
                }

                // A result of -1 means the body yields no heating image, so the icon is hidden.
                int heaterFlameImageResId = bodyView.getHeatingModeImageResource(body);
                if (heaterFlameImageResId == -1) {
                    viewHolder.heaterOffLabel.setText("");
                    viewHolder.heatModeIcon.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.heatModeIcon.setImageResource(heaterFlameImageResId);
                    viewHolder.heatModeIcon.setVisibility(View.VISIBLE);
                    viewHolder.heaterOffLabel.setText("");
                }

                String addressCurrentHeatObjectName = bodyView.getCurrentHeaterObjectName(body);
                String currentHeaterName = bodyView.getCurrentHeaterName(addressCurrentHeatObjectName, body);
                viewHolder.bottomRowLeftLabel.setText("Heat Mode: " + currentHeaterName);
                viewHolder.bottomRowLeftLabel.setVisibility(View.VISIBLE);

                if (bodyView.isFreezeProtectOn()) {
                    viewHolder.topRowRightLabel.setText("Freeze Protect");
                } else {
                    viewHolder.topRowRightLabel.setText("Water");
                }

                viewHolder.topRowValueLabel.setText(bodyView.getBodyTempValueString(body));

                // Records that a powered-on body has filled the row, which stops later powered-off
                // pools from writing over it.
                found = true;
            } else if ((bodyView.isPool(body)) && (!found)) {
                viewHolder.heaterOffLabel.setText("Heater Off");
                viewHolder.heaterOffLabel.setVisibility(View.VISIBLE);
                viewHolder.heatModeIcon.setVisibility(View.INVISIBLE);

                // An empty last-temperature string leaves the default title and blanked labels, so
                // the row shows only Heater Off.
                String neverReadValue = bodyView.getLastTempValueString(body);
                if (neverReadValue.length() > 0) {
                    viewHolder.rowTitleLabel.setText(body.getParamString("SNAME", "Pool"));

                    viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_pool_icon, 0, 0, 0);

                    String addressCurrentHeatObjectName = bodyView.getCurrentHeaterObjectName(body);
                    String currentHeaterName = bodyView.getCurrentHeaterName(addressCurrentHeatObjectName, body);
                    // An empty heater name reads as Off here, while the powered-on branch prints
                    // the empty name after the prefix.
                    if (currentHeaterName.length() == 0) {
                        viewHolder.bottomRowLeftLabel.setText("Heat Mode: Off");
                    } else {
                        viewHolder.bottomRowLeftLabel.setText("Heat Mode: " + currentHeaterName);
                    }
                    viewHolder.bottomRowLeftLabel.setVisibility(View.VISIBLE);

                    if (bodyView.isFreezeProtectOn()) {
                        viewHolder.topRowRightLabel.setText("Freeze Prot");
                    } else {
                        viewHolder.topRowRightLabel.setText("Last Temp");
                    }

                    viewHolder.topRowValueLabel.setText(neverReadValue);
                }
            }
        }
    }

    /**
     * Resets the row, then for a FEATURES bucket titles it and shows how many features plus
     * circuit groups are on; a total of zero leaves the value blank. Example: 2 features and 1
     * group on show "3". A null bucket or entity list stops after the reset, leaving the
     * value_missing title.
     */
    private void setFeaturesView(EntityBucket bucket, ViewHolder viewHolder, NextGenDB mDatabase) {
        viewHolder.heaterOffLabel.setText("");
        viewHolder.rowTitleLabel.setText(R.string.value_missing);
        viewHolder.topRowValueLabel.setText("");
        viewHolder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_features_icon, 0, 0, 0);
        viewHolder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        viewHolder.topRowValueLabel.setVisibility(View.VISIBLE);
        viewHolder.heatModeIcon.setVisibility(View.INVISIBLE);
        viewHolder.topRowRightLabel.setText("");
        viewHolder.bottomRowLeftLabel.setText("");
        viewHolder.bottomRowRightLabel.setText("");

        if (bucket == null || bucket.getEntities() == null) { return; }

        EntityBucketType entityBucketType = bucket.getEntityBucketType();
        if (EntityBucketType.FEATURES.equals(entityBucketType)) {
            viewHolder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_features));

            if (mDatabase != null) {
                int countOn = mDatabase.getFeaturesOn().size() + mDatabase.getCircuitGroupsOn().size();
                if (countOn > 0) {
                    viewHolder.topRowValueLabel.setText(Integer.toString(countOn));
                }
            }
        }
    }

    /**
     * Same shape as setFeaturesView, counting lights on plus light groups on.
     */
    private void setLightsView(EntityBucket bucket, ViewHolder viewHolder, NextGenDB mDatabase) {
        viewHolder.heaterOffLabel.setText("");
        viewHolder.rowTitleLabel.setText(R.string.value_missing);
        viewHolder.topRowValueLabel.setText("");
        viewHolder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lights_icon, 0, 0, 0);

        if (bucket == null || bucket.getEntities() == null) { return; }

        EntityBucketType entityBucketType = bucket.getEntityBucketType();
        if (EntityBucketType.LIGHTS.equals(entityBucketType)) {
            viewHolder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_lights));

            if (mDatabase != null) {
                int countOn = mDatabase.getLightsOn().size() + mDatabase.getLightGroupsOn().size();
                if (countOn > 0) {
                    viewHolder.topRowValueLabel.setText(Integer.toString(countOn));
                }
            }
        }
    }

    /**
     * Fills the chemistry row from a Chemistry helper; the bucket only gates whether anything past
     * the reset is drawn, and its type is not checked.
     */
    private void setChemistryView(EntityBucket bucket, ViewHolder viewHolder, NextGenDB mDatabase) {
        viewHolder.heaterOffLabel.setText("");
        viewHolder.rowTitleLabel.setText(R.string.value_missing);
        viewHolder.topRowValueLabel.setText("");
        viewHolder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chemistry_icon, 0, 0, 0);

        if (bucket == null || bucket.getEntities() == null) { return; }

        viewHolder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_chemistry));
        viewHolder.heatModeIcon.setVisibility(View.INVISIBLE);
        Chemistry chem = new Chemistry(context);
        float phValue = chem.getPhValue();
        int orpValue = chem.getOrpValue();
        int chemistryStatusMode = chem.getChemistryStatusMode();
        int totalChemDeviceCount = chem.getChemDeviceCount();

        // Starts from the device count, lets a nonzero pH replace it, and appends ORP only beside
        // a pH. Example: 2 devices, pH 7.4, ORP 650 give "7.4 pH / 650 ORP"; pH 0 with ORP 650
        // gives "2 Total".
        String chemText = "" + totalChemDeviceCount + " Total";
        if (phValue != 0.0) {
            chemText = "" + phValue + " pH";
        }
        if ((phValue != 0.0) && (orpValue != 0)) {
            chemText += " / " + orpValue + " ORP";
        }

        // With no devices the bottom label is hidden, whatever pH or ORP read.
        if (totalChemDeviceCount > 0) {
            viewHolder.bottomRowLeftLabel.setText(chemText);
            viewHolder.bottomRowLeftLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomRowLeftLabel.setVisibility(View.INVISIBLE);
        }

        viewHolder.topRowValueLabel.setVisibility(View.VISIBLE);

        // Status modes: 1 = ok, 2 = warning, 3 = error.
        if (chemistryStatusMode == 1) {
            viewHolder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_24, 0);
        } else if (chemistryStatusMode == 2) {
            viewHolder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_24, 0);
        } else if (chemistryStatusMode == 3) {
            viewHolder.topRowValueLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.error_24, 0);
        } else {
            // Any other mode hides the value label, and with it the status icon drawn at its right
            // edge.
            viewHolder.topRowValueLabel.setVisibility(View.INVISIBLE);
        }
    }

    // When cachedDataReset is set, pump counts are read from the database and cached;
    // otherwise the cached counts are shown.
    private void setPumpsView(boolean cachedDataReset, ViewHolder viewHolder, NextGenDB mDatabase) {
        viewHolder.heaterOffLabel.setText("");
        viewHolder.rowTitleLabel.setText(R.string.value_missing);
        viewHolder.topRowValueLabel.setText("");
        viewHolder.topRowValueLabel.setTextColor( ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Replaces the value_missing title set just above.
        viewHolder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_body_pump));
        viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pumps_icon, 0, 0, 0);
        viewHolder.topRowValueLabel.setVisibility(View.VISIBLE);
        viewHolder.bottomRowLeftLabel.setText("");
        viewHolder.bottomRowLeftLabel.setVisibility(View.VISIBLE);

        // With no database the row keeps its reset labels and the cached counts stay as they were.
        if (mDatabase != null) {

            if (cachedDataReset) {

                List<Entity> pumps = mDatabase.getAllPumps();

                int countCurrentlyOn = 0;
                PumpStatus pumpStatus = new PumpStatus(context);
                for (Entity pump : pumps) {
                    // PumpStatus decides each pump's power state; the loop counts those reported
                    // on.
                    if (pumpStatus.isPumpPoweredOn(pump)) {
                        countCurrentlyOn++;
                    }
                }

                // Cached before drawing so later unmarked draws can skip the query. Example: 4
                // pumps with 1 on cache 1 and 4 and show "1" and "4 Total"; with none on, the top
                // value stays blank.
                cachedPumpCountOn = countCurrentlyOn;
                cachedTotalPumps = pumps.size();
                if (countCurrentlyOn > 0) {
                    viewHolder.topRowValueLabel.setText(Integer.toString(countCurrentlyOn));
                }
                if (pumps.size() > 0) {
                    viewHolder.bottomRowLeftLabel.setText(pumps.size() + " Total");
                }
            } else {
                // Shows the counts from the last database read; zero values leave the labels
                // blank.
                if (cachedPumpCountOn > 0) {
                    viewHolder.topRowValueLabel.setText(Integer.toString(cachedPumpCountOn));
                }
                if (cachedTotalPumps > 0) {
                    viewHolder.bottomRowLeftLabel.setText(cachedTotalPumps + " Total");
                }
            }
        }
    }

    /**
     * Titles the row Schedules, or Vacation while vacation mode is active, and shows running and
     * active counts from a Schedules helper; a count of zero leaves its label empty.
     */
    private void setSchedulesView(boolean cachedDataReset, ViewHolder viewHolder) {
            viewHolder.heaterOffLabel.setText("");
            viewHolder.rowTitleLabel.setText("Schedules");
            viewHolder.topRowValueLabel.setText("");
            viewHolder.topRowValueLabel.setTextColor( ContextCompat.getColor(getContext(), R.color.colorAccent));

            Schedules schedules = new Schedules(context);
            if (schedules.isVacationModeActive()) {
                viewHolder.rowTitleLabel.setText("Vacation");    // TODO: Localize.
            }

            viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_schedules_icon, 0, 0, 0);

            // Counts are always read fresh; cachedDataReset is not consulted.
                int countRunning = schedules.getRunningSchedules();
                cachedScheduleRunningCount = countRunning;
                int countActive = schedules.getActiveSchedules();
                // getView reads this value to choose the flag for the next unmarked draw.
                cachedScheduleActiveCount = countActive;

                if (countRunning > 0) {
                    viewHolder.topRowValueLabel.setText(Integer.toString(countRunning));
                } else {
                    viewHolder.topRowValueLabel.setText("");
                }

                if (countActive > 0) {
                    viewHolder.bottomRowLeftLabel.setText(countActive + " Active");
                } else {
                    viewHolder.bottomRowLeftLabel.setText("");
                }
    }

    /**
     * Only sets the chart icon and title; the history title appears just for a HISTORY bucket with
     * a non-null entity list.
     */
    private void setHistoryView(EntityBucket bucket, ViewHolder viewHolder, NextGenDB mDatabase) {
        viewHolder.heaterOffLabel.setText("");
        viewHolder.rowTitleLabel.setText(R.string.value_missing);
        viewHolder.topRowValueLabel.setText("");
        viewHolder.topRowValueLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        viewHolder.rowIconLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chart, 0, 0, 0);

        if (bucket == null || bucket.getEntities() == null) { return; }

        EntityBucketType entityBucketType = bucket.getEntityBucketType();
        if (EntityBucketType.HISTORY.equals(entityBucketType)) {
            viewHolder.rowTitleLabel.setText(getContext().getString(R.string.dashboard_history));
        }
    }


    /**
     * Holds a row's child views so a recycled row reuses them; filled once at inflation and
     * attached with setTag.
     */
    private static class ViewHolder {
        private TextView    rowIconLabel;
        private TextView    rowTitleLabel;
        private ImageView   heatModeIcon;
        private TextView    heaterOffLabel;
        private TextView    topRowValueLabel;
        private TextView    topRowRightLabel;
        private TextView    bottomRowLeftLabel;
        private TextView    bottomRowRightLabel;
    }

    /**
     * Marks a bucket type so the next draw of its row consumes the mark; the duplicate check keeps
     * one entry per type.
     */
    public void addUpdatedEntityType(EntityBucketType entityBucketType) {
        if (!doesEntityTypeExistInUpdatedList(entityBucketType)) {
            updatedEntityBucketTypes.add(entityBucketType);
        }
    }

    /**
     * List.remove(Object) drops the first equal entry, which is the only one given the duplicate
     * check in addUpdatedEntityType.
     */
    private void removeUpdatedEntityType(EntityBucketType entityBucketType) {
        updatedEntityBucketTypes.remove(entityBucketType);
    }

    /**
     * Linear equals scan over the marked types; an empty list answers false.
     */
    private boolean doesEntityTypeExistInUpdatedList(EntityBucketType entityBucketType) {
        for (EntityBucketType intBucketType : updatedEntityBucketTypes) {
            if (intBucketType.equals(entityBucketType)) {
                return true;
            }
        }
        return false;
    }

}
