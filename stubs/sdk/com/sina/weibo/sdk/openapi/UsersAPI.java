// Stand-in for the Sina Weibo SDK's UsersAPI: user info of the signed-in account.
// show answers on the main looper: with a valid token, a JSON user {"id","idstr","screen_name",
// "name"} whose screen name is "微博用户" + the uid; else a WeiboException whose message is a JSON
// error {"error","error_code","request"}.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (valid) {
						JSONObject user = new JSONObject();
						user.put("id", uid);
						user.put("idstr", String.valueOf(uid));
						user.put("screen_name", "微博用户" + uid);
						user.put("name", "微博用户" + uid);
						listener.onComplete(user.toString());
					} else {
						JSONObject err = new JSONObject();
						err.put("error", "invalid_access_token");
						err.put("error_code", 21332);
						err.put("request", "/2/users/show.json");
						listener.onWeiboException(new WeiboException(err.toString()));
					}
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
