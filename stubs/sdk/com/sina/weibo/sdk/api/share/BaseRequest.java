// Stand-in for the Sina Weibo SDK's share request base: what the app sends to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
