/*
 * Settings screen with rows for password change, feedback, update check and about, plus logout. A
 * SharedPreferences listener registered in onCreate and removed in onDestroy forwards each changed
 * key through a Handler to onSPChanged, which updates the new-version icon. UpgradeHandler is
 * created and initialised in onCreate, used by the update row, and recycled in onDestroy. Logout
 * clears stored status, the social token stores and the local cache, then returns to MainActivity.
 */
package com.dt.ecnup.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dt.ecnup.sinaweibo.AccessTokenKeeper;
import com.dt.ecnup.local.DBManager;
import com.dt.ecnup.tecent.TecentAccessTokenKeeper;
import com.dt.ecnup.tecent.TencentWechatKeeper;
import com.dt.ecnup.tecent.TencentWeiboTokenKepper;
import com.dt.ecnup.utils.SP_AppStatus;
import com.dt.ecnup.utils.UpgradeHandler;

import net.pridera.framework.util.Loger;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack = null;
	private Button mBtnLogout = null;

	private View mViewBtnChangePwd = null;
	private View mViewBtnSuggestion = null;
	private View mViewBtnUpdate = null;
	private View mViewBtnAbout = null;
	private ImageView mIconNew = null;

	private UpgradeHandler mUpgradeHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		TextView txtTitle = (TextView) findViewById(R.id.comm_txt_title);
		txtTitle.setText("系统设置");

		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);

		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mBtnLogout.setOnClickListener(this);

		if (SP_AppStatus.getSocialId() == null && SP_AppStatus.getSocialId() == "") {
			TextView txtChangePwd = (TextView) findViewById(R.id.set_txt_changepwd);
			txtChangePwd.setTextColor(Color.rgb(230, 230, 230));
		} else {
			mViewBtnChangePwd = findViewById(R.id.layout_changepwd);
			mViewBtnChangePwd.setOnClickListener(this);
		}

		mViewBtnSuggestion = findViewById(R.id.layout_feedback);
		mViewBtnSuggestion.setOnClickListener(this);

		mViewBtnUpdate = findViewById(R.id.layout_update);
		mViewBtnUpdate.setOnClickListener(this);

		mViewBtnAbout = findViewById(R.id.layout_about);
		mViewBtnAbout.setOnClickListener(this);

		mIconNew = (ImageView) findViewById(R.id.img_update);
		// Sets the icon's initial state from needRefresh. Later changes arrive through spListener
		// and onSPChanged.
		if (SP_AppStatus.needRefresh()) {
			mIconNew.setVisibility(View.VISIBLE);
		} else {
			mIconNew.setVisibility(View.INVISIBLE);
		}

		SP_AppStatus.registSPChangedListener(spListener);

		mUpgradeHandler = new UpgradeHandler(this, true);
		mUpgradeHandler.init();
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_changepwd:
			intent = new Intent(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_feedback:
			intent = new Intent(this, SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_update:
			// Uses the UpgradeHandler initialised in onCreate. It becomes null only after
			// onDestroy.
			mUpgradeHandler.checkUpdate();
			break;
		case R.id.layout_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			new AlertDialog.Builder(this).setTitle("是否立即注销账户?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears stored status, every token keeper and the database cache
							// before leaving. FLAG_ACTIVITY_CLEAR_TOP brings back an existing
							// MainActivity and removes the activities above it.
							SP_AppStatus.clearForLogout();
							TecentAccessTokenKeeper.clear(mContext);
							TencentWeiboTokenKepper.clear(mContext);
							TencentWechatKeeper.clear(mContext);
							AccessTokenKeeper.clear(mContext);
							new DBManager().clearCache();
							SettingActivity.this.finish();
							Intent intent = new Intent(mContext, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}).setNegativeButton("否", null).create().show();
			break;
		case R.id.comm_btn_left:
			finish();
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here stops preference changes from reaching views of a destroyed screen.
		// The upgrade handler is also released and dropped.
		SP_AppStatus.unregistSPChangedListener(spListener);
		mUpgradeHandler.recycle();
		mUpgradeHandler = null;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SettingActivity.this.onSPChanged(msg.obj.toString());
		}
	};

	private SharedPreferences.OnSharedPreferenceChangeListener spListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			// Posts the key to the handler instead of touching mIconNew directly, which moves the
			// view update onto the handler's thread.
			Message.obtain(handler, 0, key).sendToTarget();
		}
	};

	private void onSPChanged(String key) {
		// Only the need_refresh key matters here. When it changes, the icon is shown or hidden to
		// match the stored flag.
		if ("need_refresh".equals(key)) {
			boolean newVesion = SP_AppStatus.needRefresh();
			Loger.i("Setting NeedRefresh boolean = " + newVesion);
			mIconNew.setVisibility(newVesion ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
