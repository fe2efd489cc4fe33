/*
 * Shows a launch screen for two seconds, preparing stored app status first, then opens either the
 * guide or the main screen. onCreate fills empty version settings, clears the downloading flag,
 * starts the device info upload and posts a delayed message; mtHandler turns that message into
 * showNextActivity.
 */
package com.dt.ecnup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.dt.ecnup.utils.DeviceLogonHandler;
import com.dt.ecnup.utils.SP_AppStatus;

public class LaunchActivity extends BaseActivity {

	/**
	 * Message code the handler treats as the end of the launch delay.
	 */
	private static final int MSG_LAUNCH_FINISHED = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_launch);
		
		// An empty stored version is replaced by "0" so later reads get a value; a non-empty one
		// is kept.
		if(SP_AppStatus.getConfigGradesVer().equals(""))
		{
			SP_AppStatus.setConfigGradesVer("0");
		}
		
		if (SP_AppStatus.getConfigKnowledgesVer().equals("")) {
			SP_AppStatus.setConfigKnowledgesVer("0");
		}
		
		// The downloading flag is cleared at each launch.
		SP_AppStatus.setDownloading(false);
		
		DeviceLogonHandler devicelogonHandler = new DeviceLogonHandler();
		devicelogonHandler.UploadDeviceInfo();
		
		// After 2000 ms the handler calls showNextActivity.
		mtHandler.sendEmptyMessageDelayed(MSG_LAUNCH_FINISHED, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recreated screen sends its own message, so this one must not start the next screen too.
		mtHandler.removeMessages(MSG_LAUNCH_FINISHED);
	}

	@SuppressLint("HandlerLeak")
	private Handler mtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LAUNCH_FINISHED:
				showNextActivity();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the launch screen cannot be left before it finishes itself.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	public void showNextActivity() {

		Intent intent = new Intent();
		// Users not yet guided go to GuideActivity with from_launch set to true; others go
		// straight to MainActivity.
		if (!SP_AppStatus.isGuided()) {

			intent.setClass(this, GuideActivity.class);
			intent.putExtra("from_launch", true);

		} else {
			intent.setClass(this, MainActivity.class);

		}
		startActivity(intent);
		// Finishing removes the launch screen, so back from the next screen does not return here.
		finish();
	}
}
