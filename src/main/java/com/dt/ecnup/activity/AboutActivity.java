/*
 * Shows the about screen. It sets a fixed title in the shared title bar, writes the version
 * constant with a "v" prefix into a text view, and closes when the left title-bar button is
 * tapped.
 */
package com.dt.ecnup.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dt.ecnup.ConstDefinition;

/**
 * <p>
 * 
 * @文件名称: AboutActivity
 * @模块描述: 关于页面
 * <p>
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        TextView tvTitle = (TextView) findViewById(R.id.comm_txt_title);
        tvTitle.setText("关于");

        mBtnBack = (Button) findViewById(R.id.comm_btn_left);
        mBtnBack.setOnClickListener(this);
        
        TextView tvVer = (TextView) findViewById(R.id.txt_ver);
        // The text comes from ConstDefinition.VERSION, so a change there appears here, for example
        // as "v1.0.3".
        tvVer.setText("v" + ConstDefinition.VERSION);
    }

    /**
     * @方法描述: 按钮事件响应
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any other id falls to the no-op
        // default.
        switch (v.getId()) {
        // 后退按钮
        case R.id.comm_btn_left:
            AboutActivity.this.finish();
            break;
        default:
            break;
        }
    }
}
