// Stand-in for the Tencent (QQ) SDK's QQToken: open id, access token and expiry of a QQ session.
// The stand-in keeps the local QQ account in the SharedPreferences file "tencent_qq_standin":
// "openid" (numeric, made once and kept) and the signed-in session "token", "expiresTime" (ms).
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;

public class QQToken {
	public static final String ACCOUNT_PREFS = "tencent_qq_standin";

	private String openId;
	private String accessToken;
	private long expiresTime;

	public QQToken(String appId) {
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now; a non-numeric value leaves no expiry. */
	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		try {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
	}

	/** The local account's open id, made once and kept. */
	public static String localOpenId(Context context) {
		SharedPreferences pref = prefs(context);
		String id = pref.getString("openid", "");
		if (id.length() == 0) {
			id = String.valueOf(100000000L + (long) (new Random().nextDouble() * 899999999L));
			pref.edit().putString("openid", id).commit();
		}
		return id;
	}

	/** Stand-in: keeps this session as the signed-in one. */
	void store(Context context) {
		prefs(context).edit().putString("token", accessToken).putLong("expiresTime", expiresTime).commit();
	}

	/** Stand-in: this token filled from the signed-in session, if any. */
	void restore(Context context) {
		SharedPreferences pref = prefs(context);
		String token = pref.getString("token", "");
		if (token.length() != 0) {
			openId = localOpenId(context);
			accessToken = token;
			expiresTime = pref.getLong("expiresTime", 0);
		}
	}

	void forget(Context context) {
		prefs(context).edit().remove("token").remove("expiresTime").commit();
		accessToken = null;
		expiresTime = 0;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
	}
}
