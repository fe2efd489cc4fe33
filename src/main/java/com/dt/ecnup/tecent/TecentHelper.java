/*
 * Drives QQ login and sharing through the Tencent SDK. Both constructors set up the static QQAuth
 * and load a Tencent instance from TecentAccessTokenKeeper; only the two-argument one also builds
 * the Weibo object that doSendTextWeibo needs. BaseUiListener saves the openid, token and expiry
 * from the login reply before handing the reply to the subclass. The other two listener types just
 * cast the reply and forward it. Because mQQAuth is static, ready() reflects whichever helper
 * created it last.
 */
package com.dt.ecnup.tecent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ
 * 
 */
public class TecentHelper {
	public static String QQAppid = "YOUR_QQ_APP_ID"; // 替换为开发者的appkey
	private Weibo mWeibo = null;
	/**
	 * Shared by all instances; the one-argument constructor always recreates it, while the
	 * two-argument one keeps an existing instance.
	 */
	public static QQAuth mQQAuth;
	private Tencent mTencent;
	private Activity activity;

	public TecentHelper(Activity activity) {
		this.activity = activity;
		initTecent();
	}

	/**
	 * QQ登录与分享
	 * 
	 * @param activity
	 * @param Type
	 */
	public TecentHelper(Activity activity, int Type) {
		this.activity = activity;
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance(QQAppid, activity);
		}
		mTencent = TecentAccessTokenKeeper.readAccessToken(activity);
		initQQShare();
	}

	private void initTecent() {
		mQQAuth = QQAuth.createInstance(QQAppid, activity);
		mTencent = TecentAccessTokenKeeper.readAccessToken(activity);
	}

	private void initQQShare() {
		// Reads the token from mQQAuth, which the constructor that calls this has already set.
		mWeibo = new Weibo(activity, mQQAuth.getQQToken());
	}

	public static boolean ready(Context context) {
		// Returns false before any helper has been constructed, and also when the session is
		// invalid or has no openid; the context argument is not used.
		return mQQAuth != null
				&& (mQQAuth.isSessionValid() && mQQAuth.getQQToken()
						.getOpenId() != null);
	}

	public Tencent getmTencent() {
		return mTencent;
	}

	public void startLogin(BaseUiListener listener) {
		// Skips login while the QQAuth session is valid; startLoginLogPage below always starts a
		// login.
		if (!mQQAuth.isSessionValid()) {
			mTencent.login(activity, "all", listener);
		}
	}

	public void startLoginLogPage(BaseUiListener listener) {
		mTencent.login(activity, "all", listener);
	}

	public void startLogout(Activity activity) {
		mQQAuth.logout(activity);
	}

	/**
	 * Requires the two-argument constructor, the only path that sets mWeibo.
	 */
	public void doSendTextWeibo(String textString, TQQApiListener tQQApiLisener) {
		mWeibo.sendText(textString, tQQApiLisener);
	}

	public void doSharetoQZone(String textTitle, String textContent,
			String textUrl, QZoneApiListener qzoneListener) {
		final Bundle params = new Bundle();
		// 图文分享
		params.putInt("req_type", 1);
		params.putString("title", textTitle);
		params.putString("summary", textContent);
		params.putString(
				"targetUrl",
				textUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// Every share carries this same fixed image URL, whatever the title or content.
		imageUrls.add("http://v.publisher.example/photos/a0000000-0000-0000-0000-000000000000.png");
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(activity, params, qzoneListener);
	}

	public static abstract class BaseUiListener implements IUiListener {
		private Activity activity;

		public BaseUiListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onComplete(Object response) {
			// Saving runs before doComplete, so subclasses can read the stored token there; a
			// reply missing any of the three fields is only logged, and doComplete still runs.
			parseJson((JSONObject)response);
			doComplete((JSONObject)response);
		}

		private void parseJson(JSONObject response) {
			try {
				String openid = response.getString("openid");
				String expires_in = response.getString("expires_in");
				String access_token = response.getString("access_token");
				TecentAccessTokenKeeper.keepAccessToken(activity, openid, access_token, expires_in);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			doError(e);
		}

		@Override
		public void onCancel() {
			doCancel();
		}

		public abstract void doComplete(JSONObject response);

		public abstract void doError(UiError uiError);

		public abstract void doCancel();

	}

	public static abstract class QZoneApiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}

		@Override
		public void onError(UiError e) {
			doError(e);
		}

		@Override
		public void onCancel() {
			doCancel();
		}

		public abstract void doComplete(JSONObject response);

		public abstract void doError(UiError uiError);

		public abstract void doCancel();
	}

	public static abstract class TQQApiListener implements IUiListener {
		/**
		 * Casts the SDK's reply to JSONObject before forwarding it.
		 */
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}

		@Override
		public void onError(UiError e) {
			doError(e);
		}

		@Override
		public void onCancel() {
			doCancel();
		}

		public abstract void doComplete(JSONObject response);

		public abstract void doError(UiError uiError);

		public abstract void doCancel();

	}

	/**
	 * 完成返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		

	}
}
