/*
 * Wraps an IWXAPI created by WXAPIFactory for the fixed APP_ID; registerApp and handleIntent
 * forward to that instance.
 */
package com.dt.ecnup.wechat;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/*
 *  微信分享工具类
*/

public class WechatHelper {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;
	public WechatHelper (Context mContext)
	{
		api = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
	}
	
	public void registerApp() {
		api.registerApp(APP_ID);
	}
	public void handleIntent(Intent data,IWXAPIEventHandler handler) {
		api.handleIntent(data, handler);
	}
}
