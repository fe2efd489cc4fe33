/*
 * Shows and edits the user's profile: sex, grade, area and school. On a fresh start it loads the
 * saved values from SP_AppStatus and asks ConfigGradesController for the grade list, whose
 * UpdateGradesList callback fills the list and refreshes the display through setShowData. Sex and
 * grade are picked in SelectSexActivity and SelectGradeActivity, whose results return through
 * onActivityResult. The edit button sends all four values via CustomerUpdateInfoController, and
 * UpdateChangeInfo writes them back to SP_AppStatus only after the request succeeds; selections,
 * text and the grade list survive recreation through the instance-state bundle.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dt.ecnup.controllers.ConfigGradesController;
import com.dt.ecnup.controllers.CustomerUpdateInfoController;
import com.dt.ecnup.models.ConfigGradeEntity;
import com.dt.ecnup.models.ConfigSexEntity;
import com.dt.ecnup.request.ConfigGradesRequest;
import com.dt.ecnup.request.CustomerUpdateInfoRquest;
import com.dt.ecnup.utils.SP_AppStatus;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which picker
     * returned.
     */
    private static final int SELECT_GRADE_RESULT = 1;
    private static final int SELECT_SEX_RESULT = 2;

    private ConfigGradesController mConfigGradesController = null;
    private CustomerUpdateInfoController mCustomerUpdateInfoController = null;
    private ProgressDialog pd = null;

    private int mSelectSexId;
    private int mSelectGradeId;

    /**
     * Starts empty and is later replaced by the server list or the restored one; while it is empty
     * setShowData shows no grade name.
     */
    private ArrayList<ConfigGradeEntity> mGradesList = new ArrayList<ConfigGradeEntity>();
    private ArrayList<ConfigSexEntity> mSexList = new ArrayList<ConfigSexEntity>();

    private Button mBtnBack = null;
    private Button mBtnGotoChange = null;

    private ImageView mImgHead = null;
    private TextView mTextSex = null;
    private TextView mTextGrade = null;
    private EditText mEditArea = null;
    private EditText mEditSchool = null;
    private TextView mTextBasicInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerinfo);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("我的信息");

        // 性别设置
        ConfigSexEntity item = new ConfigSexEntity();
        // setShowData compares the selected id against these two entries by position, so any other
        // stored id, for example 3, falls through to the unknown label and the male head image.
        item.setSexId(1);
        item.setSexName("男");
        mSexList.add(item);
        item = new ConfigSexEntity();
        item.setSexId(2);
        item.setSexName("女");
        mSexList.add(item);

        // 基本信息设置
        TextView textUserName = (TextView) findViewById(R.id.set_txt_name);
        mTextBasicInfo = (TextView) findViewById(R.id.set_txt_baseinfo);
        // The account name wins; only when it is blank is the social nickname shown, and only then
        // does the basic-info header name the source returned by SP_AppStatus.getAuthorizeName.
        if (!TextUtils.isEmpty(SP_AppStatus.getUserName())) {
            textUserName.setText(SP_AppStatus.getUserName());
        } else if (!TextUtils.isEmpty(SP_AppStatus.getSocialNickname())) {
            textUserName.setText(SP_AppStatus.getSocialNickname());
            mTextBasicInfo.setText("基本信息(来自" + SP_AppStatus.getAuthorizeName() + ")");
        }

        mImgHead = (ImageView) findViewById(R.id.img_head);
        mTextSex = (TextView) findViewById(R.id.info_sex);
        mEditArea = (EditText) findViewById(R.id.info_area);
        // Right alignment and a visible cursor are set here and again on every touch, because
        // pressing Enter hides the cursor in the key listener below.
        mEditArea.setGravity(Gravity.RIGHT);
        mEditArea.setCursorVisible(true);
        mEditSchool = (EditText) findViewById(R.id.info_school);
        mTextGrade = (TextView) findViewById(R.id.info_grade);

        // 点击输入时显示光标
        mEditArea.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mEditArea.setGravity(Gravity.RIGHT);
                    mEditArea.setCursorVisible(true);
                }
                // Returning false lets the EditText handle the touch normally, so focus and the
                // keyboard still work.
                return false;
            }
        });
        mEditArea.setOnKeyListener(new View.OnKeyListener() {
            /* 监听键盘输入完成，触发关闭光标显示 */
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mEditArea.setCursorVisible(false);
                }
                // Returning false leaves Enter to the default handling; only the cursor visibility
                // changes.
                return false;
            }
        });
        mEditSchool.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mEditSchool.setGravity(Gravity.RIGHT);
                    mEditSchool.setCursorVisible(true);
                }
                return false;
            }
        });
        mEditSchool.setOnKeyListener(new View.OnKeyListener() {
            /* 监听键盘输入完成，触发关闭光标显示 */
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mEditSchool.setCursorVisible(false);
                }
                return false;
            }
        });

        // On recreation with a grade list these loads are skipped; onRestoreInstanceState fills the
        // selections, text and grade list from the bundle instead, so the grade request is not
        // repeated. Without a list the request is sent again and the bundle still wins.
        if (savedInstanceState == null || ((ArrayList<?>) savedInstanceState.getSerializable("gradeslist")).isEmpty()) {
            mConfigGradesController = new ConfigGradesController(-1);
            mConfigGradesController.sendConfigGrades(new UpdateGradesList());

            // setShowData is not called here; sex and grade labels are first filled when the grade
            // request answers.
            mSelectSexId = SP_AppStatus.getUserSex();
            mSelectGradeId = SP_AppStatus.getUserGrade();
            mEditSchool.setText(SP_AppStatus.getUserSchool());
            mEditArea.setText(SP_AppStatus.getUserArea());
        }

        mBtnBack = (Button) findViewById(R.id.comm_btn_left);
        mBtnGotoChange = (Button) findViewById(R.id.btn_edit);
        mBtnGotoChange.setVisibility(View.VISIBLE);
        View viewSex = findViewById(R.id.layout_sex);
        View viewGrade = findViewById(R.id.layout_grade);
        View viewQrCode = findViewById(R.id.layout_qrcode);

        mBtnBack.setOnClickListener(this);
        mBtnGotoChange.setOnClickListener(this);
        viewSex.setOnClickListener(this);
        viewGrade.setOnClickListener(this);
        viewQrCode.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as the user backing out, leaves the previous
        // selection unchanged.
        switch (requestCode) {
        case SELECT_GRADE_RESULT:
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen id under this key; setShowData then looks it up in
                // the current lists.
                mSelectGradeId = data.getExtras().getInt("select_gradeid");
                setShowData();
            }
            break;

        case SELECT_SEX_RESULT:
            if (resultCode == Activity.RESULT_OK) {
                mSelectSexId = data.getExtras().getInt("select_sexid");
                setShowData();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPd();

        if (mConfigGradesController != null) {
            mConfigGradesController.cancelAllTasks();
        }

        if (mCustomerUpdateInfoController != null) {
            mCustomerUpdateInfoController.cancelAllTasks();
        }
    }

    /**
     * Sex is matched by position against the two local entries, e.g. id 2 gives the female image
     * and the second label; grade is found by a linear scan of mGradesList, and if no grade
     * matches or the list is still empty, the grade text is left as it was.
     */
    private void setShowData() {
        if (mSelectSexId == mSexList.get(0).getSexId()) {
            mImgHead.setImageResource(R.drawable.img_head_male);
            mTextSex.setText(mSexList.get(0).getSexName());
        } else if (mSelectSexId == mSexList.get(1).getSexId()) {
            mImgHead.setImageResource(R.drawable.img_head_female);
            mTextSex.setText(mSexList.get(1).getSexName());
        } else {
            mImgHead.setImageResource(R.drawable.img_head_male);
            mTextSex.setText("未知");
        }

        int len = mGradesList.size();
        for (int i = 0; i < len; i++) {
            if (mSelectGradeId == mGradesList.get(i).getGradeId()) {
                mTextGrade.setText(mGradesList.get(i).getGradeName());
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The grade list is saved too, so recreation can show the grade name without asking the
        // server again.
        savedInstanceState.putInt("sexid", mSelectSexId);
        savedInstanceState.putInt("gradeid", mSelectGradeId);
        savedInstanceState.putString("areaname", mEditArea.getText().toString().trim());
        savedInstanceState.putString("schoolname", mEditSchool.getText().toString().trim());
        savedInstanceState.putSerializable("gradeslist", mGradesList);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mSelectSexId = savedInstanceState.getInt("sexid");
        mSelectGradeId = savedInstanceState.getInt("gradeid");
        mEditArea.setText(savedInstanceState.getString("areaname"));
        mEditSchool.setText(savedInstanceState.getString("schoolname"));
        // Replaces the list reference outright, so the restored list, not the empty initial one,
        // is what setShowData and the grade picker see.
        mGradesList = (ArrayList<ConfigGradeEntity>) savedInstanceState.getSerializable("gradeslist");
        setShowData();
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before any action so it does not stay over the picker screens or
        // the progress dialog.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
        case R.id.btn_edit:
            // All four current values are sent, not only the changed ones, with the sex and grade
            // ids converted to strings.
            startPd("操作提示", "提交数据中,请稍候...");
            mCustomerUpdateInfoController = new CustomerUpdateInfoController();
            mCustomerUpdateInfoController.sendUpdateInfo(new UpdateChangeInfo(),
                    SP_AppStatus.getUserName(), String.valueOf(mSelectSexId),
                    String.valueOf(mSelectGradeId), mEditArea.getText().toString().trim(),
                    mEditSchool.getText().toString().trim());
            break;

        case R.id.layout_sex:
            // The picker receives the current id and the full list, and its answer comes back
            // under SELECT_SEX_RESULT.
            Intent intent = new Intent(UserInfoActivity.this, SelectSexActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("selected_sex", mSelectSexId);
            bundle.putSerializable("sex_list", mSexList);
            intent.putExtras(bundle);
            startActivityForResult(intent, SELECT_SEX_RESULT);
            break;

        case R.id.layout_grade:
            intent = new Intent(UserInfoActivity.this, SelectGradeActivity.class);
            bundle = new Bundle();
            bundle.putInt("selected_grade", mSelectGradeId);
            // If the grade request has not finished or has failed, the picker is given an empty
            // list.
            bundle.putSerializable("grades_list", mGradesList);
            intent.putExtras(bundle);
            startActivityForResult(intent, SELECT_GRADE_RESULT);
            break;

        case R.id.layout_qrcode:
            intent = new Intent(UserInfoActivity.this, MyQrCodeActivity.class);
            startActivity(intent);
            break;

        case R.id.comm_btn_left:
            finish();
            break;

        default:
            break;

        }
    }

    class UpdateGradesList extends BaseController.CommonUpdateViewAsyncCallback<ConfigGradesRequest> {
        @Override
        public void onPostExecute(ConfigGradesRequest result) {
            // Assigns the server list directly, then refreshes so the stored grade id is turned
            // into a name.
            mGradesList = result.getConfigGradeArray();
            setShowData();
        }

        @Override
        public void onException(IException ie) {
            ie.printStackTrace();
            // Shows the first element returned by getErrorInfo as the toast text, shows the stored
            // sex, and marks the grade field as failed to load.
            String errorMsg = getErrorInfo(ie)[0];
            showMsgToast(errorMsg);
            setShowData();
            mTextGrade.setText("加载失败");
        }
    }

    class UpdateChangeInfo extends BaseController.CommonUpdateViewAsyncCallback<CustomerUpdateInfoRquest> {
        @Override
        public void onPostExecute(CustomerUpdateInfoRquest result) {
            dismissPd();
            // SP_AppStatus is updated only here, after the request succeeds, so a failed or
            // cancelled update leaves the stored profile unchanged; the area and school are read
            // from the fields again at this moment.
            SP_AppStatus.setUserSex(mSelectSexId);
            SP_AppStatus.setUserGrade(mSelectGradeId);
            SP_AppStatus.setUserArea(mEditArea.getText().toString().trim());
            SP_AppStatus.setUserSchool(mEditSchool.getText().toString().trim());
            showMsgToast("修改成功");
        }

        @Override
        public void onException(IException ie) {
            // Closes the dialog and shows the error, while the edited selections stay in place so
            // the user can send again.
            dismissPd();
            showErrorToast(ie);
        }
    }

    /**
     * The cancel listener is attached when the dialog opens but reads the controller field only at
     * cancel time, after onClick has assigned the new controller.
     */
    private void startPd(String title, String message) {
        pd = ProgressDialog.show(UserInfoActivity.this, title, message);
        pd.setCancelable(true);
        pd.setIndeterminate(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCustomerUpdateInfoController.cancelUpdateInfo();
            }
        });
    }

    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    private void dismissPd() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
