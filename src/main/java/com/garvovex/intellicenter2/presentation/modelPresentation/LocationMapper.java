/*
 * Requests and reads back location data split across two objects: address fields on the named
 * object, and coordinates and time settings on the fixed system object "_C10C".
 * createRequestParamMessage puts both objects in one REQUESTPARAMLIST message, and getParams later
 * reads address fields from the entity passed in and the rest from "_C10C" in NextGenDB. Any value
 * that is empty or equal to its own key name is treated as unset and left out of the result.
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

public class LocationMapper {

    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objName) {
        ObjectListMessage<RequestObject> requestFeatureParam = new ObjectListMessage<>();
        requestFeatureParam.setCommand("REQUESTPARAMLIST");

        List<String> paramList = new ArrayList<>();
        paramList.add("ADDRESS");
        paramList.add("CITY");
        paramList.add("STATE");
        paramList.add("ZIP");
        paramList.add("COUNTRY");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objName);
        requestObject.getKeys().addAll(paramList);
        requestFeatureParam.addToObjectList(requestObject);

        List<String> systemParamList = new ArrayList<>();
        systemParamList.add("LOCX");
        systemParamList.add("LOCY");
        systemParamList.add("TIMZON");
        systemParamList.add("DLSTIM");

        // A second RequestObject in the same message asks for the system-wide keys, so one message
        // covers both objects.
        RequestObject systemRequestObject = new RequestObject();
        systemRequestObject.setObjectName("_C10C");
        systemRequestObject.getKeys().addAll(systemParamList);
        requestFeatureParam.addToObjectList(systemRequestObject);

        return requestFeatureParam;
    }


    /**
     * Reads address fields from entity but location and time fields from the "_C10C" entity in
     * nextGenDB, so that object must already be cached there when this runs.
     */
    public static HashMap<String, String> getParams(Entity entity, NextGenDB nextGenDB) {
        HashMap<String, String> paramsMap =  new HashMap<>();
        Entity info = nextGenDB.getEntity("_C10C");
        String address = entity.getParamString("ADDRESS");
        String city = entity.getParamString("CITY");
        String state = entity.getParamString("STATE");
        String zip = entity.getParamString("ZIP");
        String locX = info.getParamString("LOCX");
        String locY = info.getParamString("LOCY");
        String timeZone = info.getParamString("TIMZON");
        String dstTime = info.getParamString("DLSTIM");

        // A value equal to its key name, such as CITY holding "CITY", is treated as unset, as is
        // an empty one; so CITY "Springfield" is kept while CITY "CITY" is dropped.
        if (!TextUtils.isEmpty(address) && !address.equals("ADDRESS")) {
            paramsMap.put("ADDRESS", address);
        }
        if (!TextUtils.isEmpty(city) && !city.equals("CITY")) {
            paramsMap.put("CITY", city);
        }
        if (!TextUtils.isEmpty(state) && !state.equals("STATE")) {
            paramsMap.put("STATE", state);
        }
        if (!TextUtils.isEmpty(zip) && !zip.equals("ZIP")) {
            paramsMap.put("ZIP", zip);
        }
        if (!TextUtils.isEmpty(locX) && !locX.equals("LOCX")) {
            paramsMap.put("LOCX", locX);
        }
        if (!TextUtils.isEmpty(locY) && !locY.equals("LOCY")) {
            paramsMap.put("LOCY", locY);
        }
        if (!TextUtils.isEmpty(timeZone) && !timeZone.equals("TIMZON")) {
            paramsMap.put("TIMZON", timeZone);
        }
        if (!TextUtils.isEmpty(dstTime) && !dstTime.equals("DLSTIM")) {
            paramsMap.put("DLSTIM", dstTime);
        }

        return paramsMap;
    }

}
