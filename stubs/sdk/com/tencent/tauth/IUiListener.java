// Stand-in for the Tencent (QQ) SDK's IUiListener: the outcome of a QQ call (a JSONObject on
// success).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
