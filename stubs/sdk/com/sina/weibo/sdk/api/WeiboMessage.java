// Stand-in for the Sina Weibo SDK's WeiboMessage: a single-object Weibo post.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject mediaObject;
}
