// Stand-in for the Sina Weibo SDK's SsoHandler: signs in through the Weibo app.
// No Weibo app exists here: authorize signs in the one local account at once. Its numeric uid is
// made on the first sign-in and kept in the SharedPreferences file "sina_weibo_standin" (key
// "uid"); each sign-in gets a new token valid for 30 days. The listener's onComplete is posted to
// the main looper with a Bundle holding "uid", "access_token" and "expires_in" (seconds).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {
	public static final String ACCOUNT_PREFS = "sina_weibo_standin";
	public static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

	private final Activity activity;
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", localUid(activity));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in already completed in authorize; nothing comes back through activity results. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	/** The local account's uid, made once (10 digits) and kept. */
	public static String localUid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE);
		String uid = pref.getString("uid", "");
		if (uid.length() == 0) {
			uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
			pref.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
