/*
 * Builds one inflated page per PAGES row in onCreate and hands those prebuilt views to an inner
 * PagerAdapter that only attaches and detaches them. A page-change listener keeps an "n/total"
 * label in step with the selected page. The enter button on the final page and the back key both
 * go through leaveGuide, which records the guided flag before finishing, so the flag is written
 * whichever way the user leaves.
 */
package com.dt.ecnup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dt.ecnup.utils.SP_AppStatus;

import java.util.ArrayList;

/**
 * First-run guide: a few swipeable pages, the last with an enter button. Leaving the guide in any
 * way marks it done; when it was opened by the launch screen ("from_launch") the main screen
 * follows.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row is {title, description}. The row count sets the number of pages and the indicator's
	 * total, so 3 rows give "1/3" through "3/3".
	 */
	private static final String[][] PAGES = {
		{"海量名师微视频", "覆盖各年级各学科的试题讲解，随时随地学习"},
		{"扫一扫，马上看", "扫描习题旁的二维码，即刻观看讲解视频"},
		{"记录你的成长", "收藏、历史与成就，学习进度一目了然"},
	};

	private ViewPager mViewPager = null;
	private TextView mTxtIndicator = null;
	/**
	 * Filled once in onCreate and reused by the adapter, so its size always equals PAGES.length.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();
	private boolean mFromLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		// Defaults to false, so a guide opened from anywhere else just closes on exit without
		// starting MainActivity.
		mFromLaunch = getIntent().getBooleanExtra("from_launch", false);

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGES.length; ++i) {
			// Inflated with no parent because the adapter attaches it to the pager later.
			View page = inflater.inflate(R.layout.guide_page_item, null);
			((TextView) page.findViewById(R.id.txt_guide_title)).setText(PAGES[i][0]);
			((TextView) page.findViewById(R.id.txt_guide_info)).setText(PAGES[i][1]);
			Button btnEnter = (Button) page.findViewById(R.id.btn_guide_enter);
			// Only the last page shows the enter button.
			if (i == PAGES.length - 1) {
				btnEnter.setVisibility(View.VISIBLE);
				btnEnter.setOnClickListener(this);
			} else {
				btnEnter.setVisibility(View.GONE);
			}
			mPageViews.add(page);
		}

		mTxtIndicator = (TextView) findViewById(R.id.txt_guide_indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewpager_guide);
		mViewPager.setAdapter(new GuidePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		// The listener only fires when the page changes, so the first label is set here by hand.
		updateIndicator(0);
	}

	private void updateIndicator(int position) {
		// position is zero-based; for example, position 2 of 3 pages shows "3/3".
		mTxtIndicator.setText((position + 1) + "/" + PAGES.length);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_guide_enter) {
			leaveGuide();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not step to the previous page. It leaves the guide at once and marks it done,
		// just like the enter button.
		leaveGuide();
	}

	private void leaveGuide() {
		// Written before finish so the flag is set on both exit paths.
		SP_AppStatus.setGuided(true);
		if (mFromLaunch) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves are the keys that instantiateItem returns, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPageViews.get(position);
			// A view can have only one parent, so this relies on destroyItem having removed the
			// page before the pager asks for it again.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
