/*
 * Reads and writes one named SharedPreferences file through typed getters and setters. A getter
 * returns the caller's default when the key is absent. Each setter opens its own editor and
 * commits that single value at once.
 */
package com.dt.ecnup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file: every call reads and writes the same SharedPreferences instance, so
 * listeners registered on getPreferences() see every change.
 */
public class SharePrefsHelper {

	private final SharedPreferences preferences;

	public SharePrefsHelper(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}
	public void setString(String key, String value) {
		// commit() writes synchronously on the calling thread and returns only after the write.
		// Two setter calls are two separate writes, not one batch.
		preferences.edit().putString(key, value).commit();
	}
	public long getLong(String key, long def) {
		return preferences.getLong(key, def);
	}
	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
	public boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}
	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
	public int getInt(String key, int def) {
		return preferences.getInt(key, def);
	}
	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
	/**
	 * Removes every key in this file, including keys written by other code that opens the same
	 * name.
	 */
	public void clearAllValues() {
		preferences.edit().clear().commit();
	}
}
