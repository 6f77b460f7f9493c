/*
 * Builds one REQUESTPARAMLIST message that queries several objects at once. The named body object
 * is asked for its mode, temperature and heating keys, and three fixed objects are asked for
 * clock, source and MANOVR keys. Each id in circuitIds is asked for CALIB, SOURCE and PROBE.
 * Objects appear in the message in the order they are added.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingsMapper {
    /**
     * With an empty circuitIds the message holds only the four fixed queries; with two ids it
     * holds six.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String  poolName,  List<String> circuitIds) {
        ObjectListMessage<RequestObject> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("REQUESTPARAMLIST");

        List<String> keys = new ArrayList<>();
        keys.add("MODE");
        keys.add("TEMPNC");
        keys.add("AVAIL");
        keys.add("VALVE");
        keys.add("HEATING");
        keys.add("MANHT");

        RequestObject poolAdvancedSettingsQuery = new RequestObject();
        poolAdvancedSettingsQuery.setObjectName(poolName);
        poolAdvancedSettingsQuery.getKeys().addAll(keys);
        objectListMessage.addToObjectList(poolAdvancedSettingsQuery);

        // A fresh list for each query keeps one query's keys out of the next.
        keys = new ArrayList<>();
        keys.add("DAY");
        keys.add("MIN");
        keys.add("CLK24A");

        RequestObject dayTimeQuery = new RequestObject();
        dayTimeQuery.setObjectName("_C10C");
        dayTimeQuery.getKeys().addAll(keys);
        objectListMessage.addToObjectList(dayTimeQuery);

        keys = new ArrayList<>();
        keys.add("SOURCE");
        RequestObject sourceCircuitQuery = new RequestObject();
        sourceCircuitQuery.setObjectName("_C105");
        sourceCircuitQuery.getKeys().addAll(keys);
        objectListMessage.addToObjectList(sourceCircuitQuery);

        keys = new ArrayList<>();
        keys.add("MANOVR");
        RequestObject solarQuery = new RequestObject();
        solarQuery.setObjectName("_CFEA");
        solarQuery.getKeys().addAll(keys);
        objectListMessage.addToObjectList(solarQuery);

        // Get calibration, source and probe for each given object
        keys = new ArrayList<>();
        keys.add("CALIB");
        keys.add("SOURCE");
        keys.add("PROBE");
        RequestObject heaterCalib;

        // The same key list is copied into each per-id query with addAll, so the queries do not
        // share one list.
        for (String hIdx : circuitIds) {
            heaterCalib = new RequestObject();
            heaterCalib.setObjectName(hIdx);
            heaterCalib.getKeys().addAll(keys);
            objectListMessage.addToObjectList(heaterCalib);
        }

        return objectListMessage;
    }
}
