/*
 * Decodes JSON text from the IntelliCenter websocket with Gson, stores the entities it carries in
 * NextGenDB and announces the results as events on BusProvider's bus. processMessage reads the
 * command first. NOTIFYLIST, OBJECTCREATED and WRITEHISTORYMESSAGE are handled at once and return,
 * while other commands are then routed by their numeric response code. History messages are
 * gathered into one GraphData and then split per body of water, using each body's shared twin,
 * heaters and chemistry entity; the result is kept in a static field and posted. processMessage is
 * synchronized, so one instance handles one message at a time.
 */
package com.garvovex.intellicenter2.application.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvovex.intellicenter2.application.Constants;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.DeleteEntityEvent;
import com.garvovex.intellicenter2.application.bus.events.EntityCreatedEvent;
import com.garvovex.intellicenter2.application.bus.events.GetNotificationEvent;
import com.garvovex.intellicenter2.application.bus.events.HistoryResponseEvent;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.bus.events.ResponseEvent;
import com.garvovex.intellicenter2.application.gson.EntityDeserializer;
import com.garvovex.intellicenter2.application.model.BodyOfWater;
import com.garvovex.intellicenter2.application.model.sockets.CommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectMessage;
import com.garvovex.intellicenter2.application.model.sockets.QueryResponseMessage;
import com.garvovex.intellicenter2.application.model.sockets.QueryResponseMessageFlags;
import com.garvovex.intellicenter2.application.model.sockets.request.WebSocketRequestWithTimeSince;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.history.models.ChemFeed;
import com.garvovex.intellicenter2.presentation.history.models.ChemLevel;
import com.garvovex.intellicenter2.presentation.history.models.EntityTemp;
import com.garvovex.intellicenter2.presentation.history.models.EntityUsage;
import com.garvovex.intellicenter2.presentation.history.models.GraphData;
import com.garvovex.intellicenter2.presentation.history.models.HistoryData;
import com.garvovex.intellicenter2.presentation.history.models.HistoryEntry;
import com.garvovex.intellicenter2.presentation.modelPresentation.ChemistryMapper;
import com.garvovex.intellicenter2.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.intellicenter2.presentation.modelPresentation.HeaterMapper;
import com.garvovex.intellicenter2.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.intellicenter2.presentation.modelPresentation.SecurityMapper;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.service.actions.WebSocketAction;
import com.garvovex.intellicenter2.util.MessageQueueItem;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Turns raw websocket JSON into database writes, bus events and follow-up requests sent through
 * the WebSocketAction passed into each call.
 */
@SuppressWarnings("WeakerAccess")
public class WebSocketMessageProcessor {
    /**
     * Static, so it is shared by all instances; it is replaced by every history message and keeps
     * the last HistoryResponseEvent after the post, for readers that missed it.
     */
    public static HistoryResponseEvent historyResponseEvent;
    /**
     * Built once in the constructor with EntityDeserializer registered, so every Entity inside the
     * message types parsed below goes through that deserializer.
     */
    private final Gson gson;
    private final NextGenDB db;

    public static int storedBadgeVal = 0;

