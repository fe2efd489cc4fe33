/*
 * Edits a test configuration URL: the field is prefilled with a default, and the save button
 * stores the trimmed text through SP_AppStatus after checking that it is not blank.
 */
package com.dt.ecnup.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dt.ecnup.utils.SP_AppStatus;

public class TestConfigActivity extends BaseActivity implements View.OnClickListener {
    private Button mBtnBack = null;
    private Button mBtnSend = null;
    private EditText mEditTestConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testconfig);

        mEditTestConfig = (EditText) findViewById(R.id.info_testconfig);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("配置修改");
        mBtnBack = (Button) findViewById(R.id.comm_btn_left);
        mBtnSend = (Button) findViewById(R.id.btn_edit);
        // The title-bar edit button is made visible here and serves as the save action.
        mBtnSend.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mEditTestConfig.setText("http://test.example/mvp/");
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only emptiness after trimming is checked, so any non-blank text is saved whether or not it
     * is a URL.
     */
    private boolean checkInput() {
        boolean result = true;

        if (TextUtils.isEmpty(mEditTestConfig.getText().toString().trim())) {
            showMsgToast("请输入配置URL");
            result = false;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_edit:
            if (checkInput()) {
                // Saving only writes the value and nothing here reloads it, which is why the toast
                // tells the user to log out and restart the app before testing.
                SP_AppStatus.setTestConfigUrl(mEditTestConfig.getText().toString().trim());
                showMsgToast("保存成功,请先登出再退出应用重启后再测试");
            }
            break;

        case R.id.comm_btn_left:
            finish();
            break;

        default:
            break;

        }
    }
}
