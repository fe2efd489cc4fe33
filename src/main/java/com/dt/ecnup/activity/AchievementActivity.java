/*
 * Hosts the single achievement fragment under the shared title bar and closes on the back button.
 * On a fresh start, onCreate adds a new fragment with show type 1 to the ach_content container.
 * After recreation the fragment manager brings that fragment back, onRestoreInstanceState fetches
 * it again by the key written in onSaveInstanceState, and showFragments shows it instead of adding
 * a second one.
 */
package com.dt.ecnup.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


/**
 * <p>
 * 
 * @文件名称: AchievementActivity
 * @模块描述: 主页面=我的成就
 * <p>
 */
public class AchievementActivity extends BaseActivity implements View.OnClickListener {

	private AchievementFragment mAchievementFragment = null;
	private Button mBtnBack;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement);
		
		TextView tvTitle = (TextView) findViewById(R.id.comm_txt_title);
		tvTitle.setText("我的成就");
		
        mBtnBack = (Button) findViewById(R.id.comm_btn_left);
        mBtnBack.setOnClickListener(this);

		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		// This is skipped on recreation because the restored fragment already exists, and adding
		// here as well would stack a duplicate over it.
		if (savedInstanceState == null) {
			showFragments();
		}
	}

	private void showFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// A null field means nothing has been added yet, so the fragment is created and added.
		// Otherwise the held instance is hidden above and shown again in the same transaction.
		if (mAchievementFragment == null) {
			mAchievementFragment = AchievementFragment.newInstance(1);
			transaction.add(R.id.ach_content, mAchievementFragment);
		} else {
			transaction.show(mAchievementFragment);
		}
		transaction.commit();
	}

	/**
	 * Hides the held fragment inside the caller's transaction; while the field is null nothing is
	 * hidden.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mAchievementFragment != null) {
			transaction.hide(mAchievementFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mAchievementFragment != null) {
			// The key must match the one read back in onRestoreInstanceState.
			getFragmentManager().putFragment(outState, "stored_achievementfragment", mAchievementFragment);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		mAchievementFragment = (AchievementFragment) getFragmentManager().getFragment(savedState,
				"stored_achievementfragment");
		showFragments();
	}
	
    /**
     * @方法描述: 按钮事件响应
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 后退按钮
        case R.id.comm_btn_left:
            AchievementActivity.this.finish();
            break;
        default:
            break;
        }
    }
}
