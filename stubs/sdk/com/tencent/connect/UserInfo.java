// Stand-in for the Tencent (QQ) SDK's UserInfo: the signed-in QQ user's profile.
// getUserInfo posts to the main looper: with a valid session, onComplete with the JSONObject
// {"ret":0,"nickname":"QQ用户" + open id}; else onError (100030, not signed in).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		final String openId = valid ? token.getOpenId() : null;
		QQAuth.post(new Runnable() {
			@Override
			public void run() {
				if (!valid) {
					listener.onError(new UiError(100030, "not signed in", null));
					return;
				}
				try {
					JSONObject info = new JSONObject();
					info.put("ret", 0);
					info.put("nickname", "QQ用户" + openId);
					listener.onComplete(info);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
