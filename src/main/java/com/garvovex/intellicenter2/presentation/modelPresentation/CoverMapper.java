/*
 * Builds two GETPARAMLIST queries that name object "ALL" and narrow it with a condition. One
 * returns cover objects (OBJTYP EXTINSTR, SUBTYP COVER) with names, parent, status and body
 * fields. The other returns every CHILD object with its order, parent and circuit fields.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

public class CoverMapper {
    public static ObjectListMessage<RequestObject> createGetParamMessage() {
        ObjectListMessage<RequestObject> obj = new ObjectListMessage<>();
        obj.setCommand("GETPARAMLIST");
        // Both clauses must match, joined by "&".
        obj.setCondition("OBJTYP=EXTINSTR&SUBTYP=COVER");

        List<String> keys = new ArrayList<>();
        keys.add("SNAME");
        keys.add("HNAME");
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SUBTYP");
        keys.add("PARENT");
        keys.add("STATIC");
        keys.add("STATUS");
        keys.add("NORMAL");
        keys.add("BODY");

        RequestObject bodyQuery = new RequestObject();
        bodyQuery.setObjectName("ALL");
        bodyQuery.getKeys().addAll(keys);
        obj.addToObjectList(bodyQuery);

        return obj;
    }

    public static ObjectListMessage<RequestObject> createGetCoverCircuitsMessage() {
        ObjectListMessage<RequestObject> obj = new ObjectListMessage<>();
        obj.setCommand("GETPARAMLIST");
        // Every CHILD object matches, not only those under covers, so callers must pick the ones
        // they need by PARENT.
        obj.setCondition("OBJTYP=CHILD");

        List<String> keys = new ArrayList<>();
        keys.add("LISTORD");
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("PARENT");
        keys.add("CIRCUIT");

        RequestObject bodyQuery = new RequestObject();
        bodyQuery.setObjectName("ALL");
        bodyQuery.getKeys().addAll(keys);
        obj.addToObjectList(bodyQuery);

        return obj;
    }
}
