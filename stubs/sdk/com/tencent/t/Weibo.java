// Stand-in for the Tencent (QQ) SDK's Weibo: posts to Tencent Weibo with the QQ session.
// sendText posts to the main looper: with a valid session, onComplete with the JSONObject
// {"ret":0,"data":{"id"}}; else onError (100030, not signed in). getLastText gives the text.
package com.tencent.t;

import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
	private static String lastText;

	private final QQToken token;

	public Weibo(Context context, QQToken token) {
		this.token = token;
	}

	public void sendText(String text, final IUiListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		if (valid) {
			lastText = text;
		}
		QQAuth.post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError(100030, "not signed in", null));
					return;
				}
				try {
					JSONObject data = new JSONObject();
					data.put("id", String.valueOf(System.currentTimeMillis()));
					JSONObject ok = new JSONObject();
					ok.put("ret", 0);
					ok.put("data", data);
					listener.onComplete(ok);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}

	/** The text of the last sendText that went out, or null. */
	public static String getLastText() {
		return lastText;
	}
}
