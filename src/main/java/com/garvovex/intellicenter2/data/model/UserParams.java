package com.garvovex.intellicenter2.data.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The params of a user of the installation, as the USERLIST reply gives them under "params".
 */
@DatabaseTable(tableName = "user_params")
public class UserParams {

    @DatabaseField(columnName = "id", id = true)
    private String id;

    /**
     * Invitation state in upper case: ACCEPTED, BOUNCED, EXPIRED, ...
     */
    @SerializedName("STATUS")
    @DatabaseField(columnName = "status")
    private String status;

    public UserParams() {
        // Needed by ORMLite and Gson.
    }

    public String getStatus() {
        return status;
    }
}
