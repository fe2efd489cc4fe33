/*
 * Collects a username, password, confirmation, school and grade, validates them and submits a
 * registration through RegisterController, storing the profile in SP_AppStatus and closing the
 * screen on success. On a fresh start it fetches the grade list asynchronously; UpdateGradesList
 * fills mGradesList and sets mIsLoaded, which gates opening SelectGradeActivity. The chosen grade
 * id comes back through onActivityResult, and setShowData maps it to a display name. Form text,
 * the grade, the fetched list and the loaded flag are saved and restored across recreation, so a
 * loaded list is not fetched again.
 */
package com.dt.ecnup.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.ecnup.controllers.ConfigGradesController;
import com.dt.ecnup.controllers.RegisterController;
import com.dt.ecnup.models.ConfigGradeEntity;
import com.dt.ecnup.request.ConfigGradesRequest;
import com.dt.ecnup.request.RegisterRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult uses to recognise the grade picker's result.
	 */
	private static final int SELECT_GRADE_RESULT = 1;
	private EditText _editUserName = null;
	private EditText _editPassword = null;
	private EditText _editCheckPassword = null;
	private EditText _editSchool = null;
	private View _viewGrade = null;

	private TextView _txtGrade;

	private Button _btnBack = null;
	private Button _btnRegister = null;
	
	/**
	 * Selected grade id; -1 means none chosen, which checkInput rejects through its < 0 test, and
	 * the value is sent as a string with the registration.
	 */
	private int _intGrade = -1;

	/**
	 * Created anew on each valid submit and kept so that onDestroy and the progress dialog's
	 * cancel listener can reach it.
	 */
	private RegisterController _registerController = null;

	private ConfigGradesController mConfigGradesController = null;
	
	/**
	 * Becomes true only when the grade list arrives or is restored; until then tapping the grade
	 * row shows a wait toast instead of opening the picker.
	 */
	private boolean mIsLoaded = false;
	private ArrayList<ConfigGradeEntity> mGradesList = new ArrayList<ConfigGradeEntity>();
    private ProgressDialog pd=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		_editUserName = (EditText) findViewById(R.id.text_re_username);
		_editPassword = (EditText) findViewById(R.id.text_re_password);
		_editCheckPassword = (EditText) findViewById(R.id.text_re_checkpassword);
		_editSchool = (EditText) findViewById(R.id.text_re_school);
		
		_btnBack = (Button) findViewById(R.id.comm_btn_left);
		_btnRegister = (Button) findViewById(R.id.btn_register_submit);
		
		_viewGrade = findViewById(R.id.layout_grade);
		_txtGrade = (TextView) findViewById(R.id.txt_grade);

		_btnBack.setOnClickListener(this);
		_btnRegister.setOnClickListener(this);
		_viewGrade.setOnClickListener(this);
	
		//加载年级信息
		if (null == savedInstanceState || !savedInstanceState.getBoolean("isloaded")) {
			// Fetched unless a saved state holds a loaded list; then onRestoreInstanceState
			// supplies the list and the loaded flag instead.
			mConfigGradesController = new ConfigGradesController(-1);
			mConfigGradesController.sendConfigGrades(new UpdateGradesList());
		}
	}
	
	@Override    
    public void onSaveInstanceState(Bundle savedInstanceState) {
		 super.onSaveInstanceState(savedInstanceState);
		 // 保存UI状态变化的信息    
		 savedInstanceState.putString("username",_editUserName.getText().toString());
		 savedInstanceState.putString("password",_editPassword.getText().toString());
		 savedInstanceState.putString("checkpassword",_editCheckPassword.getText().toString());
		 savedInstanceState.putString("schoolname",_editSchool.getText().toString());	
		 savedInstanceState.putInt("grade", _intGrade);
		 // ArrayList is Serializable, so the grade list goes into the bundle as is, the same way
		 // it is handed to the picker.
		 savedInstanceState.putSerializable("gradeslist", mGradesList);
		 savedInstanceState.putBoolean("isloaded", mIsLoaded);
	         
	} 
	
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) {    
		super.onRestoreInstanceState(savedInstanceState);    
		// 恢复UI状态 
		_editUserName.setText(savedInstanceState.getString("username"));
		_editPassword.setText(savedInstanceState.getString("password"));
		_editCheckPassword.setText(savedInstanceState.getString("checkpassword"));
		_editSchool.setText(savedInstanceState.getString("schoolname"));
		_intGrade = savedInstanceState.getInt("grade");
		mGradesList = (ArrayList<ConfigGradeEntity>) savedInstanceState.getSerializable("gradeslist");
		mIsLoaded = savedInstanceState.getBoolean("isloaded");
		// Runs after the grade and list are restored so the grade label shows the saved choice
		// again.
		setShowData();
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissPd();
		// The controllers exist only if their requests were started, hence the null checks before
		// cancelling their tasks.
		if (_registerController != null) {
			_registerController.cancelAllTasks();
		}
		if (mConfigGradesController != null) {
			mConfigGradesController.cancelAllTasks();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_GRADE_RESULT:
			// Any other result code, such as backing out of the picker, leaves the previous grade
			// unchanged.
			if (resultCode == RESULT_OK) {
				_intGrade = data.getExtras().getInt("select_gradeid");
				setShowData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		switch (v.getId()) {
		
		case R.id.btn_register_submit: {
			// Values are trimmed exactly as checkInput trimmed them, so what is validated is what
			// is sent.
			if (checkInput()) {
				startPd("操作提示", "提交数据中,请稍候...");
				_registerController = new RegisterController();
				_registerController.sendRegister(new UpdateRegisterView(), _editUserName.getText()
						.toString().trim(), _editPassword.getText().toString()
						.trim(), _editSchool.getText().toString().trim(), String.valueOf(_intGrade));
			}
		}
			break;
		case R.id.layout_grade: {
			if (mIsLoaded) {
				Intent intent = new Intent(RegisterActivity.this, SelectGradeActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putInt("selected_grade", _intGrade);
	            bundle.putSerializable("grades_list", mGradesList);
	            intent.putExtras(bundle);
				startActivityForResult(intent, SELECT_GRADE_RESULT);
			}
			else {
				showMsgToast("正在加载年级信息，请稍候再试");
			}
		}
			break;
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * Checks fields in order and stops at the first failure, showing a single toast; for example a
	 * 5-character password gets the too-short message even if the confirmation differs. Lengths
	 * are measured after trimming, so "  abcde  " counts as 5. A mismatch also clears both
	 * password fields and moves focus to the first.
	 */
	private boolean checkInput() {
		boolean result = false;
		String strUserName = _editUserName.getText().toString().trim();
		String strPwd = _editPassword.getText().toString().trim();
		String strCheckPwd = _editCheckPassword.getText().toString().trim();
		String strSchool = _editSchool.getText().toString().trim();
		
		if (TextUtils.isEmpty(strUserName)) {
			showMsgToast("请输入用户名");
		} else if (TextUtils.isEmpty(strPwd)) {
			showMsgToast("请输入密码");
		} else if (strPwd.length() < 6) {
			showMsgToast("密码不足6位");
		} else if (TextUtils.isEmpty(strCheckPwd)) {
			showMsgToast("请输入确认密码");
		} else if (!strPwd.equals(strCheckPwd)) {
			showMsgToast("两次输入的密码不一致");
			_editPassword.setText("");
			_editCheckPassword.setText("");
			_editPassword.requestFocus();
		} else if (TextUtils.isEmpty(strSchool)) {
			showMsgToast("请输入学校");
		} else if (_intGrade < 0) {
			showMsgToast("请选择年级");
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Linear scan for the entry whose id equals _intGrade; if none matches, as with -1 or an empty
	 * list, the label keeps its current text.
	 */
	private void setShowData() {
		int len = mGradesList.size();
		for (int i = 0; i < len; ++i) {
			if (_intGrade == mGradesList.get(i).getGradeId()) {
				_txtGrade.setText("年级: " + mGradesList.get(i).getGradeName());
				break;
			}
		}
	}
	
	class UpdateRegisterView extends BaseController.CommonUpdateViewAsyncCallback<RegisterRequest> {
		@Override
		public void onPostExecute(RegisterRequest result) {
			dismissPd();
			// The profile is taken from the form fields as they are when the request completes;
			// sex is fixed at 9, and the returned device id is stored only if none is saved yet.
			SP_AppStatus.setUserName(_editUserName.getText().toString().trim());
			SP_AppStatus.setUserSex(9);
			SP_AppStatus.setUserGrade(_intGrade);
			SP_AppStatus.setUserSchool(_editSchool.getText().toString().trim());
			if (TextUtils.isEmpty(SP_AppStatus.getDeviceId())) {
				SP_AppStatus.setDeviceId(result.mDeviceId);
			}
			RegisterActivity.this.finish();		
		}
		
		@Override
		public void onException(IException ie) {
			dismissPd();
			showErrorToast(ie);		
		}
		
	}
	
	class UpdateGradesList extends BaseController.CommonUpdateViewAsyncCallback<ConfigGradesRequest> {
		@Override
		public void onPostExecute(ConfigGradesRequest result) {
			// The list is replaced wholesale, and mIsLoaded is set only here, so after a failure
			// the grade row keeps showing the wait toast.
			mGradesList = result.getConfigGradeArray(); 
			mIsLoaded = true;
		}

		@Override
		public void onException(IException ie) {
			ie.printStackTrace();
			// Only the first element of the error info array is shown.
			String errorMsg = getErrorInfo(ie)[0];
			showMsgToast(errorMsg);
		}
	}

    /**
     * The cancel listener reads _registerController when the user cancels, by which time onClick
     * has already assigned the new controller after calling this.
     */
    private void startPd(String title, String message) {
    	pd = ProgressDialog.show(RegisterActivity.this, title, message);
		pd.setCancelable(true);
		pd.setIndeterminate(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				_registerController.cancelRegister();
			}		
		});
    }
    
    /**
     * Clearing pd makes a second call, or a call with no dialog shown, do nothing.
     */
    private void dismissPd() {
    	if (pd != null) {
	    	pd.dismiss();
	        pd=null;
    	}
    }
}
