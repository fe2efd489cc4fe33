// Stand-in for the Tencent Weibo SDK's ModelResult: success flag, parsed answer and error text.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean success;
	private final Object obj;
	private final String error;

	public ModelResult(boolean success, Object obj, String error) {
		this.success = success;
		this.obj = obj;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}

	public String getError() {
		return error;
	}
}
