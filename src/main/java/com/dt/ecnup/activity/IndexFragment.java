/*
 * Hosts two child fragments in one container and switches between them with two top buttons. A
 * click goes through setTopButtonState, which swaps the button images, and then setTabSelection,
 * which hides whichever children exist and then adds the chosen one on first use or shows it
 * afterwards. Current_Tag and both child references are saved in onSaveInstanceState and read back
 * in onCreateView, so after recreation the same tab is selected and existing children are reused.
 * initViews must run before either switching method, since both use the views it finds.
 */
package com.dt.ecnup.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IndexFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes that fakeonActivityResult passes on to the list child; any other code is
	 * dropped.
	 */
	private static final int SHAIXUAN_KEYWORDPAGE = 1000;
	private static final int LISTITEM_SELECTED = 2000;

	private ListFragment mListfragment;
	private AchievementFragment mAchievementfragment;

	private View mHotListView;
	private View mAchieveView;
	
	private ImageView mHotListImgView;
	private ImageView mAchieveImgView;	
	
	/**
	 * Index of the visible tab, 0 for the list child and 1 for the achievement child;
	 * setTabSelection sets it and it is saved across recreation.
	 */
	private int Current_Tag = 0;
	private FragmentManager mFragmentManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_fragment, container, false);
		mFragmentManager = getFragmentManager();

		initViews(view);

		// 如果activity状态被回收，需要恢复之前保存的状态
		if (savedInstanceState == null) {
			// First creation starts on tab 0 with no children yet, so setTabSelection adds the
			// list child.
			setTopButtonState(0);
			setTabSelection(Current_Tag);
		} else {
			// The default of 0 covers a bundle without the key.
			Current_Tag = savedInstanceState.getInt("Current_Tag", 0);
			// Reattaching the saved children lets hideFragments hide them; without this the
			// references stay null and setTabSelection would add new children into the same
			// container.
			mListfragment = (ListFragment) getFragmentManager().getFragment(savedInstanceState, "stored_listfragment");
			mAchievementfragment = (AchievementFragment) getFragmentManager().getFragment(savedInstanceState, "stored_achievementfragment");
			setTopButtonState(Current_Tag);			
			setTabSelection(Current_Tag);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity被回收前保存部分数据
		outState.putInt("Current_Tag", Current_Tag);
		// Only children already created are stored, so on restore getFragment returns null for a
		// missing key.
		if (mListfragment != null)
			getFragmentManager().putFragment(outState, "stored_listfragment", mListfragment);
		if (mAchievementfragment != null)
			getFragmentManager().putFragment(outState, "stored_achievementfragment", mAchievementfragment);
	}

	/**
	 * 分别初始化顶部导航的View，并为它们设置点击事件
	 * */
	private void initViews(View view) {
		mHotListView = view.findViewById(R.id.topleft_layout);
		mAchieveView = view.findViewById(R.id.topright_layout);
		
		mHotListImgView = (ImageView)view.findViewById(R.id.top_btnimg_1);
		mAchieveImgView = (ImageView)view.findViewById(R.id.top_btnimg_2);

		mHotListView.setOnClickListener(this);
		mAchieveView.setOnClickListener(this);
	}
	
	private void setTopButtonState(int Selection)
	{
		// Index 0 puts the _s drawable on the left image and the plain one on the right; any other
		// index swaps them.
		if(Selection==0)
		{
			mHotListImgView.setImageResource(R.drawable.img_topleft_s);
			mAchieveImgView.setImageResource(R.drawable.img_topright);		
		}else
		{
			mHotListImgView.setImageResource(R.drawable.img_topleft);
			mAchieveImgView.setImageResource(R.drawable.img_topright_s);				
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topleft_layout:
			setTopButtonState(0);
			setTabSelection(0);
			break;
		case R.id.topright_layout:
			setTopButtonState(1);
			setTabSelection(1);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	private void setTabSelection(int index) {
		// Hiding first leaves at most one child visible after commit; e.g. going from tab 0 to 1
		// the first time hides the list child and adds the achievement child, and going back hides
		// it and shows the list child.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		Current_Tag = index;
		switch (index) {
		case 0:
			if (mListfragment == null) {
				mListfragment = new ListFragment();
				transaction.add(R.id.index_content, mListfragment);
			} else {
				transaction.show(mListfragment);
			}
			break;
		case 1:
			if (mAchievementfragment == null) {
				mAchievementfragment = new AchievementFragment();
				transaction.add(R.id.index_content, mAchievementfragment);
			} else {
				transaction.show(mAchievementfragment);
			}
			break;
		// An index other than 0 or 1 leaves both children hidden.
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * Null children are skipped since they were never added.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mListfragment != null) {
			transaction.hide(mListfragment);
		}
		if(mAchievementfragment!=null){
			transaction.hide(mAchievementfragment);
		}
	}

	public void fakeonActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the list child receives results, and only for these two codes.
		if (requestCode == SHAIXUAN_KEYWORDPAGE
				|| requestCode == LISTITEM_SELECTED) {
			mListfragment.fakeonActivityResult(requestCode, resultCode, data);		
		}

	}
	

}
