// Stand-in for the Tencent Weibo SDK's HttpCallback: the answer of an API call (a ModelResult).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
