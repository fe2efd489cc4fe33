/*
 * Holds the settings DBManager hands to its base helper: the database file name, a version number
 * and the create statements for the tables.
 */
package com.dt.ecnup.local;

import java.util.ArrayList;
import java.util.List;

import net.pridera.framework.util.BaseApplication;
import net.pridera.framework.util.Version;

public class DBConstants {
    public static final String DATABASE_NAME = "dt_ecnup.db";
    /**
     * Read from the app's version code when the class loads, so the schema version changes
     * whenever that code does.
     */
    public static final int DATABASE_VERSION = Version
            .getVersionCode(BaseApplication.getAppContext());
    static final int ID = 0;

    public static List<String> DB_CREATE_SQL = new ArrayList<String>();

    static {
        // Creates tb_cache, whose rows pair a text key with a creation time and a blob value.
        DB_CREATE_SQL
                .add("CREATE TABLE IF NOT EXISTS tb_cache ( "
                        + "_id"
                        + " INTEGER PRIMARY KEY autoincrement, key TEXT NOT NULL,create_time INTEGER NOT NULL,value BLOB NOT NULL);");

    }

}
