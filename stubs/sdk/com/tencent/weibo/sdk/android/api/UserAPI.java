// Stand-in for the Tencent Weibo SDK's UserAPI: the signed-in user's profile.
// getUserInfo posts to the main looper callback.onResult(ModelResult): with an access token and
// an open id, a success whose obj is the JSONObject {"ret":0,"data":{"name","nick","openid"}}
// (name and nick "腾讯微博用户" + open id); else a failure with no obj.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {
	private final AccountModel account;

	public UserAPI(AccountModel account) {
		this.account = account;
	}

	public void getUserInfo(Context context, String format, final HttpCallback callback,
			Class<?> cls, int resultType) {
		ModelResult result;
		if (account == null || TextUtils.isEmpty(account.getAccessToken())
				|| TextUtils.isEmpty(account.getOpenID())) {
			result = new ModelResult(false, null, "not signed in");
		} else {
			try {
				String name = "腾讯微博用户" + account.getOpenID();
				JSONObject data = new JSONObject();
				data.put("name", name);
				data.put("nick", name);
				data.put("openid", account.getOpenID());
				JSONObject obj = new JSONObject();
				obj.put("ret", 0);
				obj.put("data", data);
				result = new ModelResult(true, obj, null);
			} catch (JSONException e) {
				result = new ModelResult(false, null, e.getMessage());
			}
		}
		final ModelResult answer = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(answer);
			}
		});
	}
}
