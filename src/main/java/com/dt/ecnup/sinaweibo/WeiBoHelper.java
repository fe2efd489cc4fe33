/*
 * Wraps Sina Weibo SSO login. The constructor builds a WeiboAuth from the fixed key, redirect URL
 * and scope. authorize() creates an SsoHandler and starts the login, and the hosting Activity must
 * forward onActivityResult so the handler can finish it. AuthListener parses the returned Bundle
 * into a token, stores a valid one through AccessTokenKeeper and then calls the subclass hooks.
 * The expiry checks reread the stored token on each call and share the static accessToken field
 * with the listener.
 */
package com.dt.ecnup.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * WeiBoHelper OAuth
 * 
 */
public class WeiBoHelper {
	public final static String TAG = "Weibo";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY"; // 替换为开发者的appkey
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String CONSUMER_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	private SsoHandler mSsoHandler;
	/**
	 * Static, so every helper and every AuthListener overwrite the same last-read token.
	 */
	private static Oauth2AccessToken accessToken;
	private WeiboAuth mWeiboAuth;
	private Activity activity;
	/**
	 * 72 hours in milliseconds: 72*60*60*1000 = 259,200,000, which still fits in an int.
	 */
	private final int CHECK_EXPIRES_PRE = 72 * 60 * 60 * 1000; // 提前3天过期

	public WeiBoHelper(Activity activity) {
		this.activity = activity;
		initWeibo();
	}

	private void initWeibo() {
		if (mWeiboAuth == null) {
			mWeiboAuth = new WeiboAuth(activity, CONSUMER_KEY, REDIRECT_URL,
					CONSUMER_SCOPE);
		}
	}

	/**
	 * Null until authorize() has run.
	 */
	public SsoHandler getSsoHandler() {
		return mSsoHandler;
	}

	/**
	 * token 是否过期
	 * 
	 * @return
	 */
	public boolean isSessionExpires() {
		accessToken = AccessTokenKeeper.readAccessToken(activity
				.getApplicationContext());
		return !accessToken.isSessionValid();
	}

	/**
	 * token 是否过期，过期前提前CHECK_EXPIRES_PRE进行判断
	 * 
	 * @return
	 */
	public boolean isSessionExpiresNearly() {
		accessToken = AccessTokenKeeper.readAccessToken(activity
				.getApplicationContext());
		// Reports expiry when there is no token, no expiry time, or the current time is within
		// three days of expiry; e.g. a token that expires at time T counts as expired from T minus
		// 259,200,000 ms.
		if (TextUtils.isEmpty(accessToken.getToken())
				|| (accessToken.getExpiresTime() == 0)
				|| (System.currentTimeMillis() > accessToken.getExpiresTime()
						- CHECK_EXPIRES_PRE)) {
			return true;
		}
		return false;
	}

	/**
	 * access token
	 * 
	 * @return
	 */
	public Oauth2AccessToken getAccessToken() {
		return AccessTokenKeeper.readAccessToken(activity
				.getApplicationContext());
	}

	public void authorize(AuthListener authListener) {
		accessToken = AccessTokenKeeper.readAccessToken(activity
				.getApplicationContext());
		// Each call makes a fresh SsoHandler that replaces the previous one, so onActivityResult
		// only reaches the most recent login.
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(authListener);

	}

	public abstract static class AuthListener implements WeiboAuthListener {
		private Activity activity;

		public AuthListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel() {
			onCancelProcess();
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid token is saved; an invalid one goes to onErrorProcess with null as the
			// cause.
			if (accessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.keepAccessToken(
						activity.getApplicationContext(), accessToken);

				onCompleteProcess(values, accessToken.getUid());
			} else {
				onErrorProcess(null);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			onErrorProcess(e);
		}

		public abstract void onCompleteProcess(Bundle values, String Uid);

		public abstract void onCancelProcess();

		public abstract void onErrorProcess(Throwable e);

	}

	/**
	 * 当 SSO 授权 Activity 退出时，该函数被调用。
	 * 
	 * @see {@link Activity#onActivityResult}
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before any authorize() call there is no handler, so the result is ignored.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
