/*
 * Lists share targets for a video explanation and sends the tapped row to WeChat (timeline or
 * chat), Sina Weibo, Tencent Weibo or QZone. onCreate reads the page URL and ListEntity from the
 * launching intent, builds the share text from the entity, fills the row labels and creates the
 * WeChat, Weibo and QZone helpers. onItemClick first stores the URL and platform id and name
 * through ShareDataKeeper, then calls the sender for that platform. The WeChat rows and Tencent
 * Weibo finish at once, while Weibo and QZone stay open until their callbacks finish the activity.
 * A successful Weibo or QZone result sets the report flag in ShareDataKeeper.
 */
package com.dt.ecnup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.tecent.TecentHelper;
import com.dt.ecnup.utils.ShareDataKeeper;
import com.sina.weibo.sdk.api.ImageObject;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareChooseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Edge length in pixels of the square WeChat thumbnail; the 100px icon is scaled to 150x150.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * These values equal list positions: position 0 is the header row added first in onCreate, so
	 * 1 to 5 must follow the order in which the labels are added to mShareStringList.
	 */
	private static final int SHARE_TYPE_PENGYOUQUAN = 1;
	private static final int SHARE_TPYE_WEIXIN = 2;
	private static final int SHARE_TYPE_SINAWEIBO = 3;
	private static final int SHARE_TYPE_TENCENTWEIBO = 4;
	private static final int SHARE_TYPE_QZONE = 5;
		
	/**
	 * Holds the position of the last tapped row, read only by the switch in onItemClick.
	 */
	private int Share_Type;
	
	
	private String mShareUrl;
	private String mShareContent;
	
	Button button_Back;
	private ListView mListView = null;
	private MyListViewAdapter myAdapter;
	/**
	 * Row labels read by MyListViewAdapter; index 0 is the styled header and the rest line up with
	 * the SHARE_TYPE constants.
	 */
	public ArrayList<String> mShareStringList = new ArrayList<String>();

//   微信分享
	private IWXAPI mApiWechat;
//	QQ空间分享
	private TecentHelper mTecentQzoneHelper;
//  新浪微博分享
	private ListEntity mListEntity = null;
	private IWeiboShareAPI mWeiboShareAPI = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharechoose);

		Intent intent = getIntent();
		mShareUrl = intent.getStringExtra("webview_url");
		mListEntity = (ListEntity) intent.getSerializableExtra("list_entity");
		
		// For grade "G", subject "S" and book "B" this gives "GS《B》," followed by the fixed
		// slogan; it is reused as the WeChat title or description, the Weibo text and the QZone
		// and Tencent Weibo content.
		mShareContent = mListEntity.getGrade() +""+mListEntity.getSubject() + "《"
				+ mListEntity.getBookName() + "》," + "名师视频讲解,让你听的更明白。";
		
		TextView textView = (TextView) findViewById(R.id.comm_txt_title);
		textView.setText("分享");
		button_Back = (Button)findViewById(R.id.comm_btn_left);
		button_Back.setOnClickListener(this);
		
		mShareStringList.clear();
		mShareStringList.add("分享到");
		mShareStringList.add("微信朋友圈");
		mShareStringList.add("微信好友");
		mShareStringList.add("新浪微博");
		mShareStringList.add("腾讯微博");
		mShareStringList.add("QQ空间");

        mListView = (ListView)findViewById(R.id.list_sharechoose);
        myAdapter = new MyListViewAdapter(this);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(this);
        // Scrolls to the first item after any list header, and the adapter is then told to read
        // the already-filled labels.
        mListView.setSelectionAfterHeaderView();
        myAdapter.notifyDataSetChanged();
       
//		微信分享
        mApiWechat = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The app id must be registered with the WeChat client before sendReq can reach it.
        mApiWechat.registerApp("YOUR_WECHAT_APP_ID");
         
//	QQ空间分享
        mTecentQzoneHelper = new TecentHelper(this);
		
