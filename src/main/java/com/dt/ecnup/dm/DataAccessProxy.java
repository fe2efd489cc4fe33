/*
 * Implements getData as a read-through cache backed by the tb_cache table. buildUrl sets the key,
 * and isCacheTimeout compares the row's create_time with cacheTime. On expiry, or when local
 * saving is off, BaseRemote fetches the data. The result is serialized with ObjectConver and
 * upserted under urlCacheKey; otherwise the stored blob is read back and deserialized. All reads
 * and writes go through this instance's DBManager, and each upsert runs inside a transaction.
 */
package com.dt.ecnup.dm;

import android.database.Cursor;

import com.dt.ecnup.local.DBManager;
import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.remote.BaseRemote;

import java.util.Date;

import net.pridera.framework.exception.DBException;
import net.pridera.framework.exception.NetworkException;
import net.pridera.framework.exception.TimeoutException;
import net.pridera.framework.util.Loger;
import net.pridera.framework.util.ObjectConver;

import org.json.JSONObject;

public class DataAccessProxy<T extends IJsonEntity<T>> extends DataAccess<T> {

	private DBManager dbManager = new DBManager();

	protected BaseRemote<T> baseRemote;

	public DataAccessProxy(IJsonEntity<T> jsonEntity) {
		super(jsonEntity);		
		baseRemote = new BaseRemote<T>(jsonEntity);
	}
	
	
	
	/**
	 * 获取数据
	 * @param jsonObjectParam
	 * @param isSaveLoacl
	 * @param isClearCache
	 * @return 数据
	 * @throws TimeoutException
	 * @throws NetworkException
	 */
	@Override
	public T getData(JSONObject jsonObjectParam, boolean isSaveLoacl, boolean isClearCache)
			throws TimeoutException, NetworkException, DBException {

		/**
		 * 0、设置 url key:url + (param)
		 */
		buildUrl(jsonObjectParam);

		/**
		 * 1、若"isSaveLoacl==true"，检查时间戳，若未超时，则转第3步
		 */
		if (!(isSaveLoacl && !isCacheTimeout())) {
			//time out
			Loger.v("[DB]Time Out!!"+ urlCacheKey);
			
			/**
			 * 2.1、从服务器取数据
			 */
				T data = null;
				// This branch runs when isSaveLoacl is false, which skips the cache check
				// entirely, or when the cache has expired. With cacheTime 60000 and a row written
				// 30000 ms ago, 30000 > 60000 is false, so the local copy is used instead.
				try {	
    				data = baseRemote.getData(jsonObjectParam, isSaveLoacl, isClearCache);
				} catch (TimeoutException e) {
					e.printStackTrace();
					// After printing the trace, a new TimeoutException is thrown. NetworkException
					// and DBException from the remote call propagate unchanged.
					throw new TimeoutException();
				}

				/**
				 * 2.2、把取到的数据写入数据库
				 */
				if (data != null) {
					if(isSaveLoacl){
						try {
							// A failed cache write is printed and ignored, and the fetched data is
							// still returned. When isClearCache is true, every row for this
							// endpoint is deleted before the write.
							setDataToLocal(data, isClearCache);		
						} catch (DBException e) {
							e.printStackTrace();
						}						
					}
					return data;
				} else {
					// A null remote result is not cached, and any existing row stays as it was.
					return null;
				}

		} else {//not timeout
			// The cache is still fresh, so execution falls through to the local read below.
			Loger.v("[DB]Not Time Out!!"+ urlCacheKey);
		}

		/**
		 * 3、从数据库中读取数据
		 */
		T data = getDataFromLocal(jsonObjectParam);
		/**
		 * 4、返回数据
		 */		
		return data;

	}


