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
import com.dt.ecnup.tecent.TecentHelper;
import com.dt.ecnup.utils.ShareDataKeeper;
import com.tencent.tauth.UiError;

import net.pridera.framework.imgload.ImageCache;
import net.pridera.framework.imgload.ImageFetcher;
import net.pridera.framework.util.Loger;

import org.json.JSONObject;

/**
 * Editing screen for a Tencent Weibo share; it uses the same layout as the Sina Weibo screen. The
 * user's text and the share URL go out as a text weibo, and every reply closes the screen.
 */
public class QQWeiboShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Type handed to TecentHelper's sharing constructor.
	 */
	private static final int TECENT_TYPE_WEIBO = 1;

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

	private TecentHelper mTecentHelper = null;

	private ImageFetcher imageSubjectFetcher = null;
	private ImageFetcher imgKnowledgeFetcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdshare);

		((TextView) findViewById(R.id.comm_txt_title)).setText("分享");

		Intent intent = getIntent();
		mShareUrl = intent.getStringExtra("share_url");
		mShareContent = intent.getStringExtra("share_content");
		// Required, as for the Sina screen: the labels and icons below read it.
		mListEntity = (ListEntity) intent.getSerializableExtra("list_entity");

		mBtn_Cancel = (Button) findViewById(R.id.btn_cancel);
		mBtn_Cancel.setOnClickListener(this);
		mBtn_Send = (Button) findViewById(R.id.btn_send);
		mBtn_Send.setOnClickListener(this);
		button_Back = (Button) findViewById(R.id.comm_btn_left);
		button_Back.setOnClickListener(this);

		mEditText_Share = (EditText) findViewById(R.id.info_share);
		mEditText_Share.setText(mShareContent);

		ImgView_Subject = (ImageView) findViewById(R.id.icon_bgcolor);
		ImgView_Knowledge = (ImageView) findViewById(R.id.icon_thumnil);

		countNumberText = (TextView) findViewById(R.id.text_grade_count);
		countNumberText.setText("" + mListEntity.getGradeNumber());
		windowTitle = (TextView) findViewById(R.id.txt_windowtitle);
		windowTitle.setText(mListEntity.getTitle());
		contentText = (TextView) findViewById(R.id.txt_content);
		contentText.setText(mListEntity.getBookName() + " | " + mListEntity.getGrade()
				+ mListEntity.getSubject());

		mTecentHelper = new TecentHelper(this, TECENT_TYPE_WEIBO);

		imageSubjectFetcher = initFetcher("pic_subject", R.drawable.icon_bg_knowledge);
		imgKnowledgeFetcher = initFetcher("pic_knowledge", R.drawable.icon_knowledge);
		imageSubjectFetcher.loadImage(mListEntity.getSubjectIconUrl(), ImgView_Subject);
		imgKnowledgeFetcher.loadImage(mListEntity.getKnowledgeIconUrl(), ImgView_Knowledge);
	}

	private ImageFetcher initFetcher(String cacheName, int loadingResId) {
		int wimagesize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, cacheName);
		cacheParams.setMemCacheSizePercent(this, 0.25f); // 内存缓存
		ImageFetcher fetcher = new ImageFetcher(this, wimagesize);
		fetcher.addImageCache(cacheParams);
		fetcher.setLoadingImage(loadingResId);// 配置默认图片
		fetcher.setImageFadeIn(false);
		return fetcher;
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageSubjectFetcher.setExitTasksEarly(false);
		imgKnowledgeFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageSubjectFetcher.setExitTasksEarly(true);
		imageSubjectFetcher.flushCache();
		imgKnowledgeFetcher.setExitTasksEarly(true);
		imgKnowledgeFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageSubjectFetcher.closeCache();
		imgKnowledgeFetcher.closeCache();
	}

	/**
	 * Tencent Weibo posts with the QQ session, so a user without one signs in to QQ first. The
	 * helpers are then made again, which reloads the shared QQAuth with the new session.
	 */
	private void loginAndSend() {
		new TecentHelper(this).startLoginLogPage(new TecentHelper.BaseUiListener(this) {

			@Override
			public void doComplete(JSONObject response) {
				new TecentHelper(QQWeiboShareActivity.this);
				mTecentHelper = new TecentHelper(QQWeiboShareActivity.this, TECENT_TYPE_WEIBO);
				sendTextWeibo();
			}

			@Override
			public void doError(UiError uiError) {
				showMsgToast("QQ登录失败");
			}

			@Override
			public void doCancel() {
				showMsgToast("您已取消QQ登录");
			}
		});
	}

	/**
	 * 发送文本微博：编辑后的内容加上分享链接
	 */
	private void sendTextWeibo() {
		mBtn_Send.setEnabled(false);
		String text = mEditText_Share.getText().toString().trim() + mShareUrl;
		mTecentHelper.doSendTextWeibo(text, new TecentHelper.TQQApiListener() {

			@Override
			public void doComplete(JSONObject response) {
				// The open API answers ret 0 on success.
				int ret = response == null ? 0 : response.optInt("ret", 0);
				if (ret == 0) {
					ShareDataKeeper.setNeedReportService(getApplicationContext(), true);
				} else {
					Loger.w("Tencent weibo share failed: " + response);
					showMsgToast("腾讯微博分享失败" + response.optString("msg"));
				}
				finish();
			}

			@Override
			public void doError(UiError uiError) {
				showMsgToast("腾讯微博分享失败" + (uiError == null ? "" : uiError.errorMessage));
				finish();
			}

			@Override
			public void doCancel() {
				showMsgToast("您已取消腾讯微博分享");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			if (mEditText_Share.getText() == null
					|| mEditText_Share.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您要分享的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TecentHelper.ready(this)) {
				sendTextWeibo();
			} else {
				loginAndSend();
			}
			break;
		case R.id.btn_cancel:
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
