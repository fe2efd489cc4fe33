// Stand-in for the Tencent (QQ) SDK's Tencent: QQ sign-in and QZone share.
// login: see QQAuth. shareToQzone needs no sign-in: it records the params (getLastShareParams)
// and posts to the main looper listener.onComplete with the JSONObject {"ret":0}.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static Bundle lastShareParams;

	private final QQAuth auth;

	private Tencent(String appId, Context context) {
		auth = QQAuth.createInstance(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void setOpenId(String openId) {
		auth.getQQToken().setOpenId(openId);
	}

	public void setAccessToken(String token, String expiresIn) {
		auth.getQQToken().setAccessToken(token, expiresIn);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		return auth.login(activity, scope, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		lastShareParams = params;
		final JSONObject ok = new JSONObject();
		try {
			ok.put("ret", 0);
		} catch (JSONException e) {
			// cannot happen for a literal key
		}
		QQAuth.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(ok);
			}
		});
	}

	/** The params of the last shareToQzone, or null. */
	public static Bundle getLastShareParams() {
		return lastShareParams;
	}
}