//新浪微博分享
		mWeiboShareAPI=WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");	
		mWeiboShareAPI.registerApp();
		// The listener is only set when the Weibo client is missing; its onCancel shows a toast
		// when the user declines the download.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() { 
                @Override
                public void onCancel() { 
                    Toast.makeText(ShareChooseActivity.this, 
                            "取消下载微博客户端", 
                            Toast.LENGTH_SHORT).show(); 
                } 
            }); 
        } 
			
		// On recreation, any Weibo result carried by the launching intent is passed to onResponse.
		if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The raw list position is the share type, so the header row (0) falls to default and does
		// nothing.
		Share_Type = position;   //根据点中的Item来选择分享类型
		Bundle bundle;
		bundle = new Bundle();
		
		switch (Share_Type) {
		case SHARE_TYPE_PENGYOUQUAN: //朋友圈
			// Each branch stores the URL and the platform id and name before sharing so that code
			// elsewhere can read what was shared and where.
			ShareDataKeeper.setShareUrl(getApplicationContext(), mShareUrl);
			ShareDataKeeper.setAuthorizeId(getApplicationContext(), "weixin");
			ShareDataKeeper.setAuthorizeName(getApplicationContext(),"微信");
			// Finishes right after sendReq; no WeChat result is handled in this class.
			SharetoWechat(true);	
			finish();
			break;
		case SHARE_TPYE_WEIXIN: //微信好友
			ShareDataKeeper.setShareUrl(getApplicationContext(), mShareUrl);
			ShareDataKeeper.setAuthorizeId(getApplicationContext(), "weixin");
			ShareDataKeeper.setAuthorizeName(getApplicationContext(),"微信");
			SharetoWechat(false);	
			finish();
			break;
			
		case SHARE_TYPE_SINAWEIBO:  //新浪微博
			ShareDataKeeper.setShareUrl(getApplicationContext(), mShareUrl);
			ShareDataKeeper.setAuthorizeId(getApplicationContext(), "sinaweibo");
			ShareDataKeeper.setAuthorizeName(getApplicationContext(),"新浪微博");
			// No finish here: onResponse finishes once the Weibo client reports back, and the
			// catch path in SharetoSinaWeibo leaves the screen open.
			SharetoSinaWeibo();	
			break;
		case SHARE_TYPE_TENCENTWEIBO:  //腾讯微博
			ShareDataKeeper.setShareUrl(getApplicationContext(), mShareUrl);
			ShareDataKeeper.setAuthorizeId(getApplicationContext(), "tencentweibo");
			ShareDataKeeper.setAuthorizeName(getApplicationContext(),"腾讯微博");
			
			// Tencent Weibo is handed to QQWeiboShareActivity with the URL, the built content and
			// the entity under the keys it reads.
			Intent intent = new Intent(this, QQWeiboShareActivity.class);
			bundle.putString("share_url", mShareUrl);
			bundle.putString("share_content", mShareContent);			
			bundle.putSerializable("list_entity", mListEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case SHARE_TYPE_QZONE:  //QQ空间
			ShareDataKeeper.setShareUrl(getApplicationContext(), mShareUrl);
			ShareDataKeeper.setAuthorizeId(getApplicationContext(), "qzone");
			ShareDataKeeper.setAuthorizeName(getApplicationContext(),"QQ空间");
			// Stays open; each QZone listener callback finishes the activity.
			SharetoQZone();			
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		 if(v.getId() == R.id.comm_btn_left) {

			finish();		
		}
	 }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client returns its result as a new intent, which the SDK parses and delivers
		// to onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	// / 方法名：buildTransaction  
    // / 描述  ：构建一个唯一的请求标识  
    // / 输入参数：type,微信分享请求类型（文字、图片、链接等）  
    // / 输出参数：transaction,唯一标识（分享类型 ＋ 时间）  
    // / 主要逻辑：1.如果type为null，则transaction为当前时间  
    // /                                2.如果不为空，则transaction为type和当前时间的拼接  
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
//	isfriends为true时分享到朋友圈，否则分享给微信好友
	private void SharetoWechat(boolean isfriends){
		// When WeChat is missing only a toast is shown, and the caller still finishes the
		// activity.
		if (!mApiWechat.isWXAppInstalled()) {
			showMsgToast("您还没有安装微信");
		}else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = mShareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);			
			// The timeline shows the title only, so the content goes into the title; a chat share
			// gets a fixed title with the content as description.
			if (isfriends) {
				msg.title = mShareContent;
				msg.description = "";
			}else {
				msg.title = "微视频2.0试题讲解分享";
				msg.description = mShareContent;
			}		
		
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_100);
			// Scaled to a fixed 150x150 whatever the aspect of the source, then turned into bytes
			// for thumbData.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// true sends to the timeline (朋友圈) and false to a single chat session.
			req.scene = isfriends ? SendMessageToWX.Req.WXSceneTimeline 
					: SendMessageToWX.Req.WXSceneSession;
			mApiWechat.sendReq(req);
		}			
	}
