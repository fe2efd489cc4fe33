// Stand-in for the Sina Weibo SDK's WeiboAuth: the app's key, redirect URL and scope for sign-in.
// The local sign-in (see SsoHandler) needs none of them.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
