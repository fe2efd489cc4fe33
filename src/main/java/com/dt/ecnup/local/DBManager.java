/*
 * Opens the app's SQLite database through the base helper, using the name, version and create
 * statements from DBConstants, and offers two ways to empty the tb_cache table.
 */
package com.dt.ecnup.local;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import net.pridera.framework.db.DBHelper;
import net.pridera.framework.util.BaseApplication;
import net.pridera.framework.util.Loger;
import net.pridera.framework.util.Version;

public class DBManager extends DBHelper {

    public DBManager() {
        super(DBConstants.DATABASE_NAME, DBConstants.DATABASE_VERSION,
                DBConstants.DB_CREATE_SQL);
    }

    @Override
    protected void InitDB(SQLiteDatabase db) {
        Loger.v("[DB]Init");
    }

    @Override
    protected void UpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        Loger.d("[DB]oldVersion：" + oldVersion + ",newVersion：" + newVersion);
        // A null database is rejected before any transaction starts.
        if (db == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                    + "\t" + "onUpgrade()");
        }

        try {
            db.beginTransaction();

            Version.getVersionCode(BaseApplication.getAppContext());

            // Reached only if nothing above throws; otherwise endTransaction rolls the work back.
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Sits in finally so the transaction is closed on both success and SQLException.
            db.endTransaction();
        }
    }

    /*
     * 清除缓存
	 */

    public void clearCache() {
        // Rows whose key equals this string are kept; every other cached row is deleted.
        String[] _filter = {"http://v.publisher.example/mvp/GetCityList?"};
        delete("tb_cache", "key" + "!=?", _filter);

    }

    /**
     * Unlike clearCache, removes every row, and works on the database handle the caller passes in.
     */
    public void clearAllCache(SQLiteDatabase mDB) {
        String deleteSql = "delete from " + "tb_cache";
        mDB.execSQL(deleteSql);
    }
}
