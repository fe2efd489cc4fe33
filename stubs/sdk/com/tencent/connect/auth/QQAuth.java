// Stand-in for the Tencent (QQ) SDK's QQAuth: the QQ session of an app.
// No QQ app exists here: login signs in the local account at once (see QQToken) with a new token
// valid for 90 days, keeps it, and posts to the main looper listener.onComplete with a JSONObject
// {"ret":0,"openid","access_token","expires_in"} (strings). A new QQAuth starts from the kept
// session; logout forgets it.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {
	public static final String EXPIRES_IN = "7776000";

	private final QQToken token;

	private QQAuth(String appId, Context context) {
		token = new QQToken(appId);
		token.restore(context);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId, context);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.forget(context);
	}

	/** Stand-in: the sign-in behind Tencent.login. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		token.setOpenId(QQToken.localOpenId(activity));
		token.setAccessToken(UUID.randomUUID().toString().replace("-", "").toUpperCase(), EXPIRES_IN);
		token.store(activity);
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", token.getOpenId());
			values.put("access_token", token.getAccessToken());
			values.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
		return 0;
	}

	/** Stand-in: runs an answer on the main looper, as a reply from QQ would come. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
