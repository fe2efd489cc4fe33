package com.dt.ecnup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dt.ecnup.tecent.TecentHelper;
import com.dt.ecnup.utils.ShareDataKeeper;
import com.tencent.tauth.UiError;

import net.pridera.framework.util.Loger;

import org.json.JSONObject;

/**
 * Editing screen for a Tencent Weibo share: the Sina Weibo screen with its send replaced. The
 * user's text and the share URL go out as a text weibo, and every reply closes the screen.
 */
public class QQWeiboShareActivity extends SinaShareActivity {
	/**
	 * Type handed to TecentHelper's sharing constructor.
	 */
	private static final int TECENT_TYPE_WEIBO = 1;

	private String mShareUrl = "";

	private TecentHelper mTecentHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareUrl = getIntent().getStringExtra("share_url");
		mTecentHelper = new TecentHelper(this, TECENT_TYPE_WEIBO);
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
		if (v.getId() != R.id.btn_send) {
			super.onClick(v);
		} else if (mEditText_Share.getText() == null
				|| mEditText_Share.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您要分享的内容", Toast.LENGTH_SHORT).show();
		} else if (TecentHelper.ready(this)) {
			sendTextWeibo();
		} else {
			loginAndSend();
		}
	}
}
