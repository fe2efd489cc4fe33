/*
 * Shows a paged, pull-to-refresh list that holds either the user's messages (model 0) or one
 * user's activity entries for award claiming (model 1, keyed by a user id from the launching
 * intent). Page 0 is requested on first creation, on pull-down, after a detail screen returns
 * need_refresh, and after a delete. The callbacks for those requests clear the list before adding
 * the new results. Scrolling to the end appends the next page only when the last response said
 * more exist and no other load is marked in progress. The right header button switches rows
 * between detail mode and delete mode, where each row's button asks for confirmation before
 * sending a delete request.
 */
package com.dt.ecnup.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.Display;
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

import com.dt.ecnup.controllers.CustomerAwardListController;
import com.dt.ecnup.controllers.CustomerMsgDeleteController;
import com.dt.ecnup.controllers.CustomerMsgListController;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.MessageEntity;
import com.dt.ecnup.request.CustomerAwardListRequest;
import com.dt.ecnup.request.CustomerMsgDeleteRequest;
import com.dt.ecnup.request.CustomerMsgListRequest;
import com.dt.ecnup.utils.Utils;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

/**
 * Acts as its own listener for the header buttons, list item taps and list scrolling, so the
 * paging trigger lives in onScroll.
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener
{
	private Button mBtnBack = null;
	private Button mBtnDelete = null;
	private PullToRefreshListView mListView;
	/**
	 * Values for currentstate; onScroll starts a page request only while it is NOLOADING, and
	 * every list callback resets it to NOLOADING.
	 */
	private final static int LOADING = 0;
	private final static int NOLOADING = 1;

	private CustomerMsgListController mCustomerMsgListController = null;
	private CustomerAwardListController mCustomerAwardListController = null;
	private CustomerMsgDeleteController mCustomerMsgDeleteController = null;

	private MyAdapter myAdapter = null;
	/**
	 * Backing list read directly by MyAdapter on every call; callbacks clear it or append to it,
	 * and a restore replaces it with the saved list.
	 */
	public ArrayList<MessageEntity> mMsgEntityList = new ArrayList<MessageEntity>();
	/**
	 * Set by a row's delete button just before the confirm dialog opens, and read when the user
	 * confirms.
	 */
	private MessageEntity mWaitForDelMessageInfo;

	/**
	 * Copied from getMore() of the latest list response; while false, scrolling never requests
	 * another page.
	 */
	private boolean hasNextPage = false;
	private int currentstate = NOLOADING;
	/**
	 * Zero-based page index, sent as a string; every full reload puts it back to 0 and each
	 * scroll-triggered load adds 1.
	 */
	private int currentPageno = 0;
	private final static int DETAIL_RESULT = 1;
	int mModel; // /0->我的消息 1->参加过的活动
	String mAwardUserId; // /< 兑奖用户id 用于请求活动兑奖信息用
	int mShowListType; // /< 0-消息列表状态; 1-删除列表状态
	/**
	 * Screen width in pixels and a 10dp side margin, used by getView to size each row's progress
	 * line.
	 */
	private int mScreenWidth;
	private int mOffset;
	private TextView mNoListRemind;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msglist);
		// Intent extras are read only on a fresh start; when recreated, the mode is read back here
		// for the title below, and onRestoreInstanceState later supplies mAwardUserId.
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			mModel = intent.getIntExtra("model", 0);
			if (mModel == 1)
			{
				mAwardUserId = intent.getStringExtra("user_id");
			}
			else
			{
				// Message mode never sends the user id, so an empty string is stored only to keep
				// the field non-null.
				mAwardUserId = "";
			}
		}
		else
		{
			mModel = savedInstanceState.getInt("model");
		}

		// Every creation starts in detail mode, because the list mode is not saved in the instance
		// state.
		mShowListType = 0;
		final TextView textTitle = (TextView) findViewById(R.id.comm_txt_title);
		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);
		mBtnDelete = (Button) findViewById(R.id.comm_btn_right);
		mBtnDelete.setOnClickListener(this);
		mBtnDelete.setBackgroundResource(R.drawable.style_btn_top_edit);
		mNoListRemind = (TextView) findViewById(R.id.txt_msg_nolist);
		if (mModel == 1)
		{
			textTitle.setText("活动兑奖");
			mNoListRemind.setText("该用户没有参与的活动信息");
			mBtnDelete.setVisibility(View.INVISIBLE);
		}
		else
		{
			textTitle.setText("我的消息");
			mNoListRemind.setText("您暂时没收到消息");
			mBtnDelete.setVisibility(View.VISIBLE);
		}

		mListView = (PullToRefreshListView) findViewById(R.id.list_msg);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Stamps the pull header with the current date and time before the reload starts.
				String label = DateUtils.formatDateTime(MessageListActivity.this.mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down reloads from page 0; the true flag on the callback makes it clear
				// the old rows before adding the new ones.
				currentstate = LOADING;
				currentPageno = 0;
				if (mModel == 1)
				{
					mCustomerAwardListController.sendAwardList(new UpdateAwardListView(true),
							String.valueOf(currentPageno), mAwardUserId);
				}
				else
				{
					mCustomerMsgListController.sendMsgList(new UpdateMsgListView(true),
							String.valueOf(currentPageno), "0", "true", "true");
				}
			}
		});
		mListView.setOnItemClickListener(this);
		// The adapter reads mMsgEntityList through the outer field, so a list replaced later on
		// restore is still the one it shows.
		if (myAdapter == null)
		{
			myAdapter = new MyAdapter(MessageListActivity.this);
		}
		mListView.getRefreshableView().setAdapter(myAdapter);
		// The controllers are built before the first request below; the refresh listener only uses
		// them when the user pulls, which comes later.
		mCustomerMsgListController = new CustomerMsgListController();
		mCustomerAwardListController = new CustomerAwardListController();
		mCustomerMsgDeleteController = new CustomerMsgDeleteController();
		// The initial load runs only on a fresh start; after a recreate the restored list is shown
		// instead of a new request.
		if (savedInstanceState == null)
		{
			mListView.setRefreshing();
			currentstate = LOADING;
			if (mModel == 1)
			{
				mCustomerAwardListController.sendAwardList(new UpdateAwardListView(true),
						String.valueOf(currentPageno), mAwardUserId);
			}
			else
			{
				mCustomerMsgListController.sendMsgList(new UpdateMsgListView(true), String.valueOf(currentPageno), "0",
						"true", "true");
			}
		}

		// Measured once here; getView needs both values before any row with a progress line is
		// drawn.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mScreenWidth = size.x;
		mOffset = Utils.dip2px(mContext, 10);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Shows the empty-list hint when there are no rows and redraws the rows; every path that
	 * changes the list or the mode ends here.
	 */
	void refreshListView()
	{
		if (mMsgEntityList.size() > 0)
		{
			mNoListRemind.setVisibility(View.INVISIBLE);
		}
		else
		{
			mNoListRemind.setVisibility(View.VISIBLE);
		}
		myAdapter.notifyDataSetChanged();
	}

	// ////////////////////////////CLICK
	// EVENT///////////////////////////////////////
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.comm_btn_left:
			{
				this.finish();
			}
				break;
			case R.id.comm_btn_right:
			{
				// Delete mode disables the list so taps do not open details and shows each row's
				// delete button; refreshListView makes getView apply the new mode to visible rows.
				if (mShowListType == 1)
				{
					mBtnDelete.setBackgroundResource(R.drawable.style_btn_top_edit);
					mListView.setEnabled(true);
					mShowListType = 0;
				}
				else
				{
					mBtnDelete.setBackgroundResource(R.drawable.style_btn_top_done);
					mListView.setEnabled(false);
					mShowListType = 1;
				}
				refreshListView();
			}
				break;
		}
	}

	// ////////////////////////////CLICK
	// EVENT///////////////////////////////////////

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Fires when the last row comes into view, e.g. first 8 + visible 5 >= total 13; the state
		// check keeps repeated scroll events from sending the same page twice.
		if (hasNextPage && ((firstVisibleItem + visibleItemCount >= totalItemCount) && currentstate == NOLOADING))
		{
			currentstate = LOADING;
			// The footer stays until the callback hides the refresh view; the false flag makes the
			// results append rather than replace.
			mListView.showFooterView();
			currentPageno += 1;
			if (mModel == 1)
			{
				mCustomerAwardListController.sendAwardList(new UpdateAwardListView(false), String.valueOf(currentPageno),
						mAwardUserId);
			}
			else
			{
				mCustomerMsgListController.sendMsgList(new UpdateMsgListView(false), String.valueOf(currentPageno), "0",
						"true", "true");
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Positions include the inner ListView's header views, so with one header a tap at
		// position 1 maps to list index 0.
		position -= mListView.getRefreshableView().getHeaderViewsCount();
		final MessageEntity selectedInfo = mMsgEntityList.get(position);
		Intent mIntent;
		Bundle mBundle = new Bundle();
		// Award mode opens AwardActivity and also passes the user id; both modes pass the tapped
		// entity under msg_entity.
		if (mModel == 1)
		{
			mIntent = new Intent(this, AwardActivity.class);
			mBundle.putString("user_id", mAwardUserId);
		}
		else
		{
			mIntent = new Intent(this, MessageDetailActivity.class);
		}
		mBundle.putSerializable("msg_entity", selectedInfo);
		mIntent.putExtras(mBundle);
		// The result comes back in onActivityResult under DETAIL_RESULT.
		startActivityForResult(mIntent, DETAIL_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case DETAIL_RESULT:
			{
				// Reloads only when the detail screen returns RESULT_OK with need_refresh set to
				// true; any other result leaves the list as it is.
				if (resultCode == RESULT_OK)
				{
					boolean needRefresh = data.getExtras().getBoolean("need_refresh");
					if (needRefresh)
					{
						mListView.setRefreshing();
						currentstate = LOADING;
						currentPageno = 0;
						if (mModel == 1)
						{
							mCustomerAwardListController.sendAwardList(new UpdateAwardListView(true),
									String.valueOf(currentPageno), mAwardUserId);
						}
						else
						{
							mCustomerMsgListController.sendMsgList(new UpdateMsgListView(true),
									String.valueOf(currentPageno), "0", "true", "true");
						}
					}
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Saves the rows, paging position, mode and user id; currentstate and the list mode are
		// not saved.
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putSerializable("msg_list", mMsgEntityList);
		savedInstanceState.putBoolean("hasnext_page", hasNextPage);
		savedInstanceState.putInt("current_pageno", currentPageno);
		savedInstanceState.putInt("model", mModel);
		savedInstanceState.putString("award_userid", mAwardUserId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the list object rather than copying into it, which works because the adapter
		// always reads the field.
		mMsgEntityList = (ArrayList<MessageEntity>) savedInstanceState.getSerializable("msg_list");
		hasNextPage = savedInstanceState.getBoolean("hasnext_page");
		currentPageno = savedInstanceState.getInt("current_pageno");
		mModel = savedInstanceState.getInt("model");
		mAwardUserId = savedInstanceState.getString("award_userid");
		refreshListView();
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any tasks still queued on the three controllers; the null checks cover a destroy
		// that happens before onCreate assigned them.
		super.onDestroy();
		if (mCustomerMsgListController != null)
		{
			mCustomerMsgListController.cancelAllTasks();
		}
		if (mCustomerAwardListController != null)
		{
			mCustomerAwardListController.cancelAllTasks();
		}
		if (mCustomerMsgDeleteController != null)
		{
			mCustomerMsgDeleteController.cancelAllTasks();
		}
	}

	/**
	 * 删除时记得确认
	 */
	void remindDeleteConfirm()
	{
		// Choosing yes sends a delete with the pending entry's type, as a string, and its id;
		// DeleteMsgView then reloads page 0. Choosing no only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("是否确认删除?")
				.setPositiveButton("是", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String msgType = String.valueOf(mWaitForDelMessageInfo.getMsgType());
						mCustomerMsgDeleteController.sendMsgDelete(new DeleteMsgView(), msgType,
								mWaitForDelMessageInfo.getMsgId());
					}
				}).setNegativeButton("否", null).create().show();
	}

	// ///////////////////////////////////////////////////////////
	class MyAdapter extends BaseAdapter
	{

		/**
		 * Adapter over mMsgEntityList; an item's id is its position, and the row's look depends on
		 * the entry type and on mShowListType.
		 */
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return mMsgEntityList.size();
		}

		@Override
		public Object getItem(int index)
		{
			return mMsgEntityList.get(index);
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates a row only when none is recycled and caches its child views in a Holder
			// kept as the row's tag.
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.msgview_item, null);
				convertView.setBackgroundResource(R.color.common_bg_gray);
				holder.iconType = (ImageView) convertView.findViewById(R.id.icon_type);
				holder.iconDetail = (ImageView) convertView.findViewById(R.id.icon_detail);
				holder.btnDelete = (Button) convertView.findViewById(R.id.btn_msgdelete);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txtInfo = (TextView) convertView.findViewById(R.id.txt_info);
				holder.txtEndDayCount = (TextView) convertView.findViewById(R.id.txt_end_daycount);
				holder.linePercent = (ImageView) convertView.findViewById(R.id.line_red_item);
				holder.txtPercent = (TextView) convertView.findViewById(R.id.txt_percent_item);
				holder.layoutMsgitem = (RelativeLayout) convertView.findViewById(R.id.layout_msgitem);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			// recycled rows must point their delete button at the current position
			holder.btnDelete.setTag(position);
			holder.txtTitle.setText(mMsgEntityList.get(position).getMsgName());
			// Type 1 rows show validity, days remaining and a progress line with a percentage; all
			// other types show the post time and hide those parts.
			if ((mMsgEntityList.get(position).getMsgType()) == 1)
			{
				holder.iconType.setImageResource(R.drawable.icon_activity);
				holder.iconDetail.setImageResource(R.drawable.icon_activity_detail);
				holder.txtInfo.setText("有效期: " + mMsgEntityList.get(position).getValidDate());
				holder.txtEndDayCount.setVisibility(View.VISIBLE);
				float floatPercent = 0;
				holder.txtEndDayCount.setText("距离活动结束还有 " + String.valueOf(mMsgEntityList.get(position).getDayRemain()) + " 天");
				holder.linePercent.setVisibility(View.VISIBLE);
				holder.txtPercent.setVisibility(View.VISIBLE);
				String strPercent = String.valueOf(mMsgEntityList.get(position).getProgressPercent()) + "%";
				holder.txtPercent.setText(strPercent);
				// Turns the integer percent into a fraction, e.g. 50 becomes 0.5.
				floatPercent = (float) mMsgEntityList.get(position).getProgressPercent() / 100;
				// /计算数字的长度以便在设置线条长度的时候改变,不让备注文字换行
				Rect bounds = new Rect();
				TextPaint paint = ((TextView) convertView.findViewById(R.id.txt_percent_item)).getPaint();
				// The label width is subtracted so the line and its label fit on one row. For
				// example, width 1080, offset 30 and label width 60 at 50% give (1080 - 60 - 60) *
				// 0.5 = 480 px.
				paint.getTextBounds(strPercent, 0, strPercent.length(), bounds);
				int nWidthForPercent = bounds.width();
				float fLength = (mScreenWidth - mOffset * 2 - nWidthForPercent) * floatPercent;

				ViewGroup.LayoutParams para = holder.linePercent.getLayoutParams();
				// Fixed thickness in pixels; only the width follows the progress.
				para.height = 6;
				para.width = (int) fLength;
				holder.linePercent.setLayoutParams(para);
			}
			else
			{
				holder.iconType.setImageResource(R.drawable.icon_message);
				holder.iconDetail.setImageResource(R.drawable.icon_msg_detail);
				holder.txtInfo.setText("发表时间: " + mMsgEntityList.get(position).getMsgTime());
				holder.txtEndDayCount.setVisibility(View.INVISIBLE);
				holder.linePercent.setVisibility(View.INVISIBLE);
				holder.txtPercent.setVisibility(View.INVISIBLE);
			}
			// Detail mode shows the arrow icon, and delete mode swaps it for the delete button.
			if (mShowListType == 0)
			{
				holder.iconDetail.setVisibility(View.VISIBLE);
				holder.btnDelete.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.iconDetail.setVisibility(View.INVISIBLE);
				holder.btnDelete.setVisibility(View.VISIBLE);
			}
			// A fresh listener is bound on each call, and it reads the position from the tag at
			// click time, so a recycled row deletes the entry it currently shows.
			holder.btnDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mWaitForDelMessageInfo = mMsgEntityList.get((Integer) v.getTag());
					remindDeleteConfirm();
				}
			});
			return convertView;
		}

		class Holder
		{
			ImageView iconType;
			TextView txtTitle;
			ImageView iconDetail;
			Button btnDelete;
			TextView txtInfo;
			TextView txtEndDayCount;
			TextView txtPercent;
			ImageView linePercent;
			RelativeLayout layoutMsgitem;
		}
	}

	// ///////////////////////////////////////////////////////////

	class UpdateAwardListView extends BaseController.CommonUpdateViewAsyncCallback<CustomerAwardListRequest>
	{
		/**
		 * True for reloads from page 0, which clear the list; false for scroll-triggered appends.
		 */
		private boolean isPullRefresh = false;

		public UpdateAwardListView(boolean isRefresh)
		{
			isPullRefresh = isRefresh;
		}

		@Override
		public void onPostExecute(CustomerAwardListRequest result)
		{
			// A reload clears the rows and resets the page before the new results are appended, so
			// a page-2 append simply adds its entries after pages 0 and 1.
			mListView.hideRefreshView();
			if (isPullRefresh)
			{
				mMsgEntityList.clear();
				currentPageno = 0;
			}
			hasNextPage = result.getMore();
			currentstate = NOLOADING;
			mMsgEntityList.addAll(result.getListEntityArray());
			refreshListView();
		}

		@Override
		public void onException(IException caughtException)
		{
			// Resets the loading state and the page index so a later scroll requests the failed page
			// again, and shows the error; the existing rows are kept.
			currentstate = NOLOADING;
			if (!isPullRefresh)
			{
				currentPageno -= 1;
			}
			mListView.hideRefreshView();
			showErrorToast(caughtException);
		}
	}

	// ///////////////////////////////////////////////////////////

	class UpdateMsgListView extends BaseController.CommonUpdateViewAsyncCallback<CustomerMsgListRequest>
	{
		/**
		 * Same flag as in UpdateAwardListView, here for message-list requests.
		 */
		private boolean isPullRefresh = false;

		public UpdateMsgListView(boolean isRefresh)
		{
			isPullRefresh = isRefresh;
		}

		@Override
		public void onPostExecute(CustomerMsgListRequest result)
		{
			// Handles message results the same way as UpdateAwardListView handles award results:
			// clear on reload, record the more flag, then append and redraw.
			mListView.hideRefreshView();
			if (isPullRefresh)
			{
				mMsgEntityList.clear();
				currentPageno = 0;
			}
			hasNextPage = result.getMore();
			currentstate = NOLOADING;
			mMsgEntityList.addAll(result.getListEntityArray());
			refreshListView();
		}

		@Override
		public void onException(IException caughtException)
		{
			// Clears the loading state, takes back the page index and hides the refresh indicator so
			// the failed page can load again after an error.
			currentstate = NOLOADING;
			if (!isPullRefresh)
			{
				currentPageno -= 1;
			}
			mListView.hideRefreshView();
			showErrorToast(caughtException);
		}
	}

	// ///////////////////////////////////////////////////////////////////
	class DeleteMsgView extends BaseController.CommonUpdateViewAsyncCallback<CustomerMsgDeleteRequest>
	{

		@Override
		public void onPostExecute(CustomerMsgDeleteRequest result)
		{
			// A successful delete always reloads the message list, because the delete button is
			// visible only in message mode.
			mListView.setRefreshing();
			currentstate = LOADING;
			currentPageno = 0;
			mCustomerMsgListController.sendMsgList(new UpdateMsgListView(true), String.valueOf(currentPageno), "0",
					"true", "true");

		}

		@Override
		public void onException(IException caughtException)
		{
			// On failure only a toast is shown, and the list is not reloaded.
			showErrorToast(caughtException);
		}
	}
}
