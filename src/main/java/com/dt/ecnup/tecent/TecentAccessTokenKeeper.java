/*
 * Persists QQ login data (openid, token and an absolute expiry time) together with a QQ-bound flag
 * in one SharedPreferences file, and rebuilds a Tencent instance from that data. keepAccessToken
 * turns the relative expires_in seconds into an absolute time in milliseconds. readAccessToken and
 * ifneedRelogin turn that time back into the seconds remaining.
 */
package com.dt.ecnup.tecent;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

/**
 * 腾讯access token
 * 
 */
public class TecentAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_tencent_sdk_android";

	/**
	 * 保存accessToken到SharedPreferences
	 */
	public static void keepAccessToken(Context context, String openid,
			String token, String expires_in) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("openid", openid);
		editor.putString("token", token);
		// E.g. expires_in "7776000" stores now + 7,776,000,000 ms; a non-numeric value makes
		// Long.parseLong throw NumberFormatException before anything is committed.
		editor.putLong("expiresTime", System.currentTimeMillis()
				+ Long.parseLong(expires_in) * 1000);
		editor.commit();
	}

	/**
	 * 清空保存的accessToken
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// This also drops the bindQQ flag, because it is kept in the same file.
		editor.clear();
		editor.commit();
	}

	/**
	 * 从SharedPreferences读取accessToken
	 * 
	 * @return Token对象
	 */
	public static Tencent readAccessToken(Context context) {
		Tencent newTencent = Tencent.createInstance("YOUR_QQ_APP_ID",context.getApplicationContext());
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		newTencent.setOpenId(pref.getString("openid", ""));
		// With nothing stored, the default of 0 gives a large negative remaining time, which is
		// passed on as a negative string.
		long expires_in = (pref.getLong("expiresTime", 0) - System.currentTimeMillis()) / 1000;
		newTencent.setAccessToken(pref.getString("token", ""), String.valueOf(expires_in));
		return newTencent;
	}

	public static boolean ifneedRelogin(Tencent tencent, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		long expires_in = (pref.getLong("expiresTime", 0) - System
				.currentTimeMillis()) / 1000;
		// Integer division truncates, so less than one second left counts as needing relogin; the
		// tencent argument is never consulted.
		if (expires_in > 0) {
			return false;
		}
		return true;
	}
	
	public static void bindQQ(Context context, boolean bind)
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("bindQQ", bind);
		editor.commit();
	}
	
	public static boolean isBindQQ(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		return pref.getBoolean("bindQQ", false);
	}
}
