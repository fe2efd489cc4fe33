/*
 * Keeps a Tencent Weibo openid, token and absolute expiry time in a SharedPreferences file of its
 * own, separate from the QQ one, and reports whether a new login is needed.
 */
package com.dt.ecnup.tecent;

import android.content.Context;
import android.content.SharedPreferences;

public class TencentWeiboTokenKepper {
	private static final String PREFERENCES_NAME = "com_tencentweibo_sdk_android";

	/**
	 * 保存accessToken到SharedPreferences
	 */
	public static void keepAccessToken(Context context, String openid,
			String token, String expires_in) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("openid", openid);
		editor.putString("token", token);
		// expires_in is in seconds; e.g. "3600" stores now + 3,600,000 ms.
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
		editor.clear();
		editor.commit();
	}

	public static boolean ifneedRelogin(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		long expires_in = (pref.getLong("expiresTime", 0) - System
				.currentTimeMillis()) / 1000;
		// With nothing stored the value reads as 0, so relogin is reported; any whole positive
		// seconds remaining mean the token can still be used.
		if (expires_in > 0) {
			return false;
		}
		return true;
	}
}
