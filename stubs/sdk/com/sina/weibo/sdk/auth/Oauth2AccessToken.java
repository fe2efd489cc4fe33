// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: uid, token and absolute expiry (ms) of a
// sign-in, read from the sign-in Bundle (keys "uid", "access_token", "expires_in" in seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.setUid(values.getString("uid", ""));
			t.setToken(values.getString("access_token", ""));
			t.setExpiresIn(values.getString("expires_in"));
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0
				&& System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid == null ? "" : uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	/** Seconds from now; an empty, non-numeric or zero value leaves the token without expiry (invalid). */
	public void setExpiresIn(String expiresIn) {
		try {
			long s = Long.parseLong(expiresIn);
			expiresTime = s == 0 ? 0 : System.currentTimeMillis() + s * 1000;
		} catch (NumberFormatException e) {
			expiresTime = 0;
		}
	}
}