//	新浪微博分享
	private void SharetoSinaWeibo(){
	try {
			// 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
		if(mWeiboShareAPI.checkEnvironment(true)) {
			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				// A client API level of 10351 or more gets the multi-message with text and image;
				// a lower level gets the single text-only message.
				if (supportApi >= 10351) {
					sendMessagetoWeibo();
				} else {
					sendSingleMessagetoWeibo();
				}
			} else {
				showMsgToast("请安装最新版本的新浪微博");
			}
		}	
		} catch (WeiboShareException e) {
			e.printStackTrace();
			showMsgToast(e.getMessage());
		}	
	}
	
	  private TextObject getTextObj() { 
	        TextObject textObject = new TextObject(); 
	        // The URL is appended straight after the content with no separator.
	        textObject.text = mShareContent + mShareUrl; 
	        return textObject; 
	    } 
	    private ImageObject getImageObj() {  	    	
	        ImageObject imageObject = new ImageObject(); 
	        // Uses the full share_icon resource, unscaled, unlike the WeChat thumbnail.
	        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
	        imageObject.setImageObject(thumb);
	        return imageObject; 
	    }
	    
	    private void sendMessagetoWeibo() {  	       	     
	        // 初始化微博的分享消息  
	        WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); 
	        weiboMessage.textObject = getTextObj(); 
	        weiboMessage.imageObject = getImageObj(); 

	        // 初始化发送WeiboMultiMessage的请求
	        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest(); 
	        // Current milliseconds as the request id; the result comes back through onNewIntent to
	        // onResponse.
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
	    	// The single-message form carries only the text object, so no image is sent on older
	    	// clients.
	    	weiboMessage.mediaObject = getTextObj(); 
	        
	        // 初始化发送WeiboMessage的请求
	        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest(); 
	        request.transaction = String.valueOf(System.currentTimeMillis()); 
	        request.message = weiboMessage; 
	        
	        //调用sdk发送WeiboMessage 
	        mWeiboShareAPI.sendRequest(request); 
	    } 
	   
	    // 处理微博反馈给第三方的请求结果
		@Override
		public void onResponse(BaseResponse baseResp) {
			// Codes 0, 1 and 2 are success, cancel and failure; only success sets the report flag,
			// and every code, known or not, finishes the activity.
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
    
	private void SharetoQZone(){
		
		// Uses a fixed title with the built content and URL; each of the three callbacks ends by
		// finishing the activity.
		mTecentQzoneHelper.doSharetoQZone("微视频2.0试题讲解分享", mShareContent,mShareUrl,new TecentHelper.QZoneApiListener() {
			
			@Override
			public void doComplete(JSONObject values) {
				ShareDataKeeper.setNeedReportService(getApplicationContext(),true);
				finish();
			}
			
			@Override
			public void doError(UiError e) {
				showMsgToast("QQ空间分享失败");
				finish();
			}
			
			@Override
			public void doCancel() {
				showMsgToast("您已取消QQ空间分享");
				finish();
			}
		});
	}

	/**
	 * Reads the outer activity's mShareStringList directly, so changes to that list show only
	 * after notifyDataSetChanged.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public MyListViewAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mShareStringList.size();
		}

		@Override
		public Object getItem(int location) {
			return mShareStringList.get(location);
		}

		@Override
		public long getItemId(int location) {
			// The id is the position, matching how onItemClick treats the position as the share
			// type.
			return location;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the Holder stored in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.sharechoose_item, null);
				holder.bgView = convertView.findViewById(R.id.layout_shareitem);
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_sharechoose);			
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Both branches set background and colour because a recycled header view could
			// otherwise keep the blue style on a normal row, or the reverse.
			if (position == 0) {
				holder.bgView.setBackgroundResource(R.drawable.bar_share_blue);
				holder.txtTitle.setTextColor(getResources().getColor(R.color.font_white));
			}else {
				holder.bgView.setBackgroundResource(R.drawable.bar_share_gray);
				holder.txtTitle.setTextColor(getResources().getColor(R.color.font_gray));
			}
			
			holder.txtTitle.setText(mShareStringList.get(position));
			
			return convertView;
		}

		class Holder {
			View bgView;
			TextView txtTitle;			
		}

	}
}
