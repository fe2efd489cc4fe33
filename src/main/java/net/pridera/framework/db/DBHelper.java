/*
 * Gives each subclass SQLite access through one database shared across all instances.
 * getDatabase() lazily builds a single static SQLiteOpenHelper from the first caller's name,
 * version and create statements, guarded by the class lock, and returns its writable database. The
 * helper is rebuilt only when the application context changes. The query and execute methods wrap
 * SQLException as DBException; delete and the transaction methods pass straight through.
 */
package net.pridera.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import net.pridera.framework.exception.DBException;
import net.pridera.framework.util.BaseApplication;

/**
 * SQLite access shared by all helpers: every request builds its own helper, often on a worker
 * thread, and they all use one open database.
 */
public abstract class DBHelper {

	/**
	 * Shared by every subclass instance; only the first instance's name, version and create
	 * statements shape it.
	 */
	private static SQLiteOpenHelper sOpenHelper = null;
	private static Context sContext = null;

	private final String mName;
	private final int mVersion;
	private final List<String> mCreateSql;

	public DBHelper(String name, int version, List<String> createSql) {
		mName = name;
		mVersion = version;
		mCreateSql = createSql;
	}

	protected abstract void InitDB(SQLiteDatabase db);

	protected abstract void UpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion);

	protected SQLiteDatabase getDatabase() {
		synchronized (DBHelper.class) {
			Context context = BaseApplication.getAppContext();
			// A different application context forces a new open helper.
			if (sOpenHelper == null || sContext != context) {
				sContext = context;
				// SQLiteOpenHelper rejects versions below 1, so a version of 0 opens the database
				// at version 1.
				sOpenHelper = new SQLiteOpenHelper(context, mName, null, Math.max(mVersion, 1)) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						for (String sql : mCreateSql) {
							db.execSQL(sql);
						}
						InitDB(db);
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						// The create statements run again before the subclass upgrade hook, so the
						// upgrade code can assume the tables they define are present.
						for (String sql : mCreateSql) {
							db.execSQL(sql);
						}
						UpgradeDB(db, oldVersion, newVersion);
					}
				};
			}
			// Opening the writable database runs onCreate or onUpgrade on first use, while the
			// class lock is still held.
			return sOpenHelper.getWritableDatabase();
		}
	}

	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getDatabase().endTransaction();
	}

	public Cursor query(String sql, String[] selectionArgs) throws DBException {
		try {
			return getDatabase().rawQuery(sql, selectionArgs);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public void execute(String sql) throws DBException {
		execute(sql, new Object[0]);
	}

	public void execute(String sql, Object[] bindArgs) throws DBException {
		try {
			getDatabase().execSQL(sql, bindArgs);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}
}