	/**
	 * 缓存数据
	 * 
	 * @param data
	 * @param isClearCache
	 * @throws DBException 
	 */
	public void setDataToLocal(T data, boolean isClearCache) throws DBException {
		byte[] value = null;
		try {
			// If serialization fails, value stays null and the method writes nothing.
			value = ObjectConver.ObjectToByte(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value == null) {
			// the object could not be serialized, nothing to cache
		} else {
			dbManager.beginTransaction();
			if (isClearCache) {
				// Deletes every tb_cache row whose key starts with this endpoint URL, such as
				// other parameter sets or pages, before the new row is stored.
				cacheInvalidate();
			}
			Cursor cursor = null;
			try {
				// This is a select-then-update-or-insert upsert on urlCacheKey, so each key holds
				// at most one row written by this method.
				cursor = dbManager.query("SELECT value FROM tb_cache WHERE key=?", new String[] { urlCacheKey });
				if (cursor.moveToFirst()) {
					// create_time is stored in milliseconds from Date.getTime, the same clock
					// isCacheTimeout reads through System.currentTimeMillis.
					dbManager.execute("UPDATE tb_cache SET create_time=?, value=? WHERE key=?;", new Object[] {
							new Date().getTime(), value, urlCacheKey});
				} else {
					dbManager.execute("INSERT INTO tb_cache (key ,create_time, value) VALUES (?, ?, ?);",
							new Object[] {urlCacheKey, new Date().getTime(), value });
				}
				// The transaction is marked successful only after the upsert succeeds; the
				// endTransaction in finally then commits it, and otherwise rolls it back.
				dbManager.setTransactionSuccessful();
			} catch (DBException e) {
				throw new DBException();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbManager.endTransaction();
			}
		}
	}
	
	// 缓存数据，key 为 url + 完整参数
	public void setDataToLocal(T data, JSONObject jsonObjectParam) throws DBException {
		byte[] value = null;
		try {
			value = ObjectConver.ObjectToByte(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The key is built like urlWhole, so it includes the tHead block and its tTermTime, rather
		// than the urlCacheKey that getData reads. jsonObjectParam may be null here, and when it
		// is not, it gains a tHead entry.
		String key = urlWithoutParam + additionalWholeParams(jsonObjectParam);
		if (value == null) {
			// the object could not be serialized, nothing to cache
		} else {
			dbManager.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = dbManager.query("SELECT value FROM tb_cache WHERE key=?", new String[] { key });
				if (cursor.moveToFirst()) {
					dbManager.execute("UPDATE tb_cache SET create_time=?, value=? WHERE key=?;",
							new Object[] { new Date().getTime(), value, key });
				} else {
					dbManager.execute("INSERT INTO tb_cache (key ,create_time, value) VALUES (?, ?, ?);",
							new Object[] {key, new Date().getTime(), value });
				}
				dbManager.setTransactionSuccessful();
			} catch (DBException e) {
				throw new DBException();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbManager.endTransaction();
			}
		}
	}

	/**
	 * 删除
	 * 
	 * @throws DBException 
	 */
	public void cacheInvalidate() throws DBException {
		// Removes rows by prefix match on urlWithoutParam. Every key this class writes starts with
		// that prefix, and urlWithoutParam is set in the constructor, so this does not need
		// buildUrl first.
		dbManager.execute("DELETE FROM tb_cache WHERE key like '" +
				urlWithoutParam + "%';");
	}

	// 从缓存取
	@SuppressWarnings("unchecked")
	public T getDataFromLocal(JSONObject jsonObjectParam) throws DBException {

		T res = null;
		byte[] data = null;

		
		// The lookup uses the key from the most recent buildUrl call, so buildUrl must run before
		// this.
		Cursor cursor = dbManager.query(
				"SELECT value FROM tb_cache WHERE key=?", new String[] { 
						urlCacheKey
						});
		if (cursor.moveToFirst()) {
			data = cursor.getBlob(0);
		}
		cursor.close();
		// Returns null when there is no row or the stored blob is null.
		if (data == null) {
			return null;
		}

		try {
			// The unchecked cast means a blob of another type is only detected when the caller
			// uses the result.
			res = (T) ObjectConver.ByteToObject(data);
		} catch (Exception e) {
			// Any deserialization failure is reported as a DBException.
			throw new DBException();
		}
		return res;
	}

	protected long getLastRefreshTime() throws DBException {
		long lastRefreshTime = 0l;
		Cursor cursor = dbManager.query(
				"SELECT create_time FROM tb_cache WHERE key=?",
				new String[] { urlCacheKey });
		// Returns 0 when no row exists, which makes an absent cache count as expired.
		if (cursor.moveToFirst()) {
			lastRefreshTime = cursor.getLong(0);
		}
		cursor.close();
		return lastRefreshTime;
	}

	/**
	 * 判断缓存是否过期
	 * 
	 * @return 是否过期
	 */
	private boolean isCacheTimeout() {
		// Starts as expired, and a DBException leaves it that way, so a database error sends
		// getData to the remote path.
		boolean isTimeout = true;
		long currentTime = System.currentTimeMillis();
		try {
			if (cacheTime < 0) {
				// Negative cacheTime: for example, -1 seconds becomes -1000 ms. The cache then
				// counts as expired only while no row with a positive create_time exists.
				isTimeout = (getLastRefreshTime() <= 0);
			} else {
				// Example: cacheTime 60000, last write at 1000, now 62000. The difference of 61000
				// exceeds 60000, so the cache is expired. With cacheTime 0, any elapsed
				// millisecond counts as expiry.
				isTimeout = ((currentTime - getLastRefreshTime()) > cacheTime);
			}
		} catch (DBException e) {
			

		}
		return isTimeout;

	}

}
