/*
 * Holds the Gson Type objects used to parse the controller's socket frames. Each is built from an
 * anonymous TypeToken subclass, so generic arguments such as Entity survive erasure and Gson fills
 * nested lists with the right element classes instead of plain maps.
 */
package com.garvovex.intellicenter2.application;

import com.google.gson.reflect.TypeToken;
import com.garvovex.intellicenter2.application.model.sockets.CommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectMessage;
import com.garvovex.intellicenter2.application.model.sockets.QueryResponseMessage;
import com.garvovex.intellicenter2.application.model.sockets.QueryResponseMessageFlags;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.history.models.HistoryEntry;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Gson target types of the frames the controller sends.
 */
public final class Constants {

    public static final Type COMMAND_MSG_TYPE = new TypeToken<CommandMessage>() {}.getType();
    public static final Type OBJECT_LIST_MSG_TYPE = new TypeToken<ObjectListMessage<Entity>>() {}.getType();
    public static final Type OBJECT_MSG_TYPE = new TypeToken<ObjectMessage>() {}.getType();
    /**
     * The history reply's objects are maps from a key to lists of HistoryEntry, so it needs its
     * own type rather than OBJECT_LIST_MSG_TYPE.
     */
    public static final Type HISTORY_OBJECT_LIST_MSG_TYPE = new TypeToken<ObjectListMessage<HashMap<String, List<HistoryEntry>>>>() {}.getType();
    public static final Type SEND_QUERY_RESPONSE_MSG_TYPE = new TypeToken<QueryResponseMessage<Entity>>() {}.getType();
    public static final Type GET_QUERY_RESPONSE_MSG_FLAGS = new TypeToken<QueryResponseMessageFlags>() {}.getType();

    /**
     * Private, so the class is only a holder of static fields and is never instantiated.
     */
    private Constants() {
    }
}
