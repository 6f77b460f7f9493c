/*
 * Helpers for a body entity. They build a REQUESTPARAMLIST query for one object with a fixed key
 * set, format its volume for display, and resolve the circuits referenced by its PRIM, SEC and
 * ACT1 to ACT4 parameters through the local database.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BodyMapper {
    /**
     * Returns a message with a single request object whose keys follow the order added here.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String uid) {
        ObjectListMessage<RequestObject> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("VOL");
        keys.add("SUBTYP");
        keys.add("TEMP");
        keys.add("LSTTMP");
        keys.add("HITMP");
        keys.add("LOTMP");
        keys.add("STATUS");
        keys.add("HEATER");

        keys.add("MANUAL");
        keys.add("PRIM");
        keys.add("SEC");
        keys.add("ACT1");
        keys.add("ACT2");
        keys.add("ACT3");
        keys.add("ACT4");
        keys.add("HTSRC");
        keys.add("HTMODE");
        keys.add("MODE");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(uid);
        requestObject.getKeys().addAll(keys);
        objectListMessage.addToObjectList(requestObject);

        return objectListMessage;
    }

    /**
     * Formats VOL with US digit grouping, e.g. 15000 becomes "15,000"; a missing value uses the
     * default 0 and gives "0", and any exception gives an empty string.
     */
    public static String getCapacity(Entity entity) {
        try {
            return String.format(Locale.US, "%,d", entity.getParamInt("VOL", 0));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Positions 0 to 5 select PRIM, SEC, ACT1, ACT2, ACT3 and ACT4; for example, position 3 reads
     * ACT2. Any other position returns null.
     */
    public static Entity getCircuitAtPosition(Entity entity, int circuitPosition, NextGenDB defaultDB) {
        Entity circuit = null;

        switch (circuitPosition) {
            case 0:
                circuit = getCircuitFromDB(entity.getParamString("PRIM"), defaultDB);
                break;
            case 1:
                circuit = getCircuitFromDB(entity.getParamString("SEC"), defaultDB);
                break;
            case 2:
                circuit = getCircuitFromDB(entity.getParamString("ACT1"), defaultDB);
                break;
            case 3:
                circuit = getCircuitFromDB(entity.getParamString("ACT2"), defaultDB);
                break;
            case 4:
                circuit = getCircuitFromDB(entity.getParamString("ACT3"), defaultDB);
                break;
            case 5:
                circuit = getCircuitFromDB(entity.getParamString("ACT4"), defaultDB);
                break;
        }

        return circuit;
    }

    /**
     * The reference "00000" returns null without querying the database; any other reference is
     * looked up, and that lookup may also return null.
     */
    private static Entity getCircuitFromDB(String paramString, NextGenDB defaultDB) {
        if ("00000".equals(paramString))
            return null;

        return defaultDB.getEntity(paramString);
    }
}
