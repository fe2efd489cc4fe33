/*
 * Shows the user's play history as a paged, pull-to-refresh list under a header showing the
 * "study_time" text passed in the starting intent. A pull or the first launch loads page 0 through
 * UpdateHistoryListView(true), which clears and refills mEntityList. Scrolling to the end with
 * hasNextPage set appends the next page, and currentstate keeps only one scroll request in flight.
 * Tapping a row opens the detail screen without waiting for a result. The list, page number and
 * paging flag survive recreation through the saved-state bundle.
 */
package com.dt.ecnup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerPlayListController;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.CustomerPlayListRequest;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class HistoryListActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener,AdapterView.OnItemClickListener{
	private Button mBtnBack = null;
	private static final int LOADING = 0;
	private static final int NOLOADING = 1;
	private CustomerPlayListController mCustomerPlayListController = null;
	private PullToRefreshListView mListView;
	private MyAdapter myAdapter = null;
	public ArrayList<ListEntity> mEntityList = new ArrayList<ListEntity>();
	private boolean hasNextPage = false;
	private int currentstate = NOLOADING;
	private int currentPageno = 0;
	private TextView mNoListRemind;
	private String mStrTime;
	private TextView mTimeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playhistory);
		
		Intent intent_time = this.getIntent();
		// The extra is shown unchanged in txt_his_time; it is not parsed.
		mStrTime = intent_time.getStringExtra("study_time");

		
		((TextView) findViewById(R.id.comm_txt_title)).setText("播放记录");
		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);
		mTimeCount = (TextView)findViewById(R.id.txt_his_time);
		mTimeCount.setText(mStrTime);
		mNoListRemind = (TextView)findViewById(R.id.txt_his_nolist);
		
		mListView = (PullToRefreshListView) findViewById(R.id.list_history);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				currentstate = LOADING;
				currentPageno = 0;
                // A pull restarts at page 0, and the true flag makes the callback replace the
                // rows; a page still on its way is dropped.
                mCustomerPlayListController.cancelPlayList();
                mCustomerPlayListController.sendPlayList(new UpdateHistoryListView(true), String.valueOf(currentPageno));
								
				
			}

		});
		mListView.setOnItemClickListener(this);
		
		
		// 为ListView设置Adapter来绑定数据
		if (myAdapter == null) {
			myAdapter = new MyAdapter(this);
		}
		mListView.getRefreshableView().setAdapter(myAdapter);
		
		mCustomerPlayListController = new CustomerPlayListController();
		// Only a fresh start loads page 0 here; after recreation onRestoreInstanceState refills
		// the rows from the bundle.
		if (savedInstanceState == null) {
			mListView.setRefreshing();
			currentstate = LOADING;
            mCustomerPlayListController.sendPlayList(new UpdateHistoryListView(true), String.valueOf(currentPageno));
		}
					
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
  
	// 刷新ListView
	void refreshListView() {
		// The no-records notice is visible exactly when the list is empty.
		if(mEntityList.size() > 0){
			mNoListRemind.setVisibility(View.INVISIBLE);
		}
		else{
			mNoListRemind.setVisibility(View.VISIBLE);
		}
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Starts the next page when the last row is visible, more pages exist and no request is
		// running; a short list fully on screen, e.g. 0 + 8 >= 8, asks at once.
		if (hasNextPage && firstVisibleItem + visibleItemCount >= totalItemCount
				&& currentstate == NOLOADING) {
			currentstate = LOADING;
			mListView.showFooterView();
			currentPageno++;
            mCustomerPlayListController.sendPlayList(new UpdateHistoryListView(false), String.valueOf(currentPageno));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Header views added by the pull-to-refresh list are counted in position, so they are
		// subtracted to index mEntityList.
		position = position- mListView.getRefreshableView().getHeaderViewsCount();
		
		ListEntity selectedInfo = mEntityList.get (position);
		Intent intent = new Intent(this, MovieInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("source", 2);
		bundle.putSerializable("list_entity", selectedInfo);
		intent.putExtras(bundle);
		// Started without a request code, so returning from the detail screen never reloads this
		// list.
		startActivity(intent);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		// The list is saved under its own key, "history_list"; the paging keys match those the
		// collection screen uses.
		outState.putSerializable("history_list", mEntityList);
		outState.putBoolean("hasnext_page", hasNextPage);
		// A page still on its way is cancelled with this screen, so its number is not kept.
		outState.putInt("current_pageno", currentstate == LOADING && currentPageno > 0 ? currentPageno - 1 : currentPageno);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		// The adapter reads the mEntityList field directly, so replacing it here and notifying is
		// enough to show the restored rows.
		mEntityList = (ArrayList<ListEntity>) savedInstanceState.getSerializable("history_list");
		hasNextPage = savedInstanceState.getBoolean("hasnext_page");
		currentPageno = savedInstanceState.getInt("current_pageno");
		
		refreshListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending play-list tasks are cancelled; unlike the collection screen, there are no image
		// caches to close.
		if (mCustomerPlayListController != null) {
			mCustomerPlayListController.cancelAllTasks();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callback for one play-list request; the flag given at construction decides whether the reply
	 * replaces the rows or is appended.
	 */
	class UpdateHistoryListView extends
			BaseController.CommonUpdateViewAsyncCallback<CustomerPlayListRequest> {
		private boolean isPullRefresh = false;
		
		public UpdateHistoryListView(boolean isRefresh){
			isPullRefresh = isRefresh;
		}

		@Override
		public void onPostExecute(CustomerPlayListRequest result) {
			mListView.hideRefreshView();
			// With the pull flag the old rows are dropped and the page is reset before the reply's
			// rows go in; without it they are appended after the earlier pages.
			if(isPullRefresh){
				mEntityList.clear();
				currentPageno = 0;
			}
			hasNextPage = result.getMore();
			currentstate = NOLOADING;
			mEntityList.addAll(result.getListEntityArray());
			refreshListView();

		}

		@Override
		public void onException(IException ex) {
			// The state is cleared so a retry can start; a page number already raised by onScroll
			// is taken back, so the retry asks for the failed page again.
			currentstate = NOLOADING;
			if (!isPullRefresh) {
				currentPageno--;
			}
			mListView.hideRefreshView();
			showErrorToast(ex);
		}

	}
	
	/**
	 * Row adapter over the outer mEntityList; rows carry no remote images, only a play time, an
	 * info line and an arrow icon.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mEntityList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			
			if (null == convertView) {
				holder = new Holder();
				
				// Rows are inflated once and their child views cached in a Holder tag, which
				// recycled rows reuse.
				convertView = mInflater.inflate(R.layout.historylist_item, null);
				holder.layoutPlayListItem = (RelativeLayout)convertView.findViewById(R.id.layout_playlist_item);
				holder.txtDay = (TextView)convertView.findViewById(R.id.txt_his_time);
				holder.txtInfo = (TextView)convertView.findViewById(R.id.txt_his_info);
				holder.imgIcon = (ImageView)convertView.findViewById(R.id.icon_his_arrow);
				
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();

			}
			
			// 第一条记录以红色突出显示
			if(position == 0){
				// Row 0 gets the red background and arrow; the else branch resets both to gray on
				// every bind, which a recycled view that was once row 0 needs.
				holder.layoutPlayListItem.setBackgroundResource(R.color.common_red);
				holder.imgIcon.setImageResource(R.drawable.icon_hisarrow_red);
			}
			else{
				holder.layoutPlayListItem.setBackgroundResource(R.color.font_gray);
				holder.imgIcon.setImageResource(R.drawable.icon_hisarrow_gray);
			}
			
			holder.txtDay.setText(mEntityList.get(position).getPlayDatetime());
			
			// Info joins title, book name, then grade and subject directly: title, " | ", book, "
			// | ", then grade followed by subject.
			String info = mEntityList.get(position).getTitle() + " | "
					+ mEntityList.get(position).getBookName() + " | "
					+ mEntityList.get(position).getGrade() + mEntityList.get(position).getSubject();
			holder.txtInfo.setText(info);
			
			return convertView;
		}

		class Holder {
			TextView txtDay;
			TextView txtInfo;
			ImageView imgIcon;
			RelativeLayout layoutPlayListItem;
		}

	}
}
