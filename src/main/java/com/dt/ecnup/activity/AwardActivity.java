/*
 * Shows whether the user can claim a prize for the message passed in the launching intent, and
 * submits the claim. onCreate reads the msg_entity and user_id extras, disables both buttons, and
 * starts an award-select request. That request's callback stores the result and sets the buttons
 * from the message's progress and award flag. Confirming asks first, then sends a confirm request
 * built from the stored select result while a cancelable progress dialog is shown. On success, a
 * dialog's button returns RESULT_OK with need_refresh set to the caller.
 */
package com.dt.ecnup.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerAwardSelectController;
import com.dt.ecnup.controllers.CustomerAwardcomfirmController;
import com.dt.ecnup.models.MessageEntity;
import com.dt.ecnup.request.CustomerAwardComfirmRequest;
import com.dt.ecnup.request.CustomerAwardSelectRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class AwardActivity extends BaseActivity implements View.OnClickListener {
	
	private Button mBtnBack = null;
	private TextView mtxtInfo = null;
	private Button mBtnConfirm = null;
	private Button mBtnNext = null;
	
	/**
	 * Message passed in under the msg_entity extra; its type and id go into the select request,
	 * and its progress and award flag decide the screen state.
	 */
	private MessageEntity mMessageEntity = null;
	private String mAwardUserId;
	private CustomerAwardSelectController mCustomerAwardSelectController = null;
	private CustomerAwardcomfirmController mCustomerAwardcomfirmController = null;
	/**
	 * Result of the select request, set only in UpdateAwardSelectView.onPostExecute; the confirm
	 * call reads type, id, customer id, name, address, post code and phone number from it.
	 */
	private CustomerAwardSelectRequest mCustomerAwardSelectRequest;
	
	/**
	 * Progress dialog for the confirm request; dismissPd resets it to null, so the callbacks and
	 * onDestroy can all call dismissPd without dismissing twice.
	 */
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
		
		Intent intent = getIntent();
		mMessageEntity = (MessageEntity) intent.getSerializableExtra("msg_entity");
		mAwardUserId = intent.getStringExtra("user_id");
		
		((TextView) findViewById(R.id.comm_txt_title)).setText("活动兑奖");
		mBtnBack = (Button)findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);
		
		mtxtInfo = (TextView)findViewById(R.id.info_award);
		
		mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);
		mBtnNext = (Button)findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		
		// 初始化状态
		mtxtInfo.setText("正在获取数据");
		// Both buttons stay disabled until the select result arrives, so the confirm click, which
		// reads mCustomerAwardSelectRequest, cannot run before that field is set.
		mBtnConfirm.setBackgroundResource(R.drawable.btn_award_un);
		mBtnConfirm.setEnabled(false);
		mBtnNext.setBackgroundResource(R.drawable.btn_notaward_un);
		mBtnNext.setEnabled(false);
		
		mCustomerAwardSelectController = new CustomerAwardSelectController();
		mCustomerAwardcomfirmController = new CustomerAwardcomfirmController();
		// The message type is sent as its decimal string, so type 3 becomes "3".
		mCustomerAwardSelectController.sendAwardSelect(new UpdateAwardSelectView(),
				String.valueOf(mMessageEntity.getMsgType()), mMessageEntity.getMsgId(), mAwardUserId);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open progress dialog and cancels both controllers' tasks when the screen
		// goes away.
		dismissPd();
		if (mCustomerAwardSelectController != null) {
			mCustomerAwardSelectController.cancelAllTasks();
		}
		if (mCustomerAwardcomfirmController != null) {
			mCustomerAwardcomfirmController.cancelAllTasks();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		
		case R.id.btn_confirm:
			// Confirmation step before claiming; the negative button has a null listener, so it
			// only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("是否确认领取?")
					.setPositiveButton("确认", 
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									pd = ProgressDialog.show(AwardActivity.this,
											"操作提示", "数据提交中,请稍候...");
									pd.setCancelable(true);
									pd.setIndeterminate(false);
									// Back-cancelling the progress dialog also cancels the confirm
									// request in flight.
									pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
										
										@Override
										public void onCancel(DialogInterface dialog) {
											mCustomerAwardcomfirmController.cancelAwardComfirm();
										}
									});
									
									// Apart from the fixed "0" argument, every value comes from
									// the stored select result rather than from the intent extras.
									mCustomerAwardcomfirmController
											.sendAwardComfirm(new UpdateMsgAwardcomfirmView(),
											String.valueOf(mCustomerAwardSelectRequest
													.getMessageEntity().getMsgType()),
											mCustomerAwardSelectRequest.getMessageEntity().getMsgId(),
											mCustomerAwardSelectRequest.getCustomerId(), "0",
											mCustomerAwardSelectRequest.getName(), 
											mCustomerAwardSelectRequest.getAddr(),
											mCustomerAwardSelectRequest.getPostCode(),
											mCustomerAwardSelectRequest.getTelNo());
								}
							}).setNegativeButton("反回", null).create().show();
			break;
	
		// Declining closes the screen without setting a result.
		case R.id.btn_next:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Select-request callback; on failure only a toast is shown and both buttons stay disabled.
	 */
	class UpdateAwardSelectView extends BaseController.CommonUpdateViewAsyncCallback<CustomerAwardSelectRequest> {
		
		public UpdateAwardSelectView() {
			super();
		}

		@Override
		public void onPostExecute(CustomerAwardSelectRequest result) {
			mCustomerAwardSelectRequest = result;
			setAwardData();
		}

		@Override
		public void onException(IException ie) {
			showErrorToast(ie);
		}
	}
	
	/**
	 * Confirm-request callback; both branches dismiss the progress dialog before showing anything
	 * else.
	 */
	class UpdateMsgAwardcomfirmView extends BaseController.CommonUpdateViewAsyncCallback<CustomerAwardComfirmRequest> {
		
		public UpdateMsgAwardcomfirmView() {
			super();
		}

		@Override
		public void onPostExecute(CustomerAwardComfirmRequest result) {
			dismissPd();
			showAwardDone();
		}

		@Override
		public void onException(IException ie) {
			dismissPd();
			showErrorToast(ie);
		}
	}
	
	/**
	 * Reads the intent's message, not the select result. Progress 100 with no award yet enables
	 * both buttons. Progress 100 with the award already taken, or any other progress such as 99,
	 * leaves both disabled and only changes the text.
	 */
	private void setAwardData() {
		if (mMessageEntity.getProgressPercent() == 100) {
			if (!mMessageEntity.getIsAward()) {
				mtxtInfo.setText("您中奖可以领取");
				mBtnConfirm.setBackgroundResource(R.drawable.style_btn_award);
				mBtnConfirm.setEnabled(true);
				mBtnNext.setBackgroundResource(R.drawable.style_btn_notaward);
				mBtnNext.setEnabled(true);
			} else {
				mtxtInfo.setText("您已中奖并已领取奖品");
				mBtnConfirm.setBackgroundResource(R.drawable.btn_award_un);
				mBtnConfirm.setEnabled(false);
				mBtnNext.setBackgroundResource(R.drawable.btn_notaward_un);
				mBtnNext.setEnabled(false);
			}
		} else {
			mtxtInfo.setText("您未中奖");
			mBtnConfirm.setBackgroundResource(R.drawable.btn_award_un);
			mBtnConfirm.setEnabled(false);
			mBtnNext.setBackgroundResource(R.drawable.btn_notaward_un);
			mBtnNext.setEnabled(false);
		}
	}
	
	/**
	 * The only button sets RESULT_OK with need_refresh true and then finishes, so the calling
	 * screen can tell the claim went through.
	 */
	private void showAwardDone() {
		new AlertDialog.Builder(this)
				.setTitle("领取成功")
				.setPositiveButton("返回", 
						new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent resultIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("need_refresh", true);
							resultIntent.putExtras(bundle);
							AwardActivity.this.setResult(RESULT_OK, resultIntent);
							AwardActivity.this.finish();
						}
					}).create().show();
	}
	
	private void dismissPd() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

}
