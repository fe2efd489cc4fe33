// Stand-in for the Tencent Weibo SDK's Util: the SDK's kept values (e.g. "ACCESS_TOKEN",
// "EXPIRES_IN", "OPEN_ID"), in the SharedPreferences file "tencent_weibo_standin".
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	public static final String PREFS = "tencent_weibo_standin";

	/** The kept value, or "" when none. */
	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
