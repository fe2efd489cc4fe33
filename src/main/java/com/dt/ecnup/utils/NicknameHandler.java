/*
 * Fetches the user's nickname from one of three social platforms, selected by the platform string
 * given to the constructor: "sinaweibo", "qq" or "tencentweibo". The constructor loads that
 * platform's stored credentials and builds its API client, and getNickNamebyPlatform then sends
 * the request. Each success path writes the nickname into SP_AppStatus and clears
 * DtApplication.isgettingNick. With any other platform string no client is built and
 * getNickNamebyPlatform does nothing.
 */
package com.dt.ecnup.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.dt.ecnup.sinaweibo.AccessTokenKeeper;
import com.dt.ecnup.tecent.TecentHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameHandler {
	
	private UserInfo mInfo = null;	
	private Activity mActivity;
	
	private TecentHelper  mTencentHelper;
	private String mPlarform;
	
	public static final String ACTION_GETNICKNAME = "com.dt.ecnup.activity.action_get_nickname";
	
	
	private AccountModel mAccountModel;	
	private UserAPI mApiTencentWeibo;
	
	/**
	 * The platform must be non-null, since equals is called on it; the Activity serves as context
	 * for token storage, API clients and toasts.
	 */
	public NicknameHandler(Activity activity, String platform)
	{
		super();
		mActivity = activity;
		mPlarform = platform;
		
		if(mPlarform.equals("sinaweibo")){
			//获取微博授权信息
			mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
			mUsersAPI = new UsersAPI(mAccessToken);
		}else if(mPlarform.equals("qq")){
			mTencentHelper = new TecentHelper(mActivity);
			// The QQ token is taken from the static mQQAuth held by TecentHelper.
			mInfo = new UserInfo(mActivity, TecentHelper.mQQAuth.getQQToken());
			
		}else if(mPlarform.equals("tencentweibo")){
				
			mAccountModel = new AccountModel();		
			mAccountModel.setAccessToken(Util.getSharePersistent(mActivity.getApplicationContext(),"ACCESS_TOKEN"));
			String expires_in = Util.getSharePersistent(mActivity.getApplicationContext(), "EXPIRES_IN");
			// A missing or empty EXPIRES_IN gives an expiry of 0; a stored value that is not a
			// number makes Long.valueOf throw NumberFormatException.
			if(expires_in != null && !expires_in.equals("")){				
				mAccountModel.setExpiresIn(Long.valueOf(Util.getSharePersistent(mActivity.getApplicationContext(),"EXPIRES_IN")));
			}else{
				mAccountModel.setExpiresIn(0L);
			}
			mAccountModel.setOpenID(Util.getSharePersistent(mActivity.getApplicationContext(), "OPEN_ID"));
		
			mApiTencentWeibo  = new UserAPI(mAccountModel);
			
		}
	}
	
	
	public void getNickNamebyPlatform(){
		if(mPlarform.equals("sinaweibo")){
			getNicknameofSinaWeibo();
		}else if(mPlarform.equals("qq")){		
			getNicknameofQQ();
		}else if(mPlarform.equals("tencentweibo")){
			getNicknaemofQQWeibo();
		}
	}
	
	
	/******************************************sinaweibo**********************************************************/
	/** 当前微博授权 Token。 */
	private Oauth2AccessToken mAccessToken;
	private UsersAPI mUsersAPI;
	
	/** Token 有效时请求当前用户的昵称。 */
	private void getNicknameofSinaWeibo() {		
		// Without a token or with an expired session no request is sent and no callback runs, so
		// the nickname flag is left as it was.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {			
			// The stored uid must parse as a long, or parseLong throws NumberFormatException.
			long uid = Long.parseLong(mAccessToken.getUid());
			//获取用户信息
			mUsersAPI.show(uid, mListener);
		}		
	}
	
	/** 微博 OpenAPI 回调接口。 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			User user = User.parse(response);
			// 显示响应结果
			if (user != null) {
				// A null or empty screen name is skipped silently, leaving the stored nickname and
				// the flag unchanged.
				if (user.screen_name != null && user.screen_name.length() != 0) {					
					SP_AppStatus.setSocialNickName(user.screen_name);
					DtApplication.isgettingNick = false;
				}
			} else {
				// When the response cannot be parsed into a user, the raw response text is shown
				// to the user.
				Toast.makeText(mActivity, response, Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed as an error body, and the parsed info is shown in a
			// toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(mActivity, info.toString(), Toast.LENGTH_LONG).show();
		}
	};

	
	
	/******************************************QQ***********************************************************/
	private void getNicknameofQQ() {
		// The request is only made when TecentHelper.ready reports true for this Activity.
		if(TecentHelper.ready(mActivity)){
			mInfo.getUserInfo(new QQnicknameListener());
			
		}
	}
	
	private class QQnicknameListener implements IUiListener{
			
		@Override
		public void onComplete(Object response) {
			// The response is cast to JSONObject; a missing "nickname" key throws JSONException,
			// which is caught, so nothing is stored.
			JSONObject object = (JSONObject) response;
			try {
				String nickname = object.getString("nickname");
				SP_AppStatus.setSocialNickName(nickname);
				DtApplication.isgettingNick = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		/**
		 * Errors and cancellation are ignored, so the nickname flag stays set on these paths.
		 */
		@Override
		public void onError(UiError e) {								
		}
	
		@Override
		public void onCancel() {				
		}
	
	}
	
	
	/******************************************qqweibo***********************************************************/
	
	HttpCallback mCallBack = new HttpCallback() {
		@Override
		public void onResult(Object object) {
			ModelResult resultObject = (ModelResult) object;
			// Only successful results are read; the nickname is the "name" field inside the "data"
			// object.
			if(resultObject.isSuccess()){						
				JSONObject obj = (JSONObject) resultObject.getObj();	
				JSONObject tempdata;
				try {
					tempdata = obj.getJSONObject("data");						
					Log.i("TAG", tempdata.getString("name"));
					SP_AppStatus.setSocialNickName(tempdata.getString("name"));
					DtApplication.isgettingNick = false;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}									
			}
		}
	};
	
	private void getNicknaemofQQWeibo() {		
		// The reply arrives through mCallBack in JSON format.
		mApiTencentWeibo.getUserInfo(mActivity, "json",mCallBack, null, 4);				
	}
}
