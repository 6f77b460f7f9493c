/*
 * Runs the post-login data load on a WebSocketAction in three chained stages. The first stage
 * sends system preferences, security roles and eleven object-list requests and waits for all of
 * them. The second sends object-data requests built per object type from the action's database and
 * waits again. The third marks the configuration loaded and sends entity update requests in
 * batches of 40 objects. Each stage starts only from the jdeferred done callback of the previous
 * one, so a stage that never fully resolves stops the chain and leaves configLoaded false.
 */
package com.garvovex.intellicenter2.service;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.application.model.sockets.request.WebSocketRequestWithTimeSince;
import com.garvovex.intellicenter2.service.actions.WebSocketAction;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

import timber.log.Timber;

public class LoginDataHandler {

    public static void loadInitialData(final WebSocketAction serviceAction) {

        // Cleared before any request goes out, so configLoaded reads false for the whole load;
        // only requestObjectData's final callback sets it back.
        serviceAction.configLoaded = false;

        // All thirteen requests are sent at once without waiting; sendRequest returns a deferred,
        // and its promise is what the manager below waits on.
        Promise promise01 = serviceAction.sendRequest(RequestBuilder.buildRequestSystemPreferences()).promise();
        Promise promise02 = serviceAction.sendRequest(RequestBuilder.buildRequestAllSecurityRoles()).promise();
        Promise promise03 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("PANEL")).promise();
        Promise promise04 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("BODY")).promise();
        Promise promise05 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("CIRCUIT")).promise();
        Promise promise06 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("CIRCGRP")).promise();
        Promise promise07 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("PUMP")).promise();
        Promise promise08 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("PMPCIRC")).promise();
        Promise promise09 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("SCHED")).promise();
        Promise promise10 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("CHEM")).promise();
        Promise promise11 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("HEATER")).promise();
        Promise promise12 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("SENSE")).promise();
        Promise promise13 = serviceAction.sendRequest(RequestBuilder.buildRequestObjectList("VALVE")).promise();

        DeferredManager dm2 = new DefaultDeferredManager();
        // when(...) over several promises calls done only after every one of them has resolved;
        // the MultipleResults are not read here.
        dm2.when(promise01, promise02, promise03, promise04, promise05, promise06, promise07, promise08, promise09, promise10, promise11, promise12, promise13).done(new DoneCallback<MultipleResults>() {
            @Override
            public void onDone(MultipleResults results) {
                // requestObjectData reads serviceAction.getDB(), so it is called only here, after
                // every object-list reply has arrived and updateWebSocketEvent has run.
                serviceAction.updateWebSocketEvent();
                requestObjectData(serviceAction);
            }
        });
    }

    /**
     * For each of the same eleven object types, RequestBuilder may return several requests; every
     * one is sent and its promise collected, in the same type order as the first stage.
     */
    private static void requestObjectData(final WebSocketAction serviceAction) {

        List<Promise> promiseList = new ArrayList<Promise>();

        List<ObjectListMessage<RequestObject>> panelRequests = RequestBuilder.buildRequestObjectData("PANEL", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> panelRequest : panelRequests) {
            promiseList.add(serviceAction.sendRequest(panelRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> bodyRequests = RequestBuilder.buildRequestObjectData("BODY", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> bodyRequest : bodyRequests) {
            promiseList.add(serviceAction.sendRequest(bodyRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> circuitRequests = RequestBuilder.buildRequestObjectData("CIRCUIT", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> circuitRequest : circuitRequests) {
            promiseList.add(serviceAction.sendRequest(circuitRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> circgrpRequests = RequestBuilder.buildRequestObjectData("CIRCGRP", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> circgrpRequest : circgrpRequests) {
            promiseList.add(serviceAction.sendRequest(circgrpRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> pumpRequests = RequestBuilder.buildRequestObjectData("PUMP", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> pumpRequest : pumpRequests) {
            promiseList.add(serviceAction.sendRequest(pumpRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> pmpcircRequests = RequestBuilder.buildRequestObjectData("PMPCIRC", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> pmpcircRequest : pmpcircRequests) {
            promiseList.add(serviceAction.sendRequest(pmpcircRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> schedRequests = RequestBuilder.buildRequestObjectData("SCHED", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> schedRequest : schedRequests) {
            promiseList.add(serviceAction.sendRequest(schedRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> chemRequests = RequestBuilder.buildRequestObjectData("CHEM", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> chemRequest : chemRequests) {
            promiseList.add(serviceAction.sendRequest(chemRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> heaterRequests = RequestBuilder.buildRequestObjectData("HEATER", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> heaterRequest : heaterRequests) {
            promiseList.add(serviceAction.sendRequest(heaterRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> senseRequests = RequestBuilder.buildRequestObjectData("SENSE", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> senseRequest : senseRequests) {
            promiseList.add(serviceAction.sendRequest(senseRequest).promise());
        }

        List<ObjectListMessage<RequestObject>> valveRequests = RequestBuilder.buildRequestObjectData("VALVE", serviceAction.getDB());
        for (ObjectListMessage<RequestObject> valveRequest : valveRequests) {
            promiseList.add(serviceAction.sendRequest(valveRequest).promise());
        }

        // jdeferred's when takes an array, so the list is copied in order; counter ends equal to
        // promiseList.size().
        Promise[] promises = new Promise[promiseList.size()];
        int counter = 0;
        for (Promise promise : promiseList) {
            promises[counter] = promise;
            counter++;
        }

        DeferredManager dm2 = new DefaultDeferredManager();
        dm2.when(promises).done(new DoneCallback<MultipleResults>(){
            @Override
            public void onDone(MultipleResults results) {
                // Set only once every object-data request has resolved, and before the entity
                // update requests go out.
                serviceAction.configLoaded = true;
                sendSplitNotificationRequests(serviceAction);
            }
        });

    }

    /**
     * Splits one full request built from the database into requests of at most 40 objects, keeping
     * their order, and does not wait for replies. Each split request is built again from the
     * database and then has its object list replaced. Example: 95 objects give two requests of 40
     * inside the loop and one of 15 after it; 80 objects give two of 40 and nothing after.
     */
    public static void sendSplitNotificationRequests(final WebSocketAction serviceAction) {
        WebSocketRequestWithTimeSince fullRequest = RequestBuilder.buildEntityUpdateRequest(serviceAction.getDB());
        Timber.d("total notification objects = " + fullRequest.getObjectList().size());

        List<RequestObject> splitObjectList = new LinkedList<RequestObject>();
        for (RequestObject requestObject : (List<RequestObject>) fullRequest.getObjectList()) {
            splitObjectList.add(requestObject);
            // Sending and clearing as soon as the list reaches 40 means it never holds more than
            // 40 objects.
            if (splitObjectList.size() >= 40) {
                WebSocketRequestWithTimeSince splitRequest = RequestBuilder.buildEntityUpdateRequest(serviceAction.getDB());
                Timber.d("Sending split notification request. Objects = " + splitObjectList.size());
                splitRequest.setObjectList(splitObjectList);
                serviceAction.sendRequest(splitRequest);
                splitObjectList.clear();
            }
        }
        // Sends the remainder of fewer than 40 objects; an empty object list sends nothing at all.
        if (splitObjectList.size() > 0) {
            WebSocketRequestWithTimeSince splitRequest = RequestBuilder.buildEntityUpdateRequest(serviceAction.getDB());
            Timber.d("Sending split notification request. Objects = " + splitObjectList.size());
            splitRequest.setObjectList(splitObjectList);
            serviceAction.sendRequest(splitRequest);
            //Don't clear. End of method.
        }
    }
}
