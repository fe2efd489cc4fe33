/*
 * Shows a question-explanation page for a scanned code in a WebView, but only after checking that
 * the entity's play URL lies under the configured check-code URL; otherwise an error text is shown
 * instead. If the entity has no positive QR id yet, play info is fetched, and the returned entity
 * replaces mListEntity and enables the favourite and share buttons. Favouriting toggles through
 * CustomerSetFavController and records that a change happened; both the back button and the system
 * back return that flag as the result and destroy the WebView. Sharing opens ShareChooseActivity,
 * and on the next resume a pending-share flag in ShareDataKeeper triggers a report to the server.
 */
package com.dt.ecnup.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerPlayInfoController;
import com.dt.ecnup.controllers.CustomerSetFavController;
import com.dt.ecnup.controllers.SocialReportShareController;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.CustomerPlayInfoRequest;
import com.dt.ecnup.request.CustomerSetFavRequest;
import com.dt.ecnup.request.SocialReportShareRequest;
import com.dt.ecnup.utils.SP_AppStatus;
import com.dt.ecnup.utils.ShareDataKeeper;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class ScanWebViewActivity extends BaseActivity implements View.OnClickListener{
	
	WebView mWebView ;
	Button btnBack, btnShare, btnFav;
	/**
	 * Source flag from the launching intent, 2 by default, appended to the page URL as isr.
	 */
	int mSource;
    TextView title_TextView,mUrlError;

	public ListEntity mListEntity = null;
	
	CustomerPlayInfoController mCustomerPlayInfoController = null;
	CustomerSetFavController mCustomerSetFavController = null;
	
	private SocialReportShareController mSocialReportShareController = null;
	private ProgressDialog pd=null;
    /**
     * Set after any successful favourite toggle and returned to the caller under the key
     * ifchangeSaved.
     */
    private boolean ifchangeSaved = false;
    LinearLayout mWebViewLinear = null;
	
    @SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
        mWebViewLinear=(LinearLayout)findViewById(R.id.webview_linear);
		Intent intent = this.getIntent();
		/*******source扫描标识********/
		mSource= intent.getIntExtra("source", 2);
		mListEntity = (ListEntity)intent.getSerializableExtra("list_entity");
		
		title_TextView = (TextView)findViewById(R.id.textview_title);
		
		if(title_TextView.getText()!=null)
			Log.i("TAG", title_TextView.getText().toString());
        title_TextView.setText("试题讲解");
		
		btnBack = (Button)findViewById(R.id.button_back);
		btnBack.setOnClickListener(this);
		
		btnShare = (Button)findViewById(R.id.button_right);
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setOnClickListener(this);
		
		btnFav = (Button)findViewById(R.id.button_midright);
		btnFav.setOnClickListener(this);
		setBarBtnStatus();
		//扫码URL验证
		if(matchesCheckCodeUrl(mListEntity.getPlayUrl(), SP_AppStatus.getCheckCodeUrl())){
			//获取播放相关信息
			if (mListEntity.getQrId() <= 0) {
				mCustomerPlayInfoController = new CustomerPlayInfoController();
				mCustomerPlayInfoController.sendPlayInfo(new UpdatePlayInfo(), mListEntity.getPlayUrl(), SP_AppStatus.getSocialId());
			}
			
			//增加device和会员的ID信息
			String strUrl = mListEntity.getPlayUrl() + "&tid=" + SP_AppStatus.getDeviceId();
			String userid = SP_AppStatus.getUserId();
			if (userid != null && !userid.equals("")) {
				strUrl += "&cid=" + userid;
			}
			String socialid = SP_AppStatus.getSocialId();
			if (socialid != null && !socialid.equals("")) {
				strUrl += "&sid=" + socialid;
			}
			strUrl += "&isr=" + mSource;
			mWebView = (WebView)findViewById(R.id.scan_webview);
			WebSettings webSettings = mWebView.getSettings();   
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setPluginsEnabled(true);
	        webSettings.setPluginState(WebSettings.PluginState.ON);
	        mWebView.setWebChromeClient(m_chromeClient);
	        mWebView.loadUrl(strUrl);
	        showMsgToast("正在获取数据,请稍等");
	      
		}else{
			mUrlError=(TextView)findViewById(R.id.txt_url_error);
			mUrlError.setVisibility(View.VISIBLE);
		}
		
	}
	private static boolean matchesCheckCodeUrl(String url, String checkCodeUrl) {
		if (url == null || checkCodeUrl == null || checkCodeUrl.length() == 0) {
			return false;
		}
		int idx = url.indexOf("://");
		if (idx < 0) {
			return false;
		}
		String scheme = url.substring(0, idx);
		if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
			return false;
		}
		String rest = url.substring(idx + 3);
		String prefix = checkCodeUrl;
		int p = prefix.indexOf("://");
		if (p >= 0) {
			prefix = prefix.substring(p + 3);
		}
		if (prefix.length() == 0 || !rest.regionMatches(true, 0, prefix, 0, prefix.length())) {
			return false;
		}
		// An exact match, or a prefix that already includes a path, is enough; otherwise the host
		// must end right at the prefix.
		if (rest.length() == prefix.length() || prefix.indexOf('/') >= 0) {
			return true;
		}
		char next = rest.charAt(prefix.length());
		return next == '/' || next == '?' || next == '#';
	}

	/**
	 * Favourite and share appear only when a user id is set and the entity has a positive QR id;
	 * the favourite background shows whether favId is non-empty.
	 */
	private void setBarBtnStatus() {
		//按钮状态
		if (SP_AppStatus.getUserId().length() > 0 && mListEntity.getQrId() > 0) {
			btnFav.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
			if (mListEntity.getFavId().length() > 0) {
				btnFav.setBackgroundResource(R.drawable.style_btn_collected);
			}
			else {
				btnFav.setBackgroundResource(R.drawable.style_btn_collect);
			}
		}
		else {
			btnFav.setVisibility(View.INVISIBLE);
			btnShare.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reporting, so each pending share is reported once rather than
		// on every resume.
		if (ShareDataKeeper.readNeedReportService(getApplicationContext())) {
			ShareDataKeeper.setNeedReportService(getApplicationContext(),false);
			reportShare();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCustomerPlayInfoController != null) {
			mCustomerPlayInfoController.cancelAllTasks();
		}
		if (mCustomerSetFavController != null) {
			mCustomerSetFavController.cancelAllTasks();
		}
		if (mSocialReportShareController != null) {
			mSocialReportShareController.cancelAllTasks();
		}
	}
	
	 /**
	  * One controller is reused; the authorize id and share URL are those ShareDataKeeper holds
	  * from the share flow.
	  */
	 private void reportShare() {
		 if (mSocialReportShareController == null) {
			 mSocialReportShareController = new SocialReportShareController();
		 }
		 showMsgToast("数据更新中...");
		String curAuthorizeId = ShareDataKeeper.readAuthorizeId(getApplicationContext());
		String shareUrl = ShareDataKeeper.readShareUrl(getApplicationContext());
		mSocialReportShareController.sendReportShare(new UpdateShareView(), 
				SP_AppStatus.getSocialId(),
				curAuthorizeId,
				String.valueOf(mListEntity.getQrId()),
				shareUrl);
	}
	 
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			 // The result is set before finishing so the caller receives ifchangeSaved; the
			 // WebView is removed from its parent before being destroyed.
			 Intent resultIntent = new Intent();
			  Bundle bundle = new Bundle();
			  bundle.putBoolean("ifchangeSaved", ifchangeSaved);
			  resultIntent.putExtras(bundle);
			  setResult(RESULT_OK, resultIntent);
			if (mWebView != null) {
				mWebViewLinear.removeView(mWebView);
				mWebView.removeAllViews();
				mWebView.destroy();     
			}
			ScanWebViewActivity.this.finish();
			
			break;
		case R.id.button_right:
			Intent intent = new Intent(ScanWebViewActivity.this,ShareChooseActivity.class);
			Bundle tempbundle = new Bundle();
			// The shared link carries isr=4 in place of the scan source.
			tempbundle.putString("webview_url", mListEntity.getPlayUrl() + "&isr=4");
			tempbundle.putSerializable("list_entity", mListEntity);
			intent.putExtras(tempbundle);
			startActivity(intent);
			break;
		case R.id.button_midright:
			if (mListEntity.getQrId() > 0) {
				if (mCustomerSetFavController == null) {
					mCustomerSetFavController = new CustomerSetFavController();
				}
				startPd("操作提示", "数据提交中,请稍候");
				// Sends the current favId; UpdateSetFav treats a non-empty favId as an unfavourite
				// and clears it, otherwise it stores the returned id.
				mCustomerSetFavController.sendSetFav(new UpdateSetFav(), mListEntity.getFavId(),
						SP_AppStatus.getSocialId(), String.valueOf(mListEntity.getQrId()));
			}
			else {
				showMsgToast("正在加载数据,请稍后再试");
			}
			break;
		}
		
	}

	 /**
	  * Its onShowCustomView does nothing, so any request from the page to show a custom view is
	  * not displayed.
	  */
	 private WebChromeClient m_chromeClient = new WebChromeClient()  
	 {  
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				
			}
	 };  
	
	class UpdatePlayInfo extends BaseController.CommonUpdateViewAsyncCallback<CustomerPlayInfoRequest> {
		@Override
		public void onPostExecute(CustomerPlayInfoRequest result) {
			// The whole entity is replaced, so later favourite and share actions use the server's
			// QR id and favId.
			mListEntity = result.mListEntity;
			setBarBtnStatus();
		}

		@Override
		public void onException(IException ie) {
			showErrorToast(ie);
		}
	}
	
	class UpdateSetFav extends BaseController.CommonUpdateViewAsyncCallback<CustomerSetFavRequest> {
		@Override
		public void onPostExecute(CustomerSetFavRequest result) {
			dismissPd();
			// Toggles on the favId held before the request: non-empty means the item was
			// favourited and is now cleared.
			String favid = mListEntity.getFavId();
			if (favid != null && !favid.equals("")) {
				mListEntity.setFavId("");
				showMsgToast("取消收藏成功");
			}
			else {
				mListEntity.setFavId(result.mFavId);
				showMsgToast("收藏成功");
			}
			
			setBarBtnStatus();
			ifchangeSaved = true;
		}

		@Override
		public void onException(IException ie) {
			dismissPd();
			showErrorToast(ie);
		}
	}
	
	 class UpdateShareView extends BaseController.CommonUpdateViewAsyncCallback<SocialReportShareRequest> {
		 @Override
		 public void onPostExecute(SocialReportShareRequest result) {
			// The success toast names the platform saved by the share flow.
			String AuthorizeName = ShareDataKeeper.readAuthorizeName(getApplicationContext());
			showMsgToast(AuthorizeName+"分享成功");
		 }

		@Override
		public void onException(IException ie) {
		}
	 }

    /**
     * Only called right after mCustomerSetFavController is created or reused, so the cancel
     * listener always has a controller to call.
     */
    private void startPd(String title, String message) {
    	pd = ProgressDialog.show(ScanWebViewActivity.this, title, message);
		pd.setCancelable(true);
		pd.setIndeterminate(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mCustomerSetFavController.cancelSetFav();
			}		
		});
    }
    
    private void dismissPd() {
    	if (pd != null) {
	    	pd.dismiss();
	        pd=null;
    	}
    }

	@Override
	public void onBackPressed() {
		System.out.println("---------------onBackPressed---------------");

		 Intent resultIntent = new Intent();
		 Bundle bundle = new Bundle();
		 bundle.putBoolean("ifchangeSaved", ifchangeSaved);
		 resultIntent.putExtras(bundle);
		 setResult(RESULT_OK, resultIntent);
		if (mWebView != null) {
			mWebViewLinear.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();     
		}	
		super.onBackPressed();
	}	
	
}
