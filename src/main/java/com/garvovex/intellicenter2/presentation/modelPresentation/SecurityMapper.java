/*
 * Builds the request for security settings: ENABLE and PASSWRD on the named object, plus ENABLE on
 * the fixed object "U0000", as two RequestObjects inside one REQUESTPARAMLIST message.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

public class SecurityMapper {

    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objName) {
        ObjectListMessage<RequestObject> requestFeatureParam = new ObjectListMessage<>();
        requestFeatureParam.setCommand("REQUESTPARAMLIST");

        List<String> paramList = new ArrayList<>();
        paramList.add("ENABLE");
        paramList.add("PASSWRD");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objName);
        requestObject.getKeys().addAll(paramList);
        requestFeatureParam.addToObjectList(requestObject);

        List<String> systemParamList = new ArrayList<>();
        systemParamList.add("ENABLE");

        // The second object carries its own key list, so ENABLE is asked of both objects
        // separately.
        RequestObject systemRequestObject = new RequestObject();
        systemRequestObject.setObjectName("U0000");
        systemRequestObject.getKeys().addAll(systemParamList);
        requestFeatureParam.addToObjectList(systemRequestObject);

        return requestFeatureParam;
    }
}
