/*
 * Lets the user change the password. The edit button validates three trimmed fields, shows a
 * cancelable progress dialog, and sends the stored user name with the old and new passwords
 * through a change-password controller. The callback dismisses the dialog, then either toasts
 * success and closes, or toasts the first error string from getErrorInfo. onDestroy dismisses the
 * dialog and cancels any controller tasks.
 */
package com.dt.ecnup.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerChangePwdController;
import com.dt.ecnup.request.CustomerChangePwdRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack = null;
	private Button mBtnGotoChange = null;
	private EditText mEditOldPwd = null;
	private EditText mEditNewPwd = null;
	private EditText mEditCheckPwd = null;
	/**
	 * Trimmed copies of the three fields, filled by checkInput and read by the submit call.
	 */
	private String mStrOldPwd = null;
	private String mStrNewPwd = null;
	private String mStrCheckPwd = null;
	
	private CustomerChangePwdController mChangePwdController = null;
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		mEditOldPwd = (EditText) findViewById(R.id.text_oldpwd);
		mEditNewPwd = (EditText) findViewById(R.id.text_newpwd);
		mEditCheckPwd = (EditText) findViewById(R.id.text_checkpwd);
		
		((TextView) findViewById(R.id.comm_txt_title)).setText("修改密码");
		mBtnBack = (Button)findViewById(R.id.comm_btn_left);
		mBtnGotoChange = (Button)findViewById(R.id.btn_edit);
		mBtnGotoChange.setVisibility(View.VISIBLE);
		
		mBtnBack.setOnClickListener(this);
		mBtnGotoChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
			
		case R.id.btn_edit:
			if (checkInput()) {
				startPd("操作提示", "提交数据中,请稍候...");
				// A new controller is made for each submit, replacing the old reference; the
				// dialog's cancel listener and onDestroy use whichever one is current.
				mChangePwdController = new CustomerChangePwdController();
				mChangePwdController.sendChangePwd(new UpdateChangePwdView()
						,SP_AppStatus.getUserName(), mStrOldPwd, mStrNewPwd);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Checks in order and toasts only the first problem: empty old, empty new, empty confirmation,
	 * then mismatch. New "ab" with confirmation "ab " passes, because both are trimmed first.
	 */
	private boolean checkInput() {
		boolean re = false;
		mStrOldPwd = mEditOldPwd.getText().toString().trim();
		mStrNewPwd = mEditNewPwd.getText().toString().trim();
		mStrCheckPwd = mEditCheckPwd.getText().toString().trim();
		
		if (TextUtils.isEmpty(mStrOldPwd)) {
			showMsgToast("请输入原密码");
		} else if (TextUtils.isEmpty(mStrNewPwd)) {
			showMsgToast("请输入新密码");
		} else if (TextUtils.isEmpty(mStrCheckPwd)) {
			showMsgToast("请输入确认密码");
		} else if (!mStrNewPwd.equals(mStrCheckPwd)) {
			showMsgToast("您输入的新密码不一致");
		} else {
			re = true;
		}
		return re;
	}
	
	private void startPd(String title, String message) {
		pd = ProgressDialog.show(ChangePwdActivity.this, title, message);
		// The cancel listener reads mChangePwdController only when cancel happens, so it reaches
		// the controller created just after this dialog is shown.
		pd.setCancelable(true);
		pd.setIndeterminate(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mChangePwdController.cancelChangePwd();
			}
		});
	}
	
	private void dismissPd() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPd();
		if (mChangePwdController != null) {
			mChangePwdController.cancelAllTasks();
		}
	}
	
	class UpdateChangePwdView extends BaseController.CommonUpdateViewAsyncCallback<CustomerChangePwdRequest> {
		
		public UpdateChangePwdView() {
			super();
		}

		@Override
		public void onPostExecute(CustomerChangePwdRequest result) {
			dismissPd();
			showMsgToast("密码修改成功");
			// Closes the screen right after the success toast.
			finish();
		}

		@Override
		public void onException(IException ie) {
			dismissPd();
			ie.printStackTrace();
			// Only the first element of the error info array is shown.
			String errorMsg = getErrorInfo(ie)[0];
			showMsgToast(errorMsg);
		}
	}
	
}
