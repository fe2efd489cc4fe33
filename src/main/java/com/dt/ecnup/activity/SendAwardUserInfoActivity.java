/*
 * Collects a winner's name, address and mobile number and submits them through
 * CustomerAwardcomfirmController to claim the prize tied to the MessageEntity from the msg_entity
 * extra. Tapping send first runs checkInput, which also stores the trimmed values, then asks for
 * confirmation. Only after the user confirms does the progress dialog appear and the request go
 * out. UpdateMsgAwardcomfirmView closes that dialog on success and on failure, and on success a
 * final dialog returns isaward=true to the caller.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerAwardcomfirmController;
import com.dt.ecnup.models.MessageEntity;
import com.dt.ecnup.request.CustomerAwardComfirmRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class SendAwardUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack = null;
	private EditText mEditName = null;
	private EditText mEditAddr = null;
	private EditText mEditPhone = null;
	private Button mBtnSend = null;

	/**
	 * Supplies the message type and id that identify which prize is being claimed.
	 */
	private MessageEntity mMessageEntity = null;

	/**
	 * Trimmed input captured by checkInput. The confirm handler sends these stored values, so
	 * edits made while the confirm dialog is open are not sent.
	 */
	private String mStrName = null;
	private String mStrAddr = null;
	private String mStrPhone = null;

	private CustomerAwardcomfirmController mCustomerAwardcomfirmController = null;

	/**
	 * Non-null only while a submission is showing progress. dismissPd closes it and sets it back
	 * to null.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_userinfo);

		mMessageEntity = (MessageEntity) getIntent().getSerializableExtra("msg_entity");

		TextView txtTitle = (TextView) findViewById(R.id.comm_txt_title);
		txtTitle.setText("远程领奖");

		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);

		mEditName = (EditText) findViewById(R.id.info_edit_name);
		mEditAddr = (EditText) findViewById(R.id.info_edit_addr);
		mEditPhone = (EditText) findViewById(R.id.info_edit_phone);
		mBtnSend = (Button) findViewById(R.id.btn_sendinfo);
		mBtnSend.setOnClickListener(this);

		// Touching a field left-aligns its text and shows the cursor, and pressing Enter hides the
		// cursor. Each listener returns false, so the EditText still handles the event normally.
		mEditName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEditName.setGravity(Gravity.LEFT);
					mEditName.setCursorVisible(true);
				}
				return false;
			}
		});

		mEditName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						mEditName.setCursorVisible(false);
					}
				}
				return false;
			}
		});

		mEditAddr.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEditAddr.setGravity(Gravity.LEFT);
					mEditAddr.setCursorVisible(true);
				}
				return false;
			}
		});

		mEditAddr.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						mEditAddr.setCursorVisible(false);
					}
				}
				return false;
			}
		});

		mEditPhone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEditPhone.setGravity(Gravity.LEFT);
					mEditPhone.setCursorVisible(true);
				}
				return false;
			}
		});

		mEditPhone.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						mEditPhone.setCursorVisible(false);
					}
				}
				return false;
			}
		});

		// One controller serves every submission. cancelAwardComfirm stops a pending one, and
		// onDestroy cancels all remaining tasks.
		mCustomerAwardcomfirmController = new CustomerAwardcomfirmController();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCustomerAwardcomfirmController != null) {
			mCustomerAwardcomfirmController.cancelAllTasks();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendinfo:
			// Nothing is sent and no dialog opens unless all three fields pass checkInput.
			if (checkInput()) {
				new AlertDialog.Builder(this).setTitle("请确认您的信息无误，否则将影响奖品领取！")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								pd = ProgressDialog.show(SendAwardUserInfoActivity.this, "操作提示", "数据提交中,请稍候...");
								// Being cancelable lets the back key dismiss the dialog, which
								// fires onCancel and abandons the pending confirmation request.
								pd.setCancelable(true);
								pd.setIndeterminate(false);
								pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										mCustomerAwardcomfirmController.cancelAwardComfirm();
									}
								});
								// Sends the message type as a string along with the message id and
								// user id, and passes the name, address and phone stored by
								// checkInput.
								mCustomerAwardcomfirmController.sendAwardComfirm(new UpdateMsgAwardcomfirmView(),
										String.valueOf(mMessageEntity.getMsgType()), mMessageEntity.getMsgId(),
										SP_AppStatus.getUserId(), "1", mStrName, mStrAddr, "", mStrPhone);
							}
						}).setNegativeButton("反回", null).create().show();
			}
			break;
		case R.id.comm_btn_left:
			finish();
			break;
		}
	}

	/**
	 * Validates in the order name, address, phone and toasts only the first problem. A phone
	 * passes only when it is exactly 11 characters long and starts with 1. For example,
	 * 13900000000 passes, while 23900000000 or a 10-character number fails.
	 */
	private boolean checkInput() {
		boolean result = false;
		mStrName = mEditName.getText().toString().trim();
		mStrAddr = mEditAddr.getText().toString().trim();
		mStrPhone = mEditPhone.getText().toString().trim();

		if (TextUtils.isEmpty(mStrName)) {
			showMsgToast("请输入姓名");
		} else if (TextUtils.isEmpty(mStrAddr)) {
			showMsgToast("请输入地址");
		} else if (TextUtils.isEmpty(mStrPhone)) {
			showMsgToast("请输入手机");
		} else {
			int len = mStrPhone.length();
			// Taking the first character is possible here because the empty-phone case was
			// rejected in an earlier branch.
			String firstNumber = mStrPhone.substring(0, 1);
			if (len != 11 || !firstNumber.equals("1")) {
				showMsgToast("请输入正确的手机号");
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Shown only after a successful submission. Its button reports isaward=true with RESULT_OK and
	 * closes the screen.
	 */
	private void showAwardDone() {
		new AlertDialog.Builder(this).setTitle("领取成功").setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent resultIntent = new Intent();
				Bundle b = new Bundle();
				b.putBoolean("isaward", true);
				resultIntent.putExtras(b);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		}).create().show();
	}

	class UpdateMsgAwardcomfirmView extends BaseController.CommonUpdateViewAsyncCallback<CustomerAwardComfirmRequest> {
		@Override
		public void onPostExecute(CustomerAwardComfirmRequest request) {
			// The progress dialog is closed before the result dialog opens, so only one dialog is
			// on screen.
			dismissPd();
			showAwardDone();
		}

		@Override
		public void onException(IException exp) {
			dismissPd();
			showErrorToast(exp);
		}
	}

	/**
	 * The null check keeps a second call harmless, for example a callback arriving after the user
	 * already dismissed the dialog.
	 */
	private void dismissPd() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}
