/*
 * Validates the two trimmed fields in order, then shows a cancelable progress dialog and starts a
 * LoginController request. The request's callback, UpdateLoginView, dismisses the dialog and
 * either closes the screen or shows the error. Cancelling the dialog cancels the login, and
 * onDestroy cancels any tasks the controller still has running.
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

import com.dt.ecnup.controllers.LoginController;
import com.dt.ecnup.request.LoginRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.util.Loger;

/**
 * Signs a customer in by name and password. LoginRequest stores the returned profile in
 * SP_AppStatus, so a successful reply only closes the screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnBack = null;
	private Button mBtnLogin = null;
	private EditText mEditUserName = null;
	private EditText mEditPassword = null;

	/**
	 * Null until the first submit that passes validation. Each such submit makes a new controller
	 * and replaces this reference.
	 */
	private LoginController mLoginController = null;
	/**
	 * Set by startPd and cleared by dismissPd, so a second dismiss does nothing.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		((TextView) findViewById(R.id.comm_txt_title)).setText("登录");
		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnLogin = (Button) findViewById(R.id.btn_login_submit);
		mEditUserName = (EditText) findViewById(R.id.text_login_username);
		mEditPassword = (EditText) findViewById(R.id.text_login_password);

		mBtnBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_submit:
			String strUserName = mEditUserName.getText().toString().trim();
			// The password is trimmed too, so leading or trailing spaces are never sent.
			String strPwd = mEditPassword.getText().toString().trim();
			// The username is checked first, so when both fields are blank only the username
			// prompt appears.
			if (TextUtils.isEmpty(strUserName)) {
				showMsgToast("请输入用户名");
			} else if (TextUtils.isEmpty(strPwd)) {
				showMsgToast("请输入密码");
			} else {
				startPd("操作提示", "登录中,请稍候...");
				// startPd runs first, but its cancel listener can only fire after this click
				// handler returns. By then mLoginController has been set.
				mLoginController = new LoginController();
				mLoginController.sendLogin(new UpdateLoginView(), strUserName, strPwd);
			}
			break;
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no login was ever submitted.
		if (mLoginController != null) {
			mLoginController.cancelAllTasks();
		}
	}

	private void startPd(String title, String message) {
		pd = ProgressDialog.show(LoginActivity.this, title, message);
		// Cancelable, so the back key dismisses the dialog and the cancel listener below stops the
		// request.
		pd.setCancelable(true);
		pd.setIndeterminate(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mLoginController.cancelLogin();
			}
		});
	}

	private void dismissPd() {
		// Does nothing when no dialog is showing.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	class UpdateLoginView extends BaseController.CommonUpdateViewAsyncCallback<LoginRequest> {
		@Override
		public void onPostExecute(LoginRequest result) {
			// The dialog is dismissed first on both the success and error paths, so it never stays
			// up after the request ends.
			dismissPd();
			Loger.i("Login ok, customer id = " + result.mUserId);
			showMsgToast("登录成功");
			finish();
		}

		@Override
		public void onException(IException ie) {
			dismissPd();
			showErrorToast(ie);
		}
	}
}
