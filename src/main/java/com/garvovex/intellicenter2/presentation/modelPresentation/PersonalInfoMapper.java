/*
 * Builds the parameter request for a contact-details object and reads back its four fields into a
 * map, keeping only those that hold a real value.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import android.text.TextUtils;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalInfoMapper {

    /**
     * Asks for PROPNAME, NAME, PHONE and EMAIL on objName, the same four keys getParams reads.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objName) {
        ObjectListMessage<RequestObject> requestFeatureParam = new ObjectListMessage<>();
        requestFeatureParam.setCommand("REQUESTPARAMLIST");

        List<String> paramList = new ArrayList<>();
        paramList.add("PROPNAME");
        paramList.add("NAME");
        paramList.add("PHONE");
        paramList.add("EMAIL");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objName);
        requestObject.getKeys().addAll(paramList);
        requestFeatureParam.addToObjectList(requestObject);

        return requestFeatureParam;
    }


    public static HashMap<String, String> getParams(Entity entity) {
        HashMap<String, String> paramsMap =  new HashMap<>();
        // The "" default makes a missing key behave like an empty one, so both are dropped by the
        // checks below.
        String propName = entity.getParamString("PROPNAME", "");
        String name = entity.getParamString("NAME", "");
        String phone = entity.getParamString("PHONE", "");
        String email = entity.getParamString("EMAIL", "");

        // A field whose value is its own key name, such as EMAIL holding "EMAIL", counts as unset
        // and is left out, as in the location mapper.
        if (!TextUtils.isEmpty(propName) && !propName.equals("PROPNAME")) {
            paramsMap.put("PROPNAME", propName);
        }
        if (!TextUtils.isEmpty(name) && !name.equals("NAME")) {
            paramsMap.put("NAME", name);
        }
        if (!TextUtils.isEmpty(phone) && !phone.equals("PHONE")) {
            paramsMap.put("PHONE", phone);
        }
        if (!TextUtils.isEmpty(email) && !email.equals("EMAIL")) {
            paramsMap.put("EMAIL", email);
        }

        return paramsMap;
    }

}
