// Stand-in for the Sina Weibo SDK's ErrorInfo model: an open API error parsed from its JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class ErrorInfo {
	public String error = "";
	public String error_code = "";
	public String request = "";

	/** Never null: a message that is not JSON becomes the error text. */
	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject o = new JSONObject(json);
			info.error = o.optString("error", "");
			info.error_code = o.optString("error_code", "");
			info.request = o.optString("request", "");
		} catch (Exception e) {
			info.error = String.valueOf(json);
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
