/*
 * Wraps an ORMLite table of Entity rows, keyed by object name, as a local store: the two writers
 * merge incoming entities into stored rows, and many readers select rows by object_type, sub_type,
 * object_name or param values, some also filtering or sorting in memory. Writes do not call
 * observers directly; they set a volatile flag that a Timer task checks every two seconds, after a
 * three-second start delay, and when set it clears the flag and fires the DataSetObservable, so a
 * burst of writes yields one notification. Most query methods are synchronized on the instance, so
 * reads and writes from different threads do not interleave. Failures are logged with Timber and
 * turned into null, an empty list, a partial list or -1, depending on the method.
 */
package com.garvovex.intellicenter2.data;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.data.model.UserParams;
import com.garvovex.intellicenter2.service.actions.WebSocketAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class NextGenDB{

    /**
     * Set only by the Context constructor, so it stays null when the DBHelper constructor is used
     * directly; it is read only in updateEntities, to reach PreferenceSettings.
     */
    private Context context;
    private final DBHelper dbHelper;
    private final DataSetObservable dataSetObservable;
    /**
     * Both timer fields are null until startNotifyTimer runs and again after stopNotifyTimer; the
     * null check on notifyTimer is what keeps a second timer from being created.
     */
    private Timer notifyTimer;
    private TimerTask notifyTimerTask;
    private final String[] SingletonObjNames = {"_5451"};
    /**
     * Cache of the last PANID read by getFirstPanelType, returned when no PANEL row exists.
     */
    private String firstPanelType = "";

    /**
     * Pending-change flag set by writers on caller threads and read and cleared by the Timer
     * thread; volatile so each thread sees the latest value without holding the instance lock.
     */
    private volatile boolean notifyChanged = false;

    /**
     * Starts the notify timer at once, so every instance owns a running Timer thread until
     * stopNotifyTimer is called.
     */
    public NextGenDB(final DBHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.dataSetObservable = new DataSetObservable();
        startNotifyTimer();
    }

    /**
     * The context is assigned after the delegated constructor returns, so the timer is already
     * scheduled by then; its first run is three seconds away, well after this assignment.
     */
    public NextGenDB(Context context) {
        this(new DBHelper(context));
        this.context = context;
    }

    public void registerObserver(DataSetObserver observer) {
        this.dataSetObservable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        this.dataSetObservable.unregisterObserver(observer);
    }

    /**
     * Fires observers immediately on the calling thread; the timer task also calls this, in which
     * case observers run on the Timer's background thread.
     */
    public void notifyChanged() {
        Timber.d("NextGenDB: notifyChanged");
        this.dataSetObservable.notifyChanged();
    }

    /**
     * startNotifyTimer is called only from the constructor, so once stopNotifyTimer has run, flag
     * changes are no longer turned into notifications for this instance.
     */
    private void startNotifyTimer()
    {
        if (notifyTimer != null)
        {
            return;
        }

        notifyTimer = new Timer();

        notifyTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (notifyChanged)
                {
                    // The flag is cleared before observers run, so a write made during the
                    // callbacks sets it again and is reported on the next tick instead of being
                    // lost.
                    notifyChanged = false;
                    notifyChanged();
                }
            }
        };

        // First check after 3000 ms, then every 2000 ms; for example, writes at 0.5 s, 1.2 s and
        // 2.9 s all set the same flag and produce a single notification at 3 s.
        notifyTimer.schedule(notifyTimerTask, 3000L, 2000L);
    }

    /**
     * Cancels the task and the timer thread; safe to call twice, since the second call sees a null
     * timer and does nothing.
     */
    public void stopNotifyTimer()
    {
        if (notifyTimer != null)
        {
            notifyTimerTask.cancel();

            notifyTimer.cancel();
            notifyTimer = null;
        }
    }

    /**
     * Returns the count reported by the DAO delete, or -1 when it throws an SQLException, which is
     * not logged; the flag is raised in finally, so observers are told even when the delete
     * failed.
     */
    public int removeEntity(Entity entity) {
        int result = -1;
        try {
            Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            result = entityDao.delete(entity);
        } catch (SQLException sqlEx) {
        } finally {
            notifyChanged = true;
        }
        return result;
    }

    /**
     * Recursively stores each entity and its children, merging into any stored row with the same
     * object name; an entity with a null or blank object name is logged and skipped. Each entity
     * has its own try block, so one failure does not stop the rest of the list. Recursion
     * re-enters the synchronized monitor, which Java allows for the same thread.
     */
    public synchronized void saveEntities(final List<Entity> entities) {
        for (final Entity entity : entities) {

            try {
                final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
                if (entity.getObjectName() == null || entity.getObjectName().trim().isEmpty()) {
                    Timber.e("Object Name is missing, can't update!");
                } else {
                    // Children are written before their parent, each through the same merge rules.
                    if (entity.getChildren().size() > 0) {
                        saveEntities(entity.getChildren());
                    }

                    // The object type is forced from the name prefix before merging, so a name
                    // such as R1 becomes REMOTE and SCH1 becomes SCHED whatever type was sent; the
                    // R test runs first.
                    if (entity.getObjectName().startsWith("R")) {
                        entity.setObjectType("REMOTE");
                    }else if(entity.getObjectName().startsWith("SCH")){
                        entity.setObjectType("SCHED");
                    }

                    //use the ObjectName as the primary key to find the Entity
                    final Entity existingEntity = entityDao.queryForId(entity.getObjectName());

                    // Are we updating the existing Entity?
                    if (existingEntity != null) {
                        // update only if the objectType field in the passed in entity is not null or empty
                        if (!TextUtils.isEmpty(entity.getObjectType())) {
                            existingEntity.setObjectType(entity.getObjectType());
                        }

                        // update only if the name field in the passed in entity is not null or empty
                        if (!TextUtils.isEmpty(entity.getName())) {
                            existingEntity.setName(entity.getName());
                        }

                        // A non-null incoming child map replaces the stored one entirely, so an
                        // empty map clears the stored children; a null map leaves them untouched.
                        if (entity.getChildrenMap() != null) {
                            existingEntity.getChildrenMap().clear();
                            existingEntity.addChildren(entity.getChildrenMap());
                        }

                        // Params are merged through addParams onto the stored row, not replaced
                        // wholesale, so params absent from the update keep their stored values as
                        // far as addParams keeps them.
                        existingEntity.addParams(entity.getParams());

                        // A new entity and a merged existing one both go through createOrUpdate,
                        // which inserts or updates by the object-name id.
                        entityDao.createOrUpdate(existingEntity);
                        notifyChanged = true;
                    } else {
                        // Adding a new Entity, just create or update it
                        entityDao.createOrUpdate(entity);
                        notifyChanged = true;
                    }
                }
            } catch (SQLException sqlEx) {
                Timber.e(sqlEx, "Failed to save the entity: " + entity.getObjectName());
            }catch (Exception ex) {
                // Any other exception, for example from a missing children list, is logged and the
                // loop moves on to the next entity.
                Timber.e(ex,"Saving entities error: " + ex.getMessage());
            }
        }
    }

    /**
     * Lighter merge than saveEntities: no children, no type forcing, no child map; only the name
     * (when non-empty and different) and params are applied to a stored row, and an unknown entity
     * is stored as given. The webSocketAction argument is not read. The single try around the loop
     * means an SQLException ends the batch at that entity, skipping the flag step below, while
     * earlier writes stay stored.
     */
    public synchronized void updateEntities(final List<Entity> newEntities, WebSocketAction webSocketAction) {
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            boolean forceNotify = false;
            for (final Entity entity : newEntities) {
                Timber.d(entity.toString());
                // Null and blank object names are both skipped without touching the DAO, since the
                // name is the lookup key.
                if (entity.getObjectName() == null) {
                    Timber.e("Object Name is missing, can't update!");
                    continue;
                } else if (entity.getObjectName().trim().isEmpty()) {
                    Timber.e("Object Name is missing, can't update!");
                    continue;
                }

                //use the ObjectName as the primary key to find the Entity
                Entity existingEntity = entityDao.queryForId(entity.getObjectName());

                // Update it if it is existing Entity
                if (existingEntity != null) {
                    // The name is overwritten only when the incoming one is non-empty and differs
                    // from the stored one; an empty incoming name never blanks a stored name.
                    if (!(TextUtils.isEmpty(entity.getName())) &&
                            (!TextUtils.equals(existingEntity.getName(), entity.getName()))) {
                        existingEntity.setName(entity.getName());
                    }
                    existingEntity.addParams(entity.getParams());

                } else {
                    // not stored yet, save the passed in entity as it is
                    existingEntity = entity;
                }

                entityDao.createOrUpdate(existingEntity);

                // When the entity named _5451 arrives with a non-empty MODE param, that value is
                // stored as the unit-of-measurement preference through the context saved by the
                // Context constructor.
                if(entity.getObjectName().equals("_5451")){
                    String measurement = entity.getParamString("MODE");
                    if(!measurement.isEmpty()) {
                        PreferenceSettings.getInstance(context).setUnitOfMeasurement(measurement);
                    }
                }

                // Becomes true after the first entity reaches createOrUpdate, so the flag is
                // raised only when at least one entity was written; a list of only nameless
                // entities raises nothing.
                if (!forceNotify) {
                    forceNotify = true;
                }
            }

            if (forceNotify) {
                Timber.d("NextGenDB updateEntities calling notifyChanged");
                notifyChanged = true;
            }
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to update the entities!");
        }
    }

    /**
     * Returns every stored row, or null when the query throws, so callers must handle null as well
     * as an empty list.
     */
    public synchronized List<Entity> getAllEntities() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            entityList = entityDao.queryForAll();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the entities!");
        }

        return entityList;
    }

    /**
     * Looks up by primary key, the object name; returns null when no row has that key or the query
     * fails.
     */
    public synchronized Entity getEntity(final String name) {
        Entity entity = null;
        try
        {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            entity = entityDao.queryForId(name);
        }
        catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get the entity for Object: " + name);
        }
        return entity;
    }

    /**
     * Loads every row and scans linearly for the first object name equal ignoring case, so each
     * call costs a full table read. If getAllEntities returns null, the loop throws, the catch
     * logs it, and null is returned.
     */
    public synchronized Entity getEntityByObjectNameIgnoreCase(final String objectName) {
        Entity entity = null;
        final List<Entity> allEntities;
        try
        {
            allEntities = this.getAllEntities();
            for(Entity e : allEntities)
            {
                if(e.getObjectName().equalsIgnoreCase(objectName))
                {
                    entity = e;
                    break;
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "Failed to get the entity!");
        }

        return entity;
    }

    /**
     * Same full scan as the ignore-case variant but with exact, case-sensitive comparison;
     * getAllPumpAffects calls it once per matching PMPCIRC row.
     */
    public synchronized Entity getEntityByObjectName(final String objectName) {
        Entity entity = null;
        final List<Entity> allEntities;
        try
        {
            allEntities = this.getAllEntities();
            for(Entity e : allEntities)
            {
                if(e.getObjectName().equals(objectName))
                {
                    entity = e;
                    break;
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "Failed to get the entity!");
        }

        return entity;
    }

    /**
     * Returns the first row whose object_name column is _A135, or null when none exists or the
     * query fails.
     */
    public synchronized Entity getSensorAir() {
        Entity entity = null;
        try
        {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_name", "_A135");
            entity = queryBuilder.queryForFirst();
        }
        catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the air sensor!");
        }

        return entity;
    }

    /**
     * Rows with object_type SENSE, unsorted; null on query failure.
     */
    public synchronized List<Entity> getAllSensors() {
        List<Entity> entityList = null;
        try
        {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "SENSE");
            entityList = queryBuilder.query();
        }
        catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all sensors");
        }

        return entityList;
    }

    /**
     * BODY rows sorted ascending by their LISTORD param; null on query failure.
     */
    public synchronized List<Entity> getAllBodies() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "BODY");
            entityList = queryBuilder.query();
            sortByListOrder(entityList);
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the bodies!");
        }

        return entityList;
    }

    /**
     * In-place bubble sort by the LISTORD param, with 0 used when a row has none, and returns the
     * same list. Any exception, including a null list, is swallowed and the list comes back as it
     * was at that point.
     */
    private List<Entity> sortByListOrder(List<Entity> entityList){
        try {
            int n = entityList.size();
            Entity temp;
            for (int i = 0; i < n; i++) {
                // Each outer pass carries the largest remaining value to the end, so the inner
                // bound shrinks by one per pass; for LISTORD 3,1,2 the first pass yields 1,2,3.
                for (int j = 1; j < (n - i); j++) {

                    // Swapping only on strictly greater keeps rows with equal LISTORD in their
                    // query order.
                    if (entityList.get(j - 1).getParamInt("LISTORD", 0) > entityList.get(j).getParamInt("LISTORD", 0)) {
                        //swap elements
                        temp = entityList.get(j - 1);
                        entityList.set(j - 1, entityList.get(j));
                        entityList.set(j, temp);
                    }

                }
            }
        } catch (Exception e) {}

        return entityList;
    }

    /**
     * PERMIT rows, leaving out the two rows named UFFFD and UFFFF; null on query failure.
     */
    public synchronized List<Entity> getAllTokens() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "PERMIT").and().ne("object_name", "UFFFD").and().ne("object_name", "UFFFF");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the tokens!");
        }

        return entityList;
    }

    public synchronized List<Entity> getAllStatusMessages() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "STATUS");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the getAllStatusMessages!");
        }

        return entityList;
    }

    /**
     * REMOTE rows; unlike most readers here it returns an empty list on failure rather than null.
     * saveEntities assigns REMOTE to names beginning with R.
     */
    public synchronized List<Entity> getAllRemotes() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "REMOTE");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the remotes!");
            entityList = new ArrayList<>(0);
        }

        return entityList;
    }


    /**
     * Both the BODY type and the given name must match, so a non-body with that name yields null,
     * as does a query failure.
     */
    public synchronized Entity getBody(final String objectName) {
        Entity body = null;
        try
        {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "BODY").and().eq("object_name", objectName);
            body = queryBuilder.queryForFirst();
        }
        catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the body(%s)!", objectName);
        }

        return body;

    }

    /**
     * Returns a new list holding the body's heaters, never null; it is empty when the entity is
     * null, is not of type BODY, or has no heaters.
     */
    public synchronized List<Entity> getRelatedBodyData(final Entity body) {
        final List<Entity> relatedEntityList = new LinkedList<>();
        if (body != null && "BODY".equals(body.getObjectType())) {
            List<Entity> heaters = body.getHeaters();
            if(heaters != null)
                relatedEntityList.addAll(heaters);  // add the heaters
        } else {
            Timber.e("Requesting to get related Body data, but this Entity is not a Body!");
        }

        return relatedEntityList;
    }

    /**
     * PUMP rows sorted by LISTORD; an empty list on query failure.
     */
    public synchronized List<Entity> getAllPumps() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "PUMP");
            entityList = queryBuilder.query();
            sortByListOrder(entityList);
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the pumps!");
            entityList = new ArrayList<>(0);
        }

        return entityList;
    }

    /**
     * PMPCIRC rows, each linking a PARENT name to a CIRCUIT name through its params; an empty list
     * on failure.
     */
    public synchronized List<Entity> getAllPumpsAffect() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "PMPCIRC");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the pumps!");
            entityList = new ArrayList<>(0);
        }

        return entityList;
    }

    /**
     * Finds the PMPCIRC rows whose PARENT param equals the pump's object name and resolves each
     * CIRCUIT param to a stored entity. The pump must be non-null, as its object name is read with
     * no check and there is no try block.
     */
    public synchronized List<Entity> getAllPumpAffects(Entity pump) {
        List<Entity> entityList = new ArrayList<>();

        for (Entity pumpAffect: getAllPumpsAffect()) {
            if (pumpAffect.getParamString("PARENT","").equals(pump.getObjectName())){
                // A CIRCUIT value that names no stored row, including the empty default, resolves
                // to null and is skipped.
                Entity circuit = getEntityByObjectName(pumpAffect.getParamString("CIRCUIT",""));
                if (circuit != null){
                    entityList.add(circuit);
                }
            }
        }
        return entityList;
    }

    public synchronized List<Entity> getAllValves() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "VALVE");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the valves!");
            entityList = new ArrayList<>(0);
        }

        return entityList;
    }

    /**
     * Circuits with a SHOMNU param containing the letter l, excluding CIRCGRP and LITSHO sub
     * types, sorted by LISTORD. Any exception is logged and whatever was collected so far is
     * returned, possibly unsorted; a null circuit list yields an empty result.
     */
    public synchronized List<Entity> getAllLights() {
        final List<Entity> entityList = new ArrayList<>();
        try {
            final List<Entity> allCircuits = getAllCircuits();

            for (Entity entity : allCircuits) {
                if (entity.getParam("SHOMNU") != null) {
                    if(!entity.getSubType().equals("CIRCGRP") && !entity.getSubType().equals("LITSHO")){
                        // SHOMNU is treated as a string of flag letters; for example lw matches
                        // here and also in getAllFeatures, while w alone matches only there.
                        if (entity.getParam("SHOMNU").toString().contains("l")) {
                            entityList.add(entity);
                        }
                    }
                }
            }
            sortByListOrder(entityList);
        } catch (Exception ex) {
            Timber.e(ex, "Failed to get all the lights!");
        }
        return entityList;
    }

    /**
     * Keeps the lights whose STATUS param equals the string ON; rows without STATUS are skipped.
     */
    public synchronized List<Entity> getLightsOn() {
        List<Entity> lightsOn;

        final List<Entity> lights = getAllLights();
        lightsOn = new ArrayList<>();
        for (Entity entity : lights) {
            // if the lights is ON, add it to the list
            if (entity.getParam("STATUS") != null) {
                if (entity.getParam("STATUS").equals("ON")) {
                    lightsOn.add(entity);
                }
            }
        }
        return lightsOn;
    }

    /**
     * LITSHO circuits, except the two named _A111 and _A110, sorted by LISTORD; on an exception
     * the partial list is returned.
     */
    public synchronized List<Entity> getAllLightGroups() {
        final List<Entity> entityList = new ArrayList<>();
        try {
            final List<Entity> allCircuits = getAllCircuits();

            for (Entity entity : allCircuits) {
                if(entity.getSubType().equals("LITSHO")){
                    //got a light group here.
                    if(!entity.getObjectName().equals("_A111") && !entity.getObjectName().equals("_A110")){
                        entityList.add(entity);
                    }
                }
            }
            sortByListOrder(entityList);
        } catch (Exception ex) {
            Timber.e(ex, "*******ERROR********** Failed to get all the lights!");
        }
        return entityList;
    }

    /**
     * Keeps the light groups whose STATUS param equals ON.
     */
    public synchronized List<Entity> getLightGroupsOn() {
        List<Entity> lightsOn;

        final List<Entity> lights = getAllLightGroups();
        lightsOn = new ArrayList<>();
        for (Entity entity : lights) {
            // if the light group is ON, add it to the list
            if (entity.getParam("STATUS") != null) {
                if (entity.getParam("STATUS").equals("ON")) {
                    lightsOn.add(entity);
                }
            }
        }
        return lightsOn;
    }



    /**
     * Same filter as getAllLights but on the letter w in SHOMNU.
     */
    public synchronized List<Entity> getAllFeatures() {
        final List<Entity> entityList = new ArrayList<>();
        try {
            final List<Entity> allCircuits = getAllCircuits();

            for (Entity entity : allCircuits) {
                if (entity.getParam("SHOMNU") != null) {
                    if(!entity.getSubType().equals("CIRCGRP") && !entity.getSubType().equals("LITSHO")){
                        if (entity.getParam("SHOMNU").toString().contains("w")) {
                            entityList.add(entity);
                        }
                    }
                }
            }
            sortByListOrder(entityList);
        } catch (Exception ex) {
            Timber.e(ex, "*******ERROR********** Failed to get all Features!");
        }
        return entityList;
    }

    /**
     * Keeps the features whose STATUS param equals ON.
     */
    public synchronized List<Entity> getFeaturesOn() {
        List<Entity> featuresOn;

        final List<Entity> features = getAllFeatures();
        featuresOn = new ArrayList<>();
        for (Entity entity : features) {
            // if the feature is ON, add it to the list
            if (entity.getParam("STATUS") != null) {
                if (entity.getParam("STATUS").equals("ON")) {
                    featuresOn.add(entity);
                }
            }
        }
        return featuresOn;
    }

    /**
     * Filters all circuits to CIRCGRP sub types whose STATUS is ON; there is no try block here, so
     * an exception from the loop, such as a null circuit list, reaches the caller.
     */
    public synchronized List<Entity> getCircuitGroupsOn() {
        List<Entity> circuitGroupsOn;

        final List<Entity> circuits = getAllCircuits();
        circuitGroupsOn = new ArrayList<>();
        for (Entity entity : circuits) {
            // if the circuit group is ON, add it to the list
            if(entity.getSubType().equals("CIRCGRP")){
                if (entity.getParam("STATUS") != null) {
                    if (entity.getParam("STATUS").equals("ON")) {
                        circuitGroupsOn.add(entity);
                    }
                }
            }
        }
        return circuitGroupsOn;
    }

    /**
     * HEATER rows of every sub type; null on query failure.
     */
    public synchronized List<Entity> getAllHeaters() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "HEATER");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all heaters!");
        }

        return entityList;
    }

    /**
     * HEATER rows whose sub_type differs from HEATER; under SQL comparison rules a row with a null
     * sub_type is also left out.
     */
    public synchronized List<Entity> getAllHeatersNoGroupNoPref() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "HEATER").and().ne("sub_type","HEATER");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all heaters!");
        }

        return entityList;
    }

    /**
     * CHEM rows; null on query failure, which makes the two ICHLOR and ICHEM filters below throw.
     */
    public synchronized List<Entity> getAllChemistry() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CHEM");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all chemistry!");
        }

        return entityList;
    }

    /**
     * Returns the first ICHLOR row whose BODY param contains the given text, or null when none
     * does.
     */
    public synchronized Entity getChemistryChlorByBody(String body) {
        List<Entity> entityList = getAllChemistryIChlor();
        for (Entity chem:entityList) {
            // A substring test, so a BODY value listing several bodies matches a search for any
            // one of them.
            if (chem.getParamString("BODY").contains(body)){
                return chem;
            }
        }

        return null;
    }

    /**
     * In-memory filter of chemistry rows to the ICHLOR sub type; never null when getAllChemistry
     * succeeds.
     */
    public synchronized List<Entity> getAllChemistryIChlor() {
        final List<Entity> allEntities = getAllChemistry();
        final List<Entity> ichlor = new ArrayList<>();

        for (Entity entity : allEntities) {
            if (entity.getSubType().equals("ICHLOR")) {
                ichlor.add(entity);
            }
        }

        return ichlor;
    }


    /**
     * Same substring match as getChemistryChlorByBody, over ICHEM rows.
     */
    public synchronized Entity getChemistryChemByBody(String body) {
        List<Entity> entityList = getAllChemistryIChem();
        for (Entity chem:entityList) {
            if (chem.getParamString("BODY").contains(body)){
                return chem;
            }
        }

        return null;
    }

    /**
     * In-memory filter of chemistry rows to the ICHEM sub type.
     */
    public synchronized List<Entity> getAllChemistryIChem() {
        final List<Entity> allEntities = getAllChemistry();
        final List<Entity> ichem = new ArrayList<>();

        for (Entity entity : allEntities) {
            if (entity.getSubType().equals("ICHEM")) {
                ichem.add(entity);
            }
        }

        return ichem;
    }

    /**
     * First SYSTEM row, or null when none exists or the query fails.
     */
    public synchronized Entity getSystem() {
        Entity entity = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "SYSTEM");
            entity = queryBuilder.queryForFirst();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all chemistry!");
        }

        return entity;
    }

    /**
     * PANEL rows; null on query failure.
     */
    public synchronized List<Entity> getAllPanels() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "PANEL");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all panels!");
        }

        return entityList;
    }

    /**
     * First PANEL row in query order, or null.
     */
    public synchronized Entity getFirstPanel() {
        Entity entity = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "PANEL");
            entity = queryBuilder.queryForFirst();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get panel!");
        }

        return entity;
    }

    /**
     * Returns the first panel's PANID and caches it; with no panel it falls back to the cached
     * value, or SHARE if nothing has been cached.
     */
    public synchronized String getFirstPanelType() {
        Entity panel = getFirstPanel();
        if (panel != null){
            firstPanelType = panel.getParamString("PANID", "");
            return firstPanelType;
        } else {
            // For example, a panel with PANID empty caches an empty string, and a later call made
            // after the panel rows are cleared returns SHARE rather than that empty value.
            if (firstPanelType == null || firstPanelType.length() == 0) {
                return "SHARE";
            }
            return firstPanelType;
        }

    }


    /**
     * True only when the entity named _5451 exists and its TEMPNC param equals ON; false when that
     * entity is missing, so the boxed result is never null.
     */
    public synchronized Boolean isLastKnownTempEnabled() {

        Boolean enabled = false;
        Entity panel = getEntity("_5451");
        if (panel != null){
            enabled = panel.getParamString("TEMPNC").equals("ON");
        }

        return enabled;
    }


    /**
     * CIRCUIT rows with exactly the given sub type; null on query failure.
     */
    public synchronized List<Entity> getCircuitsBySubType(String subType ) {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().eq("sub_type",subType);
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the lights!");
        }

        return entityList;

    }

    /**
     * CIRCUIT rows except LITSHO and ALL sub types, then filtered in memory; returns null on query
     * failure because entityList is still unset.
     */
    public synchronized List<Entity> getAllCircuitsForPumpsValves() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().notIn("sub_type","LITSHO","ALL");
            entityList = queryBuilder.query();

            List<Entity> textOnlyEntityList = new ArrayList<>();
            for (Entity ent:entityList) {
                String objectName = ent.getObjectName();
                String subtype = ent.getSubType();
                // Names beginning with X are kept only if they are one of the nine listed names;
                // every other X row is dropped.
                if (objectName.startsWith("X")) {
                    switch (objectName) {
                        case "X0034":
                        case "X0035":
                        case "X0036":
                        case "X0044":
                        case "X0045":
                        case "X0046":
                        case "X0047":
                        case "X0051":
                        case "X0052":
                            textOnlyEntityList.add(ent);
                            break;
                    }
                } else {
                    // Since the query already removes LITSHO and ALL, every non-X row reaches one
                    // of these adds and is kept.
                    if (subtype.equals("LITSHO")||subtype.equals("CIRCGRP")) {
                        textOnlyEntityList.add(ent);
                    } else {
                        if (!subtype.equals("ALL")) {
                            textOnlyEntityList.add(ent);
                        }
                    }
                }
            }

            return textOnlyEntityList;

        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }


    /**
     * Every CIRCUIT row; null on query failure, which the in-memory filters above depend on.
     */
    public synchronized List<Entity> getAllCircuits() {
        List<Entity> entityList = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT");

            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;

    }

    /**
     * Rows of any object type whose sub_type is CIRCGRP, unlike getAllGroupCircuits, which matches
     * on object_type.
     */
    public synchronized List<Entity> getAllCircuitsGroups() {
        List<Entity> entityList = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("sub_type", "CIRCGRP");

            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;

    }

    /**
     * Rows whose object_type, not sub_type, is CIRCGRP.
     */
    public synchronized List<Entity> getAllGroupCircuits() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCGRP");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }

    /**
     * CIRCUIT rows excluding LITSHO, CIRCGRP, ALL and FRZ sub types.
     */
    public synchronized List<Entity> getAllCircuitsForCircuitScreen() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().notIn("sub_type","LITSHO","CIRCGRP","ALL","FRZ");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }

    /**
     * Same exclusions as the circuit screen query plus the POOL sub type.
     */
    public synchronized List<Entity> getAllCircuitsForFeaturesConfiguration() {
        List<Entity> entityList = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().notIn("sub_type","LITSHO","CIRCGRP","ALL","FRZ","POOL");

            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }

    /**
     * CIRCUIT rows excluding only the LITSHO sub type.
     */
    public synchronized List<Entity> getAllCircuitsForBodies() {
        List<Entity> entityList = null;


        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().notIn("sub_type","LITSHO");

            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }


    /**
     * CIRCUIT rows excluding only the ALL sub type.
     */
    public synchronized List<Entity> getAllCircuitsForCovers() {
        List<Entity> entityList = null;


        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().notIn("sub_type","ALL");

            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }

    /**
     * CIRCUIT rows excluding ALL and FRZ, with names beginning with X then removed; null on query
     * failure.
     */
    public synchronized List<Entity> getAllCircuitsForSchedules() {
        List<Entity> entityList = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CIRCUIT").and().notIn("sub_type","ALL","FRZ");

            entityList = queryBuilder.query();

            // Removal goes through the iterator, since removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator itr = entityList.iterator();
            while (itr.hasNext()){
                Entity ent = (Entity)itr.next();
                if(ent.getObjectName().startsWith("X")){
                    itr.remove();
                }
            }

        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the circuits!");
        }

        return entityList;
    }

    /**
     * Empties both the Entity and UserParams tables and raises the flag, so observers hear of it
     * on the next tick; a failure is logged and leaves the flag unchanged.
     */
    public synchronized void clearAllTables() {
        try{
            TableUtils.clearTable(this.dbHelper.getConnectionSource(), Entity.class);
            TableUtils.clearTable(this.dbHelper.getConnectionSource(), UserParams.class);
            notifyChanged = true;
        }
        catch( Exception ex ){
            Timber.e(ex, "Failed to clear all the tables!");
        }
    }

    /**
     * HEATER rows with the HCOMBO sub type; unlike most readers here it is not synchronized.
     */
    public List<Entity> getAllHeaterGroups() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();

            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "HEATER")
                    .and().eq("sub_type","HCOMBO");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all heaters!");
        }

        return entityList;
    }

    /**
     * SCHED rows; saveEntities assigns this type to names beginning with SCH. Not synchronized;
     * null on query failure.
     */
    public List<Entity> getAllSchedules() {
        List<Entity> schedules = null;

        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "SCHED");
            schedules = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all schedules!");
        }

        return schedules;
    }

    /**
     * Schedules whose VACFLO param reads true; never null, as a failed query gives an empty list.
     */
    public List<Entity> getVacationSchedules() {
        List<Entity> schedules = getAllSchedules();
        List<Entity> vacationSchedules = new ArrayList<>();

        if(schedules != null) {
            for (Entity sched : schedules) {
                if (sched.getParamBool("VACFLO"))
                    vacationSchedules.add(sched);
            }
        }

        return vacationSchedules;
    }

    /**
     * The complement of getVacationSchedules: schedules whose VACFLO param reads false.
     */
    public List<Entity> getNonVacationSchedules() {
        List<Entity> schedules = getAllSchedules();
        List<Entity> defaultSchedules = new ArrayList<>();

        if(schedules != null) {
            for (Entity sched : schedules) {
                if (!sched.getParamBool("VACFLO"))
                    defaultSchedules.add(sched);
            }
        }

        return defaultSchedules;
    }


    /**
     * EXTINSTR rows with the COVER sub type; null on query failure.
     */
    public synchronized List<Entity> getAllCovers() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "EXTINSTR").and().eq("sub_type","COVER");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the covers!");
        }

        return entityList;
    }

    /**
     * Rows with object_type CHILD; null on query failure.
     */
    public synchronized List<Entity> getAllVirtualCoverCircuitsObjectTypeChild() {
        List<Entity> entityList = null;
        try {
            final Dao<Entity, String> entityDao = this.dbHelper.getEntityDao();
            final QueryBuilder<Entity, String> queryBuilder = entityDao.queryBuilder();
            queryBuilder.where().eq("object_type", "CHILD");
            entityList = queryBuilder.query();
        } catch (SQLException sqlEx) {
            Timber.e(sqlEx, "Failed to get all the cover circuits!");
        }

        return entityList;
    }

    /**
     * Lets a holder hand out the NextGenDB instance it owns, so callers obtain the shared store
     * through it.
     */
    public interface DatabaseProvider
    {
        NextGenDB getDB();
    }
}
