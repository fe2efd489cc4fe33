package com.dt.ecnup.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with the pull header as its first header view (so item positions count it) and a
 * "正在加载..." footer for loading the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private final LinearLayout mFooter;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setPadding(pad, 0, 0, 0);
		mFooter.addView(text);
		mFooter.setVisibility(GONE);
		// The row wraps the footer so that, with the footer gone, it takes no height.
		FrameLayout row = new FrameLayout(context);
		row.addView(mFooter);
		getRefreshableView().addFooterView(row, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
		list.addHeaderView(mHeader, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** Also scrolls to the top: the first row goes just below the header. */
	@Override
	public void setRefreshing() {
		super.setRefreshing();
		getRefreshableView().setSelectionFromTop(1, mHeader.mHeight);
	}

	/** Shows the "loading more" footer. */
	public void showFooterView() {
		mFooter.setVisibility(VISIBLE);
	}

	/** Hides both the refreshing header and the footer. */
	@Override
	public void hideRefreshView() {
		super.hideRefreshView();
		mFooter.setVisibility(GONE);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
