// Stand-in for the Sina Weibo SDK's WeiboShareSDK: makes the share API.
// No Weibo app exists here: it counts as installed and as supporting the newest API, and
// sendRequest only records the request (getLastRequest). The Weibo app's answer is an intent
// brought back to the sharing activity (onNewIntent); a driver makes it with responseIntent or
// puts these extras itself:
//   "weibo_resp_errcode"      int, 0 success, 1 cancelled, 2 failed (required: without it
//                             handleWeiboResponse returns false and calls nothing)
//   "weibo_resp_errmsg"       String, optional
//   "weibo_resp_transaction"  String, optional, the request's transaction
// handleWeiboResponse builds a BaseResponse from them and calls handler.onResponse at once.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	public static final String EXTRA_ERRCODE = "weibo_resp_errcode";
	public static final String EXTRA_ERRMSG = "weibo_resp_errmsg";
	public static final String EXTRA_TRANSACTION = "weibo_resp_transaction";
	public static final int SUPPORT_API = 10351;

	private static BaseRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean isWeiboAppInstalled() {
				return true;
			}

			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			public int getWeiboAppSupportAPI() {
				return SUPPORT_API;
			}

			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			public boolean sendRequest(BaseRequest request) {
				lastRequest = request;
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				resp.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(resp);
				return true;
			}
		};
	}

	/** The last request given to sendRequest, or null. */
	public static BaseRequest getLastRequest() {
		return lastRequest;
	}

	/** The Weibo app's answer to the last request, as the extras of a new intent. */
	public static Intent responseIntent(int errCode, String errMsg) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ERRCODE, errCode);
		intent.putExtra(EXTRA_ERRMSG, errMsg);
		if (lastRequest != null) {
			intent.putExtra(EXTRA_TRANSACTION, lastRequest.transaction);
		}
		return intent;
	}
}
