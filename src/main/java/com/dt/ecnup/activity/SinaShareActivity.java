/*
 * Lets the user edit a share text and send it with the URL to Sina Weibo, next to a preview card
 * built from the ListEntity. onCreate reads the URL, content and entity from the intent extras,
 * fills the editor and card, registers the Weibo API and starts two image fetchers, each with its
 * own cache. The send button checks for text, the client and its API level, then sends the edited
 * text plus the URL. The result comes back through onNewIntent to onResponse, which sets the
 * report flag on success and always finishes. onResume, onPause and onDestroy turn image loading
 * back on, flush or close the two caches.
 */
package com.dt.ecnup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.utils.ShareDataKeeper;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;

import net.pridera.framework.imgload.ImageCache;
import net.pridera.framework.imgload.ImageFetcher;

public class SinaShareActivity extends BaseActivity implements IWeiboHandler.Response, View.OnClickListener{
	Button button_Back;	
	Button mBtn_Send, mBtn_Cancel;
	ImageView ImgView_Subject, ImgView_Knowledge;
	EditText mEditText_Share;
	
	TextView countNumberText;
	TextView windowTitle;
	TextView contentText;
	
	private String mShareUrl = "";
	private String mShareContent = "";
	private ListEntity mListEntity = null;
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	private ImageFetcher imageSubjectFetcher = null;
	private ImageFetcher imgKnowledgeFetcher = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdshare);
		
		TextView textView = (TextView) findViewById(R.id.comm_txt_title);
		textView.setText("分享");

		Intent intent = getIntent();
		mShareUrl = intent.getStringExtra("share_url");
		mShareContent = intent.getStringExtra("share_content");
		mListEntity = (ListEntity) intent.getSerializableExtra("list_entity");
		
		mBtn_Cancel = (Button)findViewById(R.id.btn_cancel);
		mBtn_Cancel.setOnClickListener(this);
		mBtn_Send = (Button)findViewById(R.id.btn_send);
		mBtn_Send.setOnClickListener(this);
			
		mEditText_Share = (EditText) findViewById(R.id.info_share);
		// The editor starts with the passed content; the send path reads the editor, so user edits
		// replace this text.
		mEditText_Share.setText(mShareContent);
		
		ImgView_Subject = (ImageView)findViewById(R.id.icon_bgcolor);
		ImgView_Knowledge = (ImageView)findViewById(R.id.icon_thumnil);
		
		button_Back = (Button)findViewById(R.id.comm_btn_left);
		button_Back.setOnClickListener(this);

		countNumberText = (TextView)findViewById(R.id.text_grade_count);
		// Concatenating with "" passes a String; an int given to setText would be read as a
		// resource id.
		countNumberText.setText(""+mListEntity.getGradeNumber());
		windowTitle = (TextView)findViewById(R.id.txt_windowtitle);
		windowTitle.setText(mListEntity.getTitle());
		contentText = (TextView)findViewById(R.id.txt_content);
		// For book "B", grade "G" and subject "S" this shows "B | GS".
		String contentString = mListEntity.getBookName() + " | " + mListEntity.getGrade() + mListEntity.getSubject();
		contentText.setText(contentString);

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。 
		// NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册 
		mWeiboShareAPI.registerApp();	
		// The download-cancel toast listener is only set when the Weibo client is not installed.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() { 
                @Override
                public void onCancel() { 
                    Toast.makeText(SinaShareActivity.this, 
                            "取消下载微博客户端", 
                            Toast.LENGTH_SHORT).show(); 
                } 
            }); 
        }
		
		// 当 Activity 被重建时，恢复之前的状态
		if (savedInstanceState != null) {
			// 从Intent 中解析微博请求的数据（与第三方应用程序通信的时候使用）
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		
		// 初始化缩略图缓冲
		initImageSubjectFetcher();
		// Both fetchers must exist before loadImage below and before onResume, onPause and
		// onDestroy use them.
		initImgKnowledgeFetcher();
		// 加载图片
		imageSubjectFetcher.loadImage(mListEntity.getSubjectIconUrl(), ImgView_Subject);
		// Loads run asynchronously, and each view shows its fetcher's loading image until its icon
		// arrives.
		imgKnowledgeFetcher.loadImage(mListEntity.getKnowledgeIconUrl(), ImgView_Knowledge);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Turns loading back on after onPause set early exit.
	    imageSubjectFetcher.setExitTasksEarly(false);
	    imgKnowledgeFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    imageSubjectFetcher.setExitTasksEarly(true);//设置退出时，取消图片加载任务
	    // Each cache is flushed on pause so loaded icons are written out before the screen may be
	    // killed.
	    imageSubjectFetcher.flushCache();
	    imgKnowledgeFetcher.setExitTasksEarly(true);
	    imgKnowledgeFetcher.flushCache();
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Caches are closed only here, after the last flush done in onPause.
	    imageSubjectFetcher.closeCache();
	    imgKnowledgeFetcher.closeCache();
	}
	
	// 学科图标加载器
	private void initImageSubjectFetcher() {
		// Set the dimensions of the placeholder Bitmap imageView
		int wimagesize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		/**
		 * A {@link net.pridera.framework.imgload.ImageCache.ImageCacheParams} holds
		 * all of the parameters for the image cache
		 */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "pic_subject");
		// Each fetcher asks for 0.25 of app memory for its own in-memory cache, under the cache
		// name "pic_subject" for this one.
		cacheParams.setMemCacheSizePercent(this, 0.25f); // 内存缓存
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		imageSubjectFetcher = new ImageFetcher(this, wimagesize);
		imageSubjectFetcher.addImageCache(cacheParams);
		imageSubjectFetcher.setLoadingImage(R.drawable.icon_bg_knowledge);// 配置默认图片
		imageSubjectFetcher.setImageFadeIn(false);//关闭图片加载后的渐显效果
	}
	// 知识点图标加载器
	private void initImgKnowledgeFetcher() {
		// Set the dimensions of the placeholder Bitmap imageView
		int wimagesize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		/**
		 * A {@link net.pridera.framework.imgload.ImageCache.ImageCacheParams} holds
		 * all of the parameters for the image cache
		 */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "pic_knowledge");
		// Same settings as the subject fetcher but under "pic_knowledge", so the two sets of icons
		// are kept in separate caches.
		cacheParams.setMemCacheSizePercent(this, 0.25f); // 内存缓存
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		imgKnowledgeFetcher = new ImageFetcher(this, wimagesize);
		imgKnowledgeFetcher.addImageCache(cacheParams);
		imgKnowledgeFetcher.setLoadingImage(R.drawable.icon_knowledge);// 配置默认图片
		imgKnowledgeFetcher.setImageFadeIn(false);//关闭图片加载后的渐显效果
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，获取分享内容的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
        // Same mapping as the choose screen: 0 sets the report flag, 1 and 2 show a toast, and any
        // code finishes.
        switch (baseResp.errCode) {
        case 0: // 成功
               ShareDataKeeper.setNeedReportService(getApplicationContext(),true);
               break;
        case 1: // 取消
               showMsgToast("您已取消新浪微博分享");
               break;
        case 2: // 失败
               showMsgToast("新浪微博分享失败"+baseResp.errMsg);
               break;
        default:
               break;
        }
		finish();		
    }
	
	   private TextObject getTextObj() { 
	        TextObject textObject = new TextObject(); 
	        // The editor text is trimmed before the URL is appended, so " abc " with URL u becomes
	        // "abcu".
	        textObject.text = mEditText_Share.getText().toString().trim() + mShareUrl; 
	        return textObject; 
	    } 


	    private void sendMessagetoWeibo() {  	       	     
	        // 初始化微博的分享消息  
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); 
	        // Only text is set here; no image object is attached on this screen.
	        weiboMessage.textObject = getTextObj(); 

	        // 初始化发送WeiboMultiMessage的请求
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest(); 
	        request.transaction = String.valueOf(System.currentTimeMillis()); 
	        request.multiMessage = weiboMessage; 

	        //调用sdk发送multi 
	        mWeiboShareAPI.sendRequest(request); 
	    } 
	    
	    /** 
	     * 发送单条文本微博消息到微博 
	     */ 

	    private void sendSingleMessagetoWeibo() { 
	        // 初始化要分享到微博的消息 
	    	WeiboMessage weiboMessage = new WeiboMessage(); 
	    	weiboMessage.mediaObject = getTextObj(); 
	        
	        // 初始化发送WeiboMessage的请求
	        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest(); 
	        request.transaction = String.valueOf(System.currentTimeMillis()); 
	        request.message = weiboMessage; 
	        
	        //调用sdk发送WeiboMessage 
	        mWeiboShareAPI.sendRequest(request); 
	    } 

	    
	    @Override
		public void onClick(View v) {
	    	switch (v.getId()) {
			case R.id.btn_send:
				try {
					// Checks the untrimmed text, so a blank editor stops here with a toast and
					// nothing is sent.
					if (mEditText_Share.getText() == null
							|| mEditText_Share.getText().toString().equals("")) {
						Toast.makeText(this, "请输入您要分享的内容", Toast.LENGTH_SHORT).show();

						return;
					}
					// 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
					if (mWeiboShareAPI.checkEnvironment(true)) {
						// 如果支持，获取当前所支持的微博SDK版本号。早期版本的微博是不支持SDK的，所以该接口会返回0。
						if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
							int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
							// A client API level of 10351 or more gets the multi-message form, a
							// lower level the single-message form; both carry the same text.
							if (supportApi >= 10351) {
								sendMessagetoWeibo();
							} else {
								sendSingleMessagetoWeibo();
							}
						} else {
							Toast.makeText(this, "请安装最新版本的新浪微博", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (WeiboShareException e) {
					// A failed environment check shows the exception message in a long toast and
					// leaves the screen open.
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.comm_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
}
