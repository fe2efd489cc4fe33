/*
 * Receives WeChat callbacks. onCreate and onNewIntent each hand the current intent to the SDK with
 * this activity as the event handler, and the SDK then calls onReq or onResp. onResp records a
 * successful share in ShareDataKeeper, or shows a toast when the user cancels or authorization is
 * denied, and then closes the activity.
 */
package com.dt.ecnup.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dt.ecnup.activity.BaseActivity;
import com.dt.ecnup.utils.ShareDataKeeper;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
	 * first.
	 */
	private IWXAPI mApiWechat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiWechat = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		Intent intent = getIntent();
		mApiWechat.handleIntent(intent, this);
		mApiWechat.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this intent instead of
        // the launch intent.
        setIntent(intent);
        mApiWechat.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Passes the application context rather than this activity, because the activity
			// finishes a few lines later.
			ShareDataKeeper.setNeedReportService(getApplicationContext(), true);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "您已取消微信分享";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "微信分享授权被拒绝";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		// Runs for every error code, including codes with no case of their own, so the activity
		// never stays open after a response.
		finish();
	}

}