    /**
     * The given database is used for all lookups and writes, except in object-created handling,
     * which writes through webSocketAction.getDB().
     */
    public WebSocketMessageProcessor(NextGenDB db) {
        this.db = db;

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Entity.class, new EntityDeserializer());
        gson = builder.create();

    }

    /**
     * The whole method runs inside one try, so any parse error, null field or failing handler is
     * only logged and the message is dropped. Routing happens in two stages: first by command,
     * then by the response code for commands that do not return early. The queue item and action
     * are passed down to the handlers; the action is used to send follow-up requests.
     */
    public synchronized void processMessage(String jsonMessage, MessageQueueItem messageQueueItem, WebSocketAction webSocketAction) {
        try {
            // The message is parsed once as a generic CommandMessage only to read its command,
            // response code, message ID and query name; the full type is parsed afterwards by the
            // branch that needs it.
            CommandMessage message = gson.fromJson(jsonMessage, Constants.COMMAND_MSG_TYPE);


            // A message with no command makes this switch throw, and the catch below logs it.
            switch (message.getCommand()) {
                case "NOTIFYLIST":
                    // Notify lists are pushed by the controller and are handled here whatever
                    // their response code, because this branch returns before the response switch.
                    ObjectListMessage<Entity> entityListMsg = gson.fromJson(jsonMessage, Constants.OBJECT_LIST_MSG_TYPE);
                    if (entityListMsg == null) {
                        Timber.e(" ††† Could not process the notify message †††");
                        return;
                    }

                    processCommandNotifyList(entityListMsg, webSocketAction);
                    return;
                case "OBJECTCREATED":
                    Timber.d("←←←← processMessage: %s", jsonMessage);

                    ObjectMessage objectMessage = gson.fromJson(jsonMessage, Constants.OBJECT_MSG_TYPE);

                    if (objectMessage == null) {
                        Timber.e(" ††† Could not process %s message †††", "OBJECTCREATED");
                        return;
                    }

                    // processObjectCreatedMessage takes the first two characters of the name as a
                    // type prefix, so an empty name is stopped here.
                    if (TextUtils.isEmpty(objectMessage.getObjectName())) {
                        Timber.e("Object name is empty");
                        return;
                    }

                    processObjectCreatedMessage(objectMessage, webSocketAction);
                    return;
                case "WRITEHISTORYMESSAGE":
                    // History replies use their own list type, in which each item maps an object
                    // name to that object's history entries.
                    ObjectListMessage<HashMap<String, List<HistoryEntry>>> listMessage2 = gson.fromJson(jsonMessage, Constants.HISTORY_OBJECT_LIST_MSG_TYPE);
                    processHistoryMessage(listMessage2);
                    return;
                case "WRITEPARAMLIST":
                    Timber.d("+++++ processMessage : %s", jsonMessage);

                    // This parse only rejects a null result; the message then breaks out to the
                    // response switch, where a 200 or 201 reaches processWriteParamList, which
                    // parses the raw JSON again.
                    ObjectListMessage listMessage = gson.fromJson(jsonMessage, Constants.OBJECT_LIST_MSG_TYPE);
                    if (listMessage == null) {
                        Timber.e(" ††† Could not process the notify message †††");
                        return;
                    }

                    break;
            }

            // Integer.parseInt throws on a missing or non-numeric response; the catch logs it and
            // nothing else happens.
            switch (Integer.parseInt(message.getResponse())) {
                case 200:
                case 201:
                    // A SETPARAMLIST acknowledgement posts a ResponseEvent that carries the
                    // message ID so a waiting sender can match it. It then falls to the last else
                    // below, where any object list it carries is also saved.
                    if (message.getCommand().equalsIgnoreCase("SETPARAMLIST")){
                        BusProvider.getUInstance().post(new ResponseEvent(message.getMessageID(), message.getCommand()));
                    }

                    if (message.getCommand().equals("SENDQUERY")) {
                        // Status-message flags get their own parser and event; every other query
                        // result is parsed as an entity list.
                        if (message.getQueryName().equals("GETSTATUSMESSAGEFLAGS")) {
                            processMsgFlags(jsonMessage, messageQueueItem);
                        }
                        else {
                            processSendQuery(jsonMessage, messageQueueItem, webSocketAction);
                        }

                    } else if (message.getCommand().equals("WRITEPARAMLIST")) {
                        processWriteParamList(jsonMessage, messageQueueItem, webSocketAction);
                        Timber.d("WriteParamList");

                    } else {
                        // Any other successful command is taken to carry an entity list. Both the
                        // message and its list must be present before anything is saved.
                        ObjectListMessage objectListMessage = gson.fromJson(jsonMessage, Constants.OBJECT_LIST_MSG_TYPE);
                        if (objectListMessage == null) {
                            Timber.e(" ††† Could not process the message, got null! †††");
                            return;
                        }
                        if (objectListMessage.getObjectList() == null) {
                            Timber.e(" ††† Response object list is null †††");
                            return;
                        }

                        processCommandSendParamList(objectListMessage, webSocketAction);
                    }
                    break;
                // 410 means the controller is not connected, so a logoff event is posted for the
                // UI.
                case 410:
                    Timber.d("Error 410: IntelliCenter not connected. Logging off and send user to Login page");
                    BusProvider.getUInstance().post(new LogoffMessageEvent("IntelliCenter not connected. Try later"));
                    break;
                // Any other code is only logged; the message is not stored.
                default:
                    Timber.e("† † † Error response † † †");
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Reads the system's MODE parameter on every call. In ENGLISH mode the input is parsed as a
     * float, converted with Utilities.convertCtoF and turned back into text; in any other mode the
     * input is returned unchanged. A non-numeric input in ENGLISH mode throws
     * NumberFormatException, which reaches the catch in processMessage.
     */
    private String ConvertCelciusToFahrenheit(String input)
    {
        String digit;
        String compare = db.getSystem().getParamString("MODE");

        if (compare.equals("ENGLISH")) {
            digit = String.valueOf(Utilities.convertCtoF(Float.parseFloat(input)));
        }
        else {
            digit = input;
        }

        return digit;
    }

    /**
     * Builds one GraphData from all object-list items and splits it into per-body history. Keys with no
     * stored entity, or whose entity has no name or object name, are skipped.
     */
    private void processHistoryMessage(ObjectListMessage<HashMap<String, List<HistoryEntry>>> historyMessage ) {

        // Each item maps object names to their entries, and one message may hold several items.
        List<HashMap<String, List<HistoryEntry>>> items = historyMessage.getObjectList();

        ArrayList<HistoryData> tempHistoryData = new ArrayList();

        // A single GraphData collects entries from every item and key, so entries for different
        // bodies sit in the same lists until combineHistoryByBodyOfWater splits them.
        GraphData tempGraphData = new GraphData();
        for (HashMap<String, List<HistoryEntry>> item : items) {


            for (Map.Entry<String, List<HistoryEntry>> entry : item.entrySet())
            {
                // The map key is an object name; the entity stored under it decides which graph
                // list each entry goes into.
                Entity entityName = db.getEntityByObjectName(entry.getKey());

                if ((entityName != null) && (entityName.getName() != null) && (entityName.getObjectName() != null)) {

                    for (HistoryEntry historyEntry : entry.getValue()) {

                        String digits;

                        switch (entityName.getObjectType())
                        {
                            case "BODY":
                                // Only the POOL and SPA subtypes are charted; bodies of any other
                                // subtype add nothing.
                                switch (entityName.getSubType()) {

                                    case "POOL":
                                        if (historyEntry.param.equals("TEMP")) {
                                            // Pool and spa temperatures of exactly "0" are dropped
                                            // before conversion so they do not plot. Sensor
                                            // readings below have no such filter.
                                            if (!historyEntry.value.equals("0")) {
                                                digits = ConvertCelciusToFahrenheit(historyEntry.value);
                                                // The converted text overwrites the entry's own
                                                // value, so the HistoryEntry object is changed in
                                                // place as well as copied into EntityTemp.
                                                historyEntry.value = digits;
                                                EntityTemp temp = new EntityTemp(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                                tempGraphData.poolTemp.add(temp);
                                            }
                                        } else if ( historyEntry.param.equals("STATUS")){
                                            EntityUsage poolUse = new EntityUsage(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                            tempGraphData.poolUsage.add(poolUse);
                                        }
                                        break;

                                    case "SPA":
                                        if (historyEntry.param.equals("TEMP")) {
                                            if (!historyEntry.value.equals("0")) {
                                                digits = ConvertCelciusToFahrenheit(historyEntry.value);
                                                historyEntry.value = digits;
                                                EntityTemp temp = new EntityTemp(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                                tempGraphData.spaTemp.add(temp);
                                            }
                                        } else if ( historyEntry.param.equals("STATUS")){
                                            EntityUsage usage = new EntityUsage(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                            tempGraphData.spaUsage.add(usage);
                                        }
                                        break;
                                }
                                break;

                            case "CHEM":
                                // Chemistry parameters are upper-cased before matching, so their
                                // case does not matter; every other branch compares parameter
                                // names exactly.
                                switch (historyEntry.param.toUpperCase()) {
                                    case "ORPFED":
                                        ChemFeed orpFed = new ChemFeed(historyEntry.time, historyEntry.value, entityName.getObjectName());
                                        tempGraphData.orpFeed.add(orpFed);
                                        break;
                                    case "ORPVAL":
                                        ChemLevel orpLevel = new ChemLevel(historyEntry.time, historyEntry.value, entityName.getObjectName());
                                        tempGraphData.oRPLevel.add(orpLevel);
                                        break;
                                    case "PHFED":
                                        ChemFeed phFed = new ChemFeed(historyEntry.time, historyEntry.value, entityName.getObjectName());
                                        tempGraphData.phFeed.add(phFed);
                                        break;
                                    case "PHVAL":
                                        ChemLevel phLevel = new ChemLevel(historyEntry.time, historyEntry.value, entityName.getObjectName());
                                        tempGraphData.phLevel.add(phLevel);
                                        break;
                                }
                                break;

                            case "CIRCUIT":
                                // Only circuits that Entity.isLight accepts are charted, and only
                                // their STATUS entries.
                                if ((Entity.isLight(entityName)) && historyEntry.param.equals("STATUS")) {
                                    EntityUsage lightUse = new EntityUsage(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                    tempGraphData.lightUsage.add(lightUse);
                                }
                                break;

                            case "HEATER":
                                // Heater STATUS entries are split by subtype: SOLAR goes to
                                // solarUsage and every other subtype goes to heaterUsage.
                                if (entityName.getSubType().equals("SOLAR")) {
                                    if (historyEntry.param.equals("STATUS")) {
                                        EntityUsage solarUse = new EntityUsage(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                        tempGraphData.solarUsage.add(solarUse);
                                    }
                                } else {
                                    if (historyEntry.param.equals("STATUS")) {
                                        EntityUsage solarUse = new EntityUsage(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                        tempGraphData.heaterUsage.add(solarUse);
                                    }
                                }
                                break;


                            case "SENSE":
                                // SENSE entities of subtype SOLAR fill solarTemp and those of
                                // subtype AIR fill poolSideTemp; both are converted the same way
                                // as body temperatures.
                                switch (entityName.getSubType())
                                {
                                    case "SOLAR":
                                        digits = ConvertCelciusToFahrenheit(historyEntry.value);
                                        historyEntry.value = digits;
                                        EntityTemp solarTemp = new EntityTemp(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                        tempGraphData.solarTemp.add(solarTemp);
                                        break;
                                    case "AIR":
                                        digits = ConvertCelciusToFahrenheit(historyEntry.value);
                                        historyEntry.value = digits;
                                        EntityTemp poolSideTemp = new EntityTemp(historyEntry.time, historyEntry.value, entityName.getObjectName(), entityName.getName());
                                        tempGraphData.poolSideTemp.add(poolSideTemp);
                                        break;
                                }
                                break;
                        }
                    }
                }
            }
        }
        // All history items are merged into one GraphData, so each body gets one HistoryData in
        // the returned list.
        if (!items.isEmpty()) {
            // With no items the list passed on stays empty, and an event with an empty list is
            // still posted below.
            tempHistoryData = combineHistoryByBodyOfWater(tempHistoryData, tempGraphData);
        }

        // The static field is set before the post, so it already holds this event while
        // subscribers run.
        historyResponseEvent = new HistoryResponseEvent(tempHistoryData, false);
        BusProvider.getUInstance().post(historyResponseEvent);
    }


    //Take Graph data and put into objects organized by body of water. This may be multiple heaters.
    // Sum up all graph responses for that body of water
    private ArrayList<HistoryData> combineHistoryByBodyOfWater(ArrayList<HistoryData> historyDataList, GraphData response) {
        // Holds the pairs seen so far, so a body and its twin produce only one HistoryData when
        // their BodyOfWater objects are equal.
        ArrayList<BodyOfWater> bodiesOfWater = new ArrayList<>();
        List<Entity> allBodies = db.getAllBodies();
        List<Entity> allHeaters = db.getAllHeaters();

        // Every stored body is a candidate; bodies that are null or have no heater list are
        // skipped and get no HistoryData.
        for (Entity body : allBodies) {
            if (body == null)
                continue;
            if (body.getHeaters() == null)
                continue;

            // Feeds are kept only when they match chemObjectName. When the body has no chemistry
            // entity and no twin with one, it stays null and no ORP or pH feed is kept for that body.
            String chemObjectName = null;
            // The heater filter holds this body's and its twin's heaters, as children or as named
            // by a heater's BODY, so only their usage passes the contains check below.
            List<Entity> combinedHeaters = new ArrayList<>(body.getHeaters());

            // The twin is the body named by this body's SHARE parameter; it is null when
            // db.getBody finds none.
            Entity twin = db.getBody(body.getParamString("SHARE")); //shared body

            // The body's own chemistry entity takes precedence; the twin's is used only when the
            // body has none.
            if(body.getIntelliChem() != null)   {
                chemObjectName = body.getIntelliChem().getObjectName();
            } else if (twin != null && twin.getIntelliChem() != null) {
                chemObjectName = twin.getIntelliChem().getObjectName();
            }

            if (twin != null) {
                combinedHeaters.addAll(twin.getHeaters());
                combinedHeaters.addAll(twin.getHeaters());
            }
            // A heater's BODY parameter is searched for the object name as a substring, so one
            // heater can serve several bodies, and a heater with no BODY gives "" and matches
            // nothing.
            for (Entity heater : allHeaters) {
                String heaterBodies = heater.getParamString("BODY", "");
                if (heaterBodies.contains(body.getObjectName())
                        || (twin != null && heaterBodies.contains(twin.getObjectName()))) {
                    combinedHeaters.add(heater);
                }
            }

            // When _addUniqueBodyOfWater reports a new pair, a HistoryData is built. An equal pair
            // seen later replaces the stored BodyOfWater but adds no second HistoryData.
            BodyOfWater bodyOfWater = new BodyOfWater(body, twin);
            Boolean status = _addUniqueBodyOfWater(bodyOfWater, bodiesOfWater);
            if (status) {
                // Create new HistoryData
                HistoryData newHistoryData = new HistoryData();
                newHistoryData.bodyName = bodyOfWater.getName();
                historyDataList.add(newHistoryData);

                GraphData newGraphData = new GraphData();
                newHistoryData.graphData = newGraphData;

                // These three lists are assigned, not copied, so every body's GraphData shares the
                // same air, solar-sensor and light lists as the combined response.
                newGraphData.poolSideTemp = response.poolSideTemp;
                newGraphData.solarTemp = response.solarTemp;
                newGraphData.lightUsage = response.lightUsage;

                // If the element is part of the current body of water, copy over the properties.
                for (EntityTemp pt : response.poolTemp) {
                    if (body.getObjectName().equals(pt.objnam)) {
                        newGraphData.poolTemp.add(pt);
                    } else if (twin != null && twin.getObjectName().equals(pt.objnam)) {
                        newGraphData.poolTemp.add(pt);
                    }
                }
                for (EntityUsage pt : response.poolUsage) {
                    if (body.getObjectName().equals(pt.objnam)) {
                        newGraphData.poolUsage.add(pt);
                    } else if (twin != null && twin.getObjectName().equals(pt.objnam)) {
                        newGraphData.poolUsage.add(pt);
                    }
                }
                for (EntityTemp st : response.spaTemp) {
                    if (body.getObjectName().equals(st.objnam)) {
                        newGraphData.spaTemp.add(st);
                    } else if (twin != null && twin.getObjectName().equals(st.objnam)) {
                        newGraphData.spaTemp.add(st);
                    }
                }
                for (EntityUsage su : response.spaUsage) {
                    if (body.getObjectName().equals(su.objnam)) {
                        newGraphData.spaUsage.add(su);
                    } else if (twin != null && twin.getObjectName().equals(su.objnam)) {
                        newGraphData.spaUsage.add(su);
                    }
                }
                // Chemistry stays the same
                for (ChemLevel orpLevel : response.oRPLevel) {
                    newGraphData.oRPLevel.add(orpLevel);
                }
                for (ChemLevel phLevel : response.phLevel) {
                    newGraphData.phLevel.add(phLevel);
                }
                // Skip Chemistry that does not belong to this pool
                for (ChemFeed orpFeed : response.orpFeed) {
                    // Each feed is mapped back to its stored entity, and its object name is
                    // compared with the chemistry name chosen above. A null chemObjectName keeps
                    // no feeds.
                    Entity tempEntity = db.getEntity(orpFeed.objnam);
                    if ((chemObjectName != null) && (chemObjectName.equals(tempEntity.getObjectName())) ) {
                        newGraphData.orpFeed.add(orpFeed);
                    }
                }
                // Skip Chemistry that does not belong to this pool
                for (ChemFeed phFeed : response.phFeed) {
                    Entity tempEntity = db.getEntity(phFeed.objnam);
                    if (chemObjectName != null && (chemObjectName.equals(tempEntity.getObjectName())) ) {
                        newGraphData.phFeed.add(phFeed);
                    }
                }
                // Skip heaters that does not belong to this pool
                for (EntityUsage solarUsage : response.solarUsage) {
                    Entity tempEntity = db.getEntity(solarUsage.objnam);
                    // Heater usage is kept only when the looked-up entity is in combinedHeaters,
                    // using Entity's equals, so usage of heaters tied to other bodies is dropped.
                    if (combinedHeaters.contains(tempEntity)) {
                        newGraphData.solarUsage.add(solarUsage);
                    }
                }
                for (EntityUsage heaterUsage : response.heaterUsage) {
                    Entity tempEntity = db.getEntity(heaterUsage.objnam);
                    if (combinedHeaters.contains(tempEntity)) {
                        newGraphData.heaterUsage.add(heaterUsage);
                    }
                }
            }
        }
        // The list passed in is the list returned; new HistoryData objects are appended to it.
        return historyDataList;
    }

    /**
     * Uses BodyOfWater equality through indexOf. For example, with an empty list the pair is added
     * and true is returned; a second equal pair overwrites index 0 and false is returned.
     */
    private boolean _addUniqueBodyOfWater(BodyOfWater bodyOfWater, List<BodyOfWater> bodiesOfWater) {
        int index = bodiesOfWater.indexOf(bodyOfWater);
        if (index == -1) {
            bodiesOfWater.add(bodyOfWater);
            return true;
        } else {
            bodiesOfWater.set(index, bodyOfWater);
            return false;
        }
    }



    /**
     * A query reply is processed only when a queue item is given; with a null queue item the reply
     * is ignored.
     */
    private void processSendQuery(String jsonMessage, MessageQueueItem queueItem, WebSocketAction webSocketAction)
    {
        if (queueItem != null)
        {
            QueryResponseMessage<Entity> message = gson.fromJson(jsonMessage, Constants.SEND_QUERY_RESPONSE_MSG_TYPE);
            if (message == null) {
                Timber.e(" ††† Could not process the query message †††");
                return;
            }

            processCommandQueryParamList(message, webSocketAction);
        }
    }

    /**
     * Reads only the first element of objectList and applies its deleted, created and changes
     * arrays in that order. A missing key gives a Java null, which passes the JsonNull test, and
     * getAsJsonArray then returns null, which the inner check skips.
     */
    private void processWriteParamList(String jsonMessage, MessageQueueItem queueItem, WebSocketAction webSocketAction)
    {

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(jsonMessage).getAsJsonObject();
        JsonArray jsonArray = jsonObject.getAsJsonArray("objectList");
        JsonObject jObject = jsonArray.get(0).getAsJsonObject();

        // deleted
        if (!(jObject.get("deleted") instanceof JsonNull)) {
            JsonArray dResults = jObject.getAsJsonArray("deleted");
            if (dResults != null) {
                for (int i = 0; i < dResults.size(); i++) {

                    // Deleted items are bare object-name strings; the Entity built from the name
                    // is used for the removal and for the DeleteEntityEvent.
                    String objectString = dResults.get(i).getAsString();

                    Entity entity = new Entity(objectString);
                    db.removeEntity(entity);

                    Timber.d("String = " + objectString);
                    BusProvider.getUInstance().post(new DeleteEntityEvent(entity));

                }
            }
        }
        // created
        if (!(jObject.get("created") instanceof JsonNull)) {
            JsonArray cResults = jObject.getAsJsonArray("created");
            if (cResults != null) {
                for (int i = 0; i < cResults.size(); i++) {

                    JsonObject cObject = cResults.get(i).getAsJsonObject();

                    // Created items are full objects parsed through EntityDeserializer. Each one
                    // is stored through a one-element list passed to updateEntities, and then an
                    // EntityCreatedEvent is posted for it.
                    Entity entity = gson.fromJson(cObject, Entity.class);

                    List<Entity> entityList = new LinkedList<>();
                    entityList.add(entity);

                    db.updateEntities(entityList,webSocketAction);
                    BusProvider.getUInstance().post(new EntityCreatedEvent(entity));

                }
            }
        }
        // changes
        if (!(jObject.get("changes") instanceof JsonNull)) {
            JsonArray chResults = jObject.getAsJsonArray("changes");
            if(chResults != null) {
                for (int i = 0; i < chResults.size(); i++) {

                    JsonObject chObject = chResults.get(i).getAsJsonObject();
                    Entity entity = new Entity();
                    entity = gson.fromJson(chObject, Entity.class);

                    List<Entity> entityList = new LinkedList<>();
                    entityList.add(entity);

                    // Circuits are removed before the update and then written through
                    // updateEntities; changes for other object types go straight to
                    // updateEntities.
                    if (entity.getObjectType().equals("CIRCUIT")) {
                        db.removeEntity(entity);
                    }
                    db.updateEntities(entityList, webSocketAction);
                    BusProvider.getUInstance().post(new ParamListChangeEvent(entity));

                    Timber.d("String");

                }
            }
        }
    }

    /**
     * Parses the flag-query reply into its own type and posts only the object it carries.
     */
    private void processMsgFlags(String jsonMessage, MessageQueueItem queueItem) {
        QueryResponseMessageFlags queryMessage = gson.fromJson(jsonMessage, Constants.GET_QUERY_RESPONSE_MSG_FLAGS);
        if (queryMessage == null) {
            Timber.e(" ††† Could not process the query message †††");
            return;
        }

        BusProvider.getUInstance().post(new GetNotificationEvent(queryMessage.getObject()));
    }

    /**
     * Delegates to the static builder in WebSocketRequestWithTimeSince; no state of this processor
     * is used.
     */
    public WebSocketRequestWithTimeSince buildSingletonNotifications() {
        WebSocketRequestWithTimeSince request = WebSocketRequestWithTimeSince.buildNotificationRequest();
       return request;
    }



    // Process data from the SEND QUERY
    private void processCommandQueryParamList(QueryResponseMessage<Entity> queryResponseMessage, WebSocketAction webSocketAction)
    {
        // Query results are written with saveEntities, whereas notify lists go through
        // updateEntities together with the action.
        db.saveEntities(queryResponseMessage.getObjectList());

        BusProvider.getUInstance().post(new NotifyListEvent(queryResponseMessage.getObjectList()));
    }

    // Process data from a parameter list response
    private void processCommandSendParamList(ObjectListMessage<Entity> objectListMessage, WebSocketAction webSocketAction)
    {
        db.saveEntities(objectListMessage.getObjectList());

        BusProvider.getUInstance().post(new NotifyListEvent(objectListMessage.getObjectList()));
    }

    // Process data from the Notify message
    private void processCommandNotifyList(ObjectListMessage<Entity> objectListMessage, WebSocketAction webSocketAction)
    {
        // The status check runs before the update, so stored status messages are cleared and the
        // active ones are requested again before the new list is written.
        requestActiveStatusMessages(objectListMessage, webSocketAction);
        db.updateEntities(objectListMessage.getObjectList(), webSocketAction);

        BusProvider.getUInstance().post(new NotifyListEvent(objectListMessage.getObjectList()));
    }

    // When the notify list contains the status object, drop the stored status messages and request the active ones again
    private void requestActiveStatusMessages(ObjectListMessage<Entity> objectListMessage, WebSocketAction webSocketAction) {
        // The Entity built from this fixed name serves only as a probe for contains, so the match
        // depends on Entity's equals.
        Entity status = new Entity("_57A7");
        if (objectListMessage.getObjectList().contains(status)) {
            List<Entity> all = db.getAllStatusMessages();
            // Every stored status message is removed, not only those in the list.
            for(Entity message:all) {db.removeEntity(message);}


            webSocketAction.sendRequest(RequestBuilder.buildRequestActiveStatusMessages());
        }
    }

    private void processObjectCreatedMessage(ObjectMessage objectMessage, WebSocketAction webSocketAction) {
        Log.i("ObjectCreated", "message: " + objectMessage.getObjectName());

        // The two-character prefix of the object name picks the entity type; a name with an
        // unlisted prefix is neither saved nor announced.
        String objectNamePrefix = objectMessage.getObjectName().substring(0, 2);
        // Create the Entity
        switch(objectNamePrefix)
        {
            // Known prefixes store a placeholder Entity with an object type and an empty third
            // argument, and most then ask the matching mapper to request the new object's
            // parameters.
            case "CH" :
                Entity chemistry = new Entity(objectMessage.getObjectName(), "CHEM", "");
                // Written through the action's database rather than the db field of this
                // processor.
                webSocketAction.getDB().saveEntities(Collections.singletonList(chemistry));
                webSocketAction.sendRequest(ChemistryMapper.createRequestParamMessage(objectMessage.getObjectName()));
                break;
            case "C0" :
                Entity circuit = new Entity(objectMessage.getObjectName(), "CIRCUIT", "");
                webSocketAction.getDB().saveEntities(Collections.singletonList(circuit));
                webSocketAction.sendRequest(CircuitsMapper.createRequestParamMessage(objectMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(circuit));


                break;
            case "U0" :
                Entity permit = new Entity(objectMessage.getObjectName(), "PERMIT", "");
                webSocketAction.getDB().saveEntities(Collections.singletonList(permit));
                webSocketAction.sendRequest(SecurityMapper.createRequestParamMessage(objectMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(permit));
                break;
            case "H0" :
                Entity heater = new Entity(objectMessage.getObjectName(), "HEATER", "");
                webSocketAction.getDB().saveEntities(Collections.singletonList(heater));
                webSocketAction.sendRequest(HeaterMapper.createRequestParamMessage(objectMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(heater));
                break;
            case "SC" :
                Entity schedule = new Entity(objectMessage.getObjectName(), "SCHED", "");
                webSocketAction.getDB().saveEntities(Collections.singletonList(schedule));
                webSocketAction.sendRequest(ScheduleMapper.createRequestParamMessage(objectMessage.getObjectName()));
                BusProvider.getUInstance().post(new EntityCreatedEvent(schedule));
                break;
            case "PM" :
                Entity pump = new Entity(objectMessage.getObjectName(), "PUMP", "");
                webSocketAction.getDB().saveEntities(Collections.singletonList(pump));

                BusProvider.getUInstance().post(new EntityCreatedEvent(pump));
                break;

        }

    }

}
