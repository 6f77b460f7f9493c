/*
 * Opens the local SQLite database through ORMLite, creating the UserParams and Entity tables on
 * first open. On a version change it drops both tables and recreates them, so all stored rows are
 * discarded rather than migrated. DAOs for the two tables are created on first request and cached
 * in fields, and the synchronized getters let concurrent callers share one DAO per table.
 */
package com.garvovex.intellicenter2.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.data.model.UserParams;

import java.sql.SQLException;

import timber.log.Timber;

@SuppressWarnings("FieldCanBeLocal")
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "nextgen.db";
    /**
     * Raising this makes existing installs run onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 38;

    private Dao<Entity, String> entityDao;
    private Dao<UserParams, String> propertyUserDao;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        // A failure is only logged, so onCreate returns normally and any table not yet created
        // stays absent.
        try {
            TableUtils.createTable(connectionSource, UserParams.class);
            TableUtils.createTable(connectionSource, Entity.class);
        } catch (SQLException e) {
            Timber.e(e, "Error created database");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            Log.i(DBHelper.class.getName(), "onUpgrade");
            // ignoreErrors is true, so a table that does not exist does not stop the drop;
            // recreation through onCreate comes only after both drops.
            TableUtils.dropTable(connectionSource, UserParams.class, true);
            TableUtils.dropTable(connectionSource, Entity.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public synchronized Dao<Entity, String> getEntityDao() throws SQLException {
        if (entityDao == null) {
            entityDao = getDao(Entity.class);
        }
        return entityDao;
    }

    public synchronized Dao<UserParams, String> getPropertyUsersDao() throws SQLException {
        if (propertyUserDao == null) {
            propertyUserDao = getDao(UserParams.class);
        }
        return propertyUserDao;
    }
}
