/*
 * Builds the parameter request for one heater object and turns cached heater data into
 * display-ready values. createRequestParamMessage asks for the keys that getHeaterParams later
 * reads from the entity, and getHeaterParams also resolves the BODY reference through NextGenDB to
 * a readable name. getHeaterSubtypeString maps subtype codes to labels, and
 * prepareHeatersForHeaterGroup resolves a group's children to the heaters they point at, ordered
 * by LISTORD.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import android.text.TextUtils;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HeaterMapper {

    /**
     * Wraps a single RequestObject for objName in a REQUESTPARAMLIST message; the key list covers
     * every key getHeaterParams reads back, plus HNAME and SNAME.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objName) {
        ObjectListMessage<RequestObject> requestFeatureParam = new ObjectListMessage<>();
        requestFeatureParam.setCommand("REQUESTPARAMLIST");

        List<String> paramList = new ArrayList<>();
        paramList.add("START");
        paramList.add("STOP");
        paramList.add("BODY");
        paramList.add("COMUART");
        paramList.add("COOL");
        paramList.add("HNAME");
        paramList.add("SNAME");
        paramList.add("SUBTYP");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objName);
        requestObject.getKeys().addAll(paramList);
        requestFeatureParam.addToObjectList(requestObject);

        return requestFeatureParam;
    }

    /**
     * Unknown codes, including an empty string, fall through to "", and HYBRID and HCOMBO share
     * one label. A null subtype throws, since switching on a null String does.
     */
    public static String getHeaterSubtypeString(String subtype) {
        switch (subtype) {
            case "MASTER":
                return "MasterTemp";
            case "MAX":
                return "Max-E-Therm";
            case "HTPMP":
                return "Heat Pump";
            case "GENERIC":
                return "Gas Heater";
            case "ULTRA":
                return "UltraTemp";
            case "HYBRID":
            case "HCOMBO":
                return "Hybrid";
            case "SOLAR":
                return "Solar";
            case "ETI250":
                return "ETI250";
            default:
                return "";
        }
    }

    /**
     * Returns only the parameters that carry a real value, so callers can treat a missing key as
     * unset. BODY holds an object name; it is replaced by that body's display name, and left out
     * when the name is empty or not found in nextGenDB.
     */
    public static HashMap<String, String> getHeaterParams(Entity entity, NextGenDB nextGenDB) {
        HashMap<String, String> paramsMap =  new HashMap<>();
        String bodyName = entity.getParamString("BODY");
        if (!TextUtils.isEmpty(bodyName)) {
            Entity body = nextGenDB.getEntity(bodyName);
            if (body != null) {
                paramsMap.put("BODY", body.getName());
            }
        }

        String start = entity.getParamString("START");
        String stop = entity.getParamString("STOP");
        String cool = entity.getParamString("COOL");
        String comuart = entity.getParamString("COMUART");
        String subtype = entity.getParamString("SUBTYP");

        // START and STOP of "0" count as unset and are left out; for example START "0" with STOP
        // "30" gives a map holding only STOP.
        if (!TextUtils.isEmpty(start)
                && !start.equals("0")) {
            paramsMap.put("START", start);
        }
        if (!TextUtils.isEmpty(stop)
                && !stop.equals("0")) {
            paramsMap.put("STOP", stop);
        }
        // COOL is stored only when it is exactly "ON", so any other value, such as "OFF", leaves
        // the key out.
        if (!TextUtils.isEmpty(cool)
                && cool.equals("ON")) {
            paramsMap.put("COOL", cool);
        }
        // Unlike the other keys, COMUART has no empty check: it is stored unless its value is the
        // key name itself.
        if (!"COMUART".equals(comuart)) {
            paramsMap.put("COMUART", comuart);
        }
        if (!TextUtils.isEmpty(subtype)) {
            paramsMap.put("SUBTYP", subtype);
        }
        return paramsMap;
    }


    public static List<Entity> prepareHeatersForHeaterGroup(Entity group, NextGenDB nextGenDB) {
        List<Entity> children = group.getChildren();
        List<Entity> heaters = new ArrayList<>();
        for (Entity child: children) {
            Entity heater = nextGenDB.getEntity(child.getParamString("USE"));
            if (heater != null) {
                heaters.add(heater);
            }
        }

        // LISTORD values are compared as text, so "10" sorts before "2"; children whose USE
        // reference didn't resolve were already dropped above.
        Collections.sort(heaters, (he, he2) -> {
            String listord1 = he.getParamString("LISTORD");
            String listord2 = he2.getParamString("LISTORD");
            return listord1.compareTo(listord2);
        });

        return heaters;
    }


}
