/*
 * User-list request built on the command envelope. params stays null until buildUserList runs.
 * That method sets the USERLIST command and replaces the map with sort field, sort direction,
 * filter and an optional search term.
 */
package com.garvovex.intellicenter2.application.model.sockets.request;

import com.google.gson.annotations.SerializedName;
import com.garvovex.intellicenter2.application.model.sockets.CommandMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestUsers extends CommandMessage implements Serializable {

    public static final String COMMAND_GET_USER_LIST = "USERLIST";

    @SerializedName(value = "params")
    private Map<String, String> params;

    public RequestUsers() {
    }

    public void buildUserList(String sortField, String sortDirection, String filter, String searchTerm) {
        setCommand(COMMAND_GET_USER_LIST);
        params = new HashMap<String, String>();
        params.put("SORTFIELD", sortField);
        params.put("SORTDIRECTION", sortDirection);
        params.put("FILTER", filter);
        // SEARCHTERM is added only for a non-empty term, so both null and "" leave the key out.
        // The other three entries are put even when their values are null.
        if (searchTerm != null && !searchTerm.isEmpty()) {
            params.put("SEARCHTERM", searchTerm);
        }
    }
}
