// Stand-in for the Sina Weibo SDK's WeiboShareException: an error of the share environment check.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {
	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
