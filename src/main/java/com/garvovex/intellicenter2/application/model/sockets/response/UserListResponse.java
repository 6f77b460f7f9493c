/*
 * Models a command response whose JSON "objectList" array Gson maps into PropertyUser entries; the
 * list starts as an empty LinkedList, and setObjectList swaps in the given list as is.
 */
package com.garvovex.intellicenter2.application.model.sockets.response;

import com.google.gson.annotations.SerializedName;
import com.garvovex.intellicenter2.application.model.sockets.CommandMessage;
import com.garvovex.intellicenter2.data.model.PropertyUser;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class UserListResponse extends CommandMessage implements Serializable {
    @SerializedName("objectList")
    private List<PropertyUser> userList = new LinkedList<>();


    public List<PropertyUser> getUserList() {
        return userList;
    }

    public void setObjectList(List<PropertyUser> userList) {
        this.userList = userList;
    }
}
