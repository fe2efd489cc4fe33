/*
 * Shows one message or activity passed in the "msg_entity" extra, and sets the two award buttons
 * from the entity's progress, award flag and localTake value. onCreate fills the views and sends a
 * select request for the message. When the reply arrives, UpdateMsgSelectView draws a progress
 * bar, but only for activity messages. The long-range button opens SendAwardUserInfoActivity for a
 * result. A reported award disables both buttons and sets needRefreshList, so that the back button
 * returns need_refresh to the caller.
 */
package com.dt.ecnup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerMsgSelectController;
import com.dt.ecnup.models.MessageEntity;
import com.dt.ecnup.request.CustomerMsgSelectRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class MessageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for SendAwardUserInfoActivity. onActivityResult only handles results that carry
	 * this code.
	 */
	private static final int AWARD_RESULT = 1;

	private Button mBtnBack = null;

	private ImageView mIconType = null;
	private TextView mTxtTitle = null;
	private TextView mTxtDate = null;
	private TextView mTxtType = null;
	private TextView mTxtEndDayCount = null;

	private ImageView mIconDetail = null;
	private TextView mTxtContent = null;

	private RelativeLayout mLayoutMsgInfo = null;

	private Button mBtnOnsite = null;
	private Button mBtnLangrange = null;

	private MessageEntity mMessageEntity = null;
	private CustomerMsgSelectController mCustomerMsgSelectController = null;

	/**
	 * Stays 0 until an award is reported back; 1 makes the back button send need_refresh to the
	 * caller.
	 */
	private int needRefreshList;

	/**
	 * The bar and its label start invisible and only appear once the progress reply has arrived.
	 */
	private ImageView mLinePercent;
	private TextView mTxtPercent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgdetail);

		// The extra must be present, because every later step dereferences mMessageEntity without
		// a null check.
		mMessageEntity = (MessageEntity) getIntent().getSerializableExtra(
				"msg_entity");

		needRefreshList = 0;

		// 初始化Title View
		((TextView) findViewById(R.id.comm_txt_title)).setText("消息详情");
		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);

		mIconType = (ImageView) findViewById(R.id.icon_type);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mTxtDate = (TextView) findViewById(R.id.txt_info);
		mTxtType = (TextView) findViewById(R.id.txt_type);
		mTxtEndDayCount = (TextView) findViewById(R.id.txt_end_daycount);

		mIconDetail = (ImageView) findViewById(R.id.icon_detail);
		mTxtContent = (TextView) findViewById(R.id.txt_content);

		mBtnOnsite = (Button) findViewById(R.id.btn_onsite);
		mBtnOnsite.setOnClickListener(this);

		mBtnLangrange = (Button) findViewById(R.id.btn_longrange);
		mBtnLangrange.setOnClickListener(this);

		mLinePercent = (ImageView) findViewById(R.id.line_red);
		mTxtPercent = (TextView) findViewById(R.id.txt_percent);

		mLayoutMsgInfo = (RelativeLayout) findViewById(R.id.layout_msg);

		mLinePercent.setVisibility(View.INVISIBLE);
		mTxtPercent.setVisibility(View.INVISIBLE);

		mTxtTitle.setText(mMessageEntity.getMsgName());
		mTxtContent.setText(mMessageEntity.getContent());

		// Type 1 is treated as an activity with a validity date, remaining days and award buttons;
		// any other type is shown as a plain message with the buttons hidden.
		if (mMessageEntity.getMsgType() == 1) {
			mIconType.setImageResource(R.drawable.icon_activity);
			mTxtDate.setText("有效期: " + mMessageEntity.getValidDate());
			String remainDay = "距离活动结束还有 "
					+ String.valueOf(mMessageEntity.getDayRemain()) + " 天";

			mBtnOnsite.setVisibility(View.VISIBLE);
			mBtnLangrange.setVisibility(View.VISIBLE);

			// Buttons can only be enabled at exactly 100; for example, 99 takes the else branch
			// below, with both buttons disabled.
			if (mMessageEntity.getProgressPercent() == 100) {
				if (mMessageEntity.getIsAward() == false) {
					mTxtType.setVisibility(View.INVISIBLE);
					// localTake 1 allows only on-site pickup, 2 allows only long-range delivery,
					// and any other value enables both.
					if (mMessageEntity.getLocalTake() == 1) {
						mBtnOnsite
								.setBackgroundResource(R.drawable.style_btn_active_onsite);
						mBtnOnsite.setEnabled(true);
						mBtnLangrange
								.setBackgroundResource(R.drawable.btn_active_longrange_un);
						mBtnLangrange.setEnabled(false);						
					} else if (mMessageEntity.getLocalTake() == 2) {
						mBtnOnsite
						.setBackgroundResource(R.drawable.btn_active_onsite_un);
						mBtnOnsite.setEnabled(false);
				mBtnLangrange
						.setBackgroundResource(R.drawable.style_btn_active_longrange);
				mBtnLangrange.setEnabled(true);
					} else {
						mBtnOnsite
								.setBackgroundResource(R.drawable.style_btn_active_onsite);
						mBtnOnsite.setEnabled(true);
						mBtnLangrange
								.setBackgroundResource(R.drawable.style_btn_active_longrange);
						mBtnLangrange.setEnabled(true);
					}
				} else {
					// Already awarded: the type tag is shown and both buttons are disabled, the
					// same state onActivityResult sets after a new award.
					mTxtType.setVisibility(View.VISIBLE);
					mBtnOnsite
							.setBackgroundResource(R.drawable.btn_active_onsite_un);
					mBtnOnsite.setEnabled(false);
					mBtnLangrange
							.setBackgroundResource(R.drawable.btn_active_longrange_un);
					mBtnLangrange.setEnabled(false);
				}
			} else {
				mTxtType.setVisibility(View.INVISIBLE);
				mBtnOnsite
						.setBackgroundResource(R.drawable.btn_active_onsite_un);
				mBtnOnsite.setEnabled(false);
				mBtnLangrange
						.setBackgroundResource(R.drawable.btn_active_longrange_un);
				mBtnLangrange.setEnabled(false);
			}

			mIconDetail.setImageResource(R.drawable.icon_activity_detail);
			mTxtEndDayCount.setVisibility(View.VISIBLE);
			mTxtEndDayCount.setText(remainDay);
		} else {
			mIconType.setImageResource(R.drawable.icon_message);
			mTxtDate.setText("发表时间: " + mMessageEntity.getMsgTime());
			mTxtType.setVisibility(View.INVISIBLE);
			mTxtEndDayCount.setVisibility(View.INVISIBLE);
			mIconDetail.setImageResource(R.drawable.icon_msg_detail);
			mBtnOnsite.setVisibility(View.INVISIBLE);
			mBtnLangrange.setVisibility(View.INVISIBLE);
		}

		// The request is sent for every message type, but the callback only acts on type 1.
		mCustomerMsgSelectController = new CustomerMsgSelectController();
		mCustomerMsgSelectController.sendMsgSelect(
				new UpdateMsgSelectView(),
				String.valueOf(mMessageEntity.getMsgType()),
				mMessageEntity.getMsgId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the controller's outstanding tasks when the activity is torn down, before their
		// callback touches its views.
		if (mCustomerMsgSelectController != null) {
			mCustomerMsgSelectController.cancelAllTasks();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The QR code screen is opened without the entity and without waiting for a result.
		case R.id.btn_onsite:
			intent = new Intent(MessageDetailActivity.this,
					MyQrCodeActivity.class);
			startActivity(intent);
			break;
		// Passes the entity on and waits for the AWARD_RESULT reply.
		case R.id.btn_longrange:
			intent = new Intent(MessageDetailActivity.this,
					SendAwardUserInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("msg_entity", mMessageEntity);
			intent.putExtras(bundle);
			startActivityForResult(intent, AWARD_RESULT);
			break;
		case R.id.comm_btn_left:
			// When no award was reported, finish() runs without setResult, so the caller receives
			// Android's default canceled result.
			if (needRefreshList == 1) {
				Intent resultIntent = new Intent();
				// This is the bundle variable declared in the btn_longrange case; switch cases
				// share one scope, so it is assigned fresh here before use.
				bundle = new Bundle();
				bundle.putBoolean("need_refresh", true);
				resultIntent.putExtras(bundle);
				this.setResult(RESULT_OK, resultIntent);
			}
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case AWARD_RESULT:
			// Only RESULT_OK with isaward true changes anything. A cancel, or isaward false,
			// leaves the buttons as they were.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				boolean isAward = bundle.getBoolean("isaward");
				if (isAward) {
					needRefreshList = 1;
					// Marks the entity held here as awarded, so that later uses of mMessageEntity
					// in this activity see the new state.
					mMessageEntity.setIsAward(true);
					mTxtType.setVisibility(View.VISIBLE);
					mBtnOnsite
							.setBackgroundResource(R.drawable.btn_active_onsite_un);
					mBtnOnsite.setEnabled(false);
					mBtnLangrange
							.setBackgroundResource(R.drawable.btn_active_longrange_un);
					mBtnLangrange.setEnabled(false);
				}
			}
			break;
		}
	}

	/**
	 * The bar width is the space the label leaves free, scaled by percent. For example, a 600px
	 * layout, a 100px label and 40 give (600 - 100) * 0.4 = 200px. If the views have not been laid
	 * out yet, getWidth returns 0 and the bar gets width 0.
	 */
	private void showActivePercent(int percent) {
		mLinePercent.setVisibility(View.VISIBLE);
		mTxtPercent.setVisibility(View.VISIBLE);
		mTxtPercent.setText(String.valueOf(percent) + "%");

		float floatPercent = (float) percent / 100;
		float lineWidth = (mLayoutMsgInfo.getWidth() - mTxtPercent.getWidth())
				* floatPercent;
		// Keeps the bar's current height and changes only its width.
		int lineHeight = mLinePercent.getHeight();
		ViewGroup.LayoutParams para = mLinePercent.getLayoutParams();
		para.height = lineHeight;
		para.width = (int) lineWidth;
		mLinePercent.setLayoutParams(para);
	}

	/**
	 * Callback for the select request started in onCreate; it runs once the controller delivers a
	 * result or an error.
	 */
	class UpdateMsgSelectView extends
			BaseController.CommonUpdateViewAsyncCallback<CustomerMsgSelectRequest> {
		@Override
		public void onPostExecute(CustomerMsgSelectRequest result) {
			// The progress bar uses the percent from the server reply, not the one in the passed
			// entity.
			if (mMessageEntity.getMsgType() == 1) {
				showActivePercent(result.getMessageEntity().getProgressPercent());
			}
		}

		@Override
		public void onException(IException ie) {
			// On failure the error is shown as a toast, and the progress bar and label stay
			// invisible.
			showErrorToast(ie);
		}
	}
}
