// Stand-in for the WeChat SDK's WXAPIFactory: makes the WeChat API.
// No WeChat app exists here: it counts as installed, registerApp succeeds, and sendReq only
// records the request (getLastRequest). WeChat's answer is an intent to the app's
// wxapi.WXEntryActivity; a driver makes its extras with respIntent or puts them itself:
//   "wx_resp_errcode"      int, a BaseResp.ErrCode (required: without it handleIntent returns
//                          false and calls nothing)
//   "wx_resp_errstr"       String, optional
//   "wx_resp_transaction"  String, optional, the request's transaction
// handleIntent builds a SendMessageToWX.Resp from them and calls handler.onResp at once.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static final String EXTRA_ERRCODE = "wx_resp_errcode";
	public static final String EXTRA_ERRSTR = "wx_resp_errstr";
	public static final String EXTRA_TRANSACTION = "wx_resp_transaction";

	private static BaseReq lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, true);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastRequest = req;
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** The last request given to sendReq, or null. */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}

	/** WeChat's answer to the last request, as extras of a new intent (set its component). */
	public static Intent respIntent(int errCode, String errStr) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ERRCODE, errCode);
		intent.putExtra(EXTRA_ERRSTR, errStr);
		if (lastRequest != null) {
			intent.putExtra(EXTRA_TRANSACTION, lastRequest.transaction);
		}
		return intent;
	}
}
