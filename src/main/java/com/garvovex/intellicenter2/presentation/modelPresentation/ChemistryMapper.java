/*
 * Helpers for chemistry objects. They build a REQUESTPARAMLIST query for one uid, turn a SUBTYP
 * code into a display label, and collect an entity's parameters into a map for display. In that
 * map, BODY and SHARE references are resolved to entity names through the database, and values
 * that are empty or equal to their own key name are dropped.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import android.text.TextUtils;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChemistryMapper {
    /**
     * Returns a message with one request object carrying ten keys.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String uid) {
        ObjectListMessage<RequestObject> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("HNAME");
        keys.add("SNAME");
        keys.add("BODY");
        keys.add("COMUART");
        keys.add("SUPER");
        keys.add("SUBTYP");
        keys.add("PRIM");
        keys.add("SEC");
        keys.add("SHARE");
        keys.add("TIMOUT");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(uid);
        requestObject.getKeys().addAll(keys);
        objectListMessage.addToObjectList(requestObject);

        return objectListMessage;
    }

    /**
     * Only "ICHEM" gets the first label; every other code, known or not, gets the second.
     */
    public static String getSubtypeString(String type) {
        String typeString;
        switch (type) {
            case "ICHEM":
                typeString = "IntelliChem";
                break;
            default:
                typeString = "IntelliChlor";
                break;
        }

        return typeString;
    }

    /**
     * A key appears in the result only when its value passes its check, so callers must handle
     * absent keys. Example: SHARE="SHARE" and SUPER="OFF" add neither key.
     */
    public static HashMap<String, String> getParams(Entity mSchedule, NextGenDB defaultDB) {
        HashMap<String, String> params = new HashMap<>();

        String bodyUid = mSchedule.getParamString("BODY");
        // The BODY uid is replaced by the body's name, and it is left out when the uid is empty or
        // not in the database.
        if (!TextUtils.isEmpty(bodyUid)) {
            Entity body = defaultDB.getEntity(bodyUid);
            if (body != null) {
                params.put("BODY", body.getName());
            }
        }

        String sharePump = mSchedule.getParamString("SHARE");
        // A value equal to the key name itself counts as no value here, as it does for PRIM, SEC
        // and TIMOUT below.
        if (!TextUtils.isEmpty(sharePump) && !"SHARE".equals(sharePump)) {
            Entity shareP = defaultDB.getEntity(sharePump);
            if (shareP != null) {
                params.put("SHARE", shareP.getName());
            }
        }

        String toggle1 = mSchedule.getParamString("PRIM");
        if (!TextUtils.isEmpty(toggle1) && !"PRIM".equals(toggle1)) {
            params.put("PRIM", toggle1);
        }

        String toggle2 = mSchedule.getParamString("SEC");
        if (!TextUtils.isEmpty(toggle2) && !"SEC".equals(toggle2)) {
            params.put("SEC", toggle2);
        }

        String toggle1Timeout = mSchedule.getParamString("TIMOUT");
        if (!TextUtils.isEmpty(toggle1Timeout) && !"TIMOUT".equals(toggle1Timeout)) {
            params.put("TIMOUT", toggle1Timeout);
        }

        String supervision = mSchedule.getParamString("SUPER");
        // SUPER is stored only when it is exactly "ON".
        if (!TextUtils.isEmpty(supervision) && "ON".equals(supervision)) {
            params.put("SUPER", supervision);
        }

        String comuart = mSchedule.getParamString("COMUART");
        // COMUART skips only its own key name, so an empty value is still stored.
        if (!"COMUART".equals(comuart)) {
            params.put("COMUART", comuart);
        }

        String type = mSchedule.getParamString("SUBTYP");
        // The raw SUBTYP code is stored, not the label from getSubtypeString.
        if (!TextUtils.isEmpty(type)) {
            params.put("SUBTYP", type);
        }

        return params;
    }
}
