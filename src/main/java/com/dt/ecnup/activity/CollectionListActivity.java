/*
 * Shows the user's collection as a paged, pull-to-refresh list and opens a detail screen for a
 * tapped entry. A pull, the first launch, or a returned "ifchangeSaved" flag asks the controller
 * for page 0 through an UpdateCollectionListView(true) callback, which clears and refills
 * mEntityList. Scrolling to the end asks for the next page through a false callback, which
 * appends. The currentstate flag keeps only one scroll-triggered request in flight, and
 * hasNextPage, taken from each reply, decides whether another page is asked for. MyAdapter reads
 * the shared mEntityList directly and loads two icons per row through separate image fetchers
 * whose caches follow the activity lifecycle.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerFavListController;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.CustomerFavListRequest;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.imgload.ImageCache;
import net.pridera.framework.imgload.ImageFetcher;

public class CollectionListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private Button mBtnBack = null;
	/**
	 * LOADING and NOLOADING are the two values of currentstate; onScroll starts a page request
	 * only while it is NOLOADING, and every reply or error sets it back.
	 */
	private static final int LOADING = 0;
	private static final int NOLOADING = 1;
	/**
	 * Request code passed to startActivityForResult in onItemClick and matched again in
	 * onActivityResult.
	 */
	private static final int INFO_RESULT = 1;
	private CustomerFavListController mCustomerFavListController = null;
	private PullToRefreshListView mListView;
	private MyAdapter myAdapter = null;
	public ArrayList<ListEntity> mEntityList = new ArrayList<ListEntity>();
	/**
	 * Set from the last reply's getMore(); while false, scrolling to the end asks for nothing.
	 */
	private boolean hasNextPage = false;
	private int currentstate = NOLOADING;
	/**
	 * Page number last requested, sent to the controller as a string; reset to 0 for a full reload
	 * and raised by one for each scroll-triggered page.
	 */
	private int currentPageno = 0;
	private TextView mNoListRemind;
	/**
	 * Two fetchers with separate cache names, so subject and knowledge icons are cached and given
	 * placeholders independently; both are created at the end of onCreate and used by MyAdapter
	 * and the lifecycle methods.
	 */
	private ImageFetcher imageSubjectFetcher = null;
	private ImageFetcher imgKnowledgeFetcher = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		((TextView) findViewById(R.id.comm_txt_title)).setText("我的收藏");
		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);
		mNoListRemind = (TextView)findViewById(R.id.txt_coll_nolist);
		
		mListView = (PullToRefreshListView) findViewById(R.id.list_collection);
		mListView.setOnScrollListener(this);
		// A pull always reloads from page 0; the label records when the pull happened, formatted
		// from the current clock with date, time and abbreviations.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				currentstate = LOADING;
				currentPageno = 0;
				// The true flag makes the callback clear the list before adding page 0, so the
				// rows are replaced rather than appended; a page still on its way is dropped.
				mCustomerFavListController.cancelFavList();
				mCustomerFavListController.sendFavList(new UpdateCollectionListView(true), String.valueOf(currentPageno));
				
			}

		});
		mListView.setOnItemClickListener(this);
		
		
		// 为ListView设置Adapter来绑定数据
		if (myAdapter == null) {
			myAdapter = new MyAdapter(this);
		}
		// The adapter is set on the inner ListView from getRefreshableView, not on the
		// pull-to-refresh wrapper.
		mListView.getRefreshableView().setAdapter(myAdapter);
		
		// The controller must exist before any request; the refresh listener set above only calls
		// it later, when the user pulls.
		mCustomerFavListController = new CustomerFavListController();
		// On recreation from saved state no request is made here; onRestoreInstanceState puts back
		// the saved list, page number and hasNextPage instead.
		if (savedInstanceState == null) {
			mListView.setRefreshing();
			currentstate = LOADING;
			mCustomerFavListController.sendFavList(new UpdateCollectionListView(true), String.valueOf(currentPageno));
		}
		
		// 初始化科目图和知识点图
		initImageSubjectFetcher();
		// Both fetchers must exist before onResume runs, since it calls them without a null check.
		initImgKnowledgeFetcher();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets image work run again after onPause told both fetchers to exit early.
		imageSubjectFetcher.setExitTasksEarly(false);
		imgKnowledgeFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, pending image tasks are told to stop early and each cache is flushed,
		// subject first, then knowledge.
		imageSubjectFetcher.setExitTasksEarly(true);
		imageSubjectFetcher.flushCache();
		imgKnowledgeFetcher.setExitTasksEarly(true);
		imgKnowledgeFetcher.flushCache();
	}

	/**
	 * 初始化科目图。
	 */
	private void initImageSubjectFetcher() {
		// Thumbnails are sized to the pic_max_width dimension in pixels; each of the two fetchers
		// asks for a quarter of app memory, so together they ask for half.
		int mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "pic_subject");
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory

		imageSubjectFetcher = new ImageFetcher(this, mImageThumbSize);
		imageSubjectFetcher.addImageCache(cacheParams);
		imageSubjectFetcher.setLoadingImage(R.drawable.icon_bg_knowledge);
		imageSubjectFetcher.setImageFadeIn(false);
	}
	
	/**
	 * 初始化知识点图。
	 */
	private void initImgKnowledgeFetcher() {
		int mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "pic_knowledge");
		cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache to 25% of app memory

		imgKnowledgeFetcher = new ImageFetcher(this, mImageThumbSize);
		imgKnowledgeFetcher.addImageCache(cacheParams);
		imgKnowledgeFetcher.setLoadingImage(R.drawable.icon_knowledge);
		imgKnowledgeFetcher.setImageFadeIn(false);
	}

	// 刷新ListView
	void refreshListView() {
		// The empty-list notice is visible exactly when mEntityList has no rows; the adapter is
		// then told to redraw from the list as it stands.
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

		// Fires when the last row is on screen: with 5 rows above, 6 visible and 11 in all, 5 + 6
		// >= 11 starts a load; currentstate stops the many further scroll events from sending
		// duplicate requests until the reply arrives.
		if (hasNextPage && firstVisibleItem + visibleItemCount >= totalItemCount
				&& currentstate == NOLOADING) {
			currentstate = LOADING;
			mListView.showFooterView();
			// The page number moves on before the request, so page 2 is sent after page 1 has been
			// shown.
			currentPageno++;
			mCustomerFavListController.sendFavList(new UpdateCollectionListView(false), String.valueOf(currentPageno));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The pull-to-refresh list counts its header views in position, so they are subtracted to
		// get the index into mEntityList; with one header, position 1 is the first entry.
		position = position- mListView.getRefreshableView().getHeaderViewsCount();
		
		ListEntity selectedInfo = mEntityList.get (position);
		// The detail screen gets source 2 and the selected entity, and is started for a result so
		// a change it reports can trigger a reload.
		Intent intent = new Intent(this, MovieInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("source", 2);
		bundle.putSerializable("list_entity", selectedInfo);
		intent.putExtras(bundle);
		startActivityForResult(intent, INFO_RESULT);
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        switch(requestCode) {   
        case INFO_RESULT:   
            if(resultCode == Activity.RESULT_OK){   
                Bundle bundle = data.getExtras();
                // A true "ifchangeSaved" reloads the list from page 0 the same way a pull does; a
                // false or absent flag, or any result other than RESULT_OK, leaves the list as it
                // is.
                boolean ifchangeSaved = bundle.getBoolean("ifchangeSaved");
               if(ifchangeSaved){
            	   // 刷新列表
            	   mListView.setRefreshing();
   				currentstate = LOADING;
   				currentPageno = 0;
   				mCustomerFavListController.cancelFavList();
   				mCustomerFavListController.sendFavList(new UpdateCollectionListView(true), String.valueOf(currentPageno));
               }
               
            }   
            break;   
        default:   
            break;   
        }   
    }
	
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		// The whole list, the paging flag and the page number are saved so a recreated activity
		// can show the same rows without asking again.
		outState.putSerializable("collection_list", mEntityList);
		outState.putBoolean("hasnext_page", hasNextPage);
		// A page still on its way is cancelled with this screen, so its number is not kept.
		outState.putInt("current_pageno", currentstate == LOADING && currentPageno > 0 ? currentPageno - 1 : currentPageno);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		
		// Replaces the list object; MyAdapter reads the mEntityList field on every call, so it
		// sees the restored rows once refreshListView notifies it.
		mEntityList = (ArrayList<ListEntity>) savedInstanceState.getSerializable("collection_list");
		hasNextPage = savedInstanceState.getBoolean("hasnext_page");
		currentPageno = savedInstanceState.getInt("current_pageno");
		
		refreshListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes both image caches, then cancels any tasks the controller still holds.
		imageSubjectFetcher.closeCache();
		imgKnowledgeFetcher.closeCache();
		
		if (mCustomerFavListController != null) {
			mCustomerFavListController.cancelAllTasks();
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
	 * Callback for one list request; the flag given at construction decides whether the reply
	 * replaces the rows (page 0) or is appended (later pages).
	 */
	class UpdateCollectionListView extends
			BaseController.CommonUpdateViewAsyncCallback<CustomerFavListRequest> {
		private boolean isPullRefresh = false;
		
		public UpdateCollectionListView(boolean isRefresh){
			isPullRefresh = isRefresh;
		}

		@Override
		public void onPostExecute(CustomerFavListRequest result) {
			// The refresh view is hidden first, whether this reply came from a pull or a page
			// load.
			mListView.hideRefreshView();
			if(isPullRefresh){
				mEntityList.clear();
				currentPageno = 0;
			}
			// Clearing currentstate re-enables scroll loading, and hasNextPage from the reply
			// decides whether it will ask again.
			hasNextPage = result.getMore();
			currentstate = NOLOADING;
			mEntityList.addAll(result.getListEntityArray());
			refreshListView();
			
		}

		@Override
		public void onException(IException ex) {
			// On failure the state goes back to NOLOADING so another pull or scroll can retry; the
			// rows are left unchanged and a failed page is asked for again.
			currentstate = NOLOADING;
			if (!isPullRefresh) {
				currentPageno--;
			}
			mListView.hideRefreshView();
			showErrorToast(ex);
		}

	}
	
	/**
	 * Row adapter over the outer mEntityList; row ids are simply positions.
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
			
			// A row is inflated only when no recycled view is given, and its child views are kept
			// in a Holder tag so recycled rows skip the findViewById lookups.
			if (null == convertView) {
				holder = new Holder();
				
				convertView = mInflater.inflate(R.layout.listview_item, null);
				convertView.setBackgroundResource(R.color.common_bg_gray);
				holder.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
				holder.txtGradeCount = (TextView)convertView.findViewById(R.id.text_grade_count);
				holder.txtInfo = (TextView)convertView.findViewById(R.id.txt_info);
				holder.txtLikeCount = (TextView)convertView.findViewById(R.id.txt_like_count);
				holder.txtCupCount = (TextView)convertView.findViewById(R.id.txt_cup_count);
				holder.img_Subject = (ImageView)convertView.findViewById(R.id.icon_bgcolor);
				holder.img_Knowledge = (ImageView)convertView.findViewById(R.id.icon_thumnil);
				
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();

			}
			
			holder.txtTitle.setText(mEntityList.get(position).getTitle());
			
			String grade = String.valueOf(mEntityList.get(position).getGradeNumber());
			holder.txtGradeCount.setText(grade);
			
			// The info line joins book name, " | ", then grade and subject with no separator
			// between the last two.
			String info = mEntityList.get(position).getBookName() + " | "
					+ mEntityList.get(position).getGrade() + mEntityList.get(position).getSubject();
			holder.txtInfo.setText(info);
			
			String likecount = String.valueOf(mEntityList.get(position).getFavCount());
			holder.txtLikeCount.setText(likecount);
			
			// 影片播放次数
			String cupcount = String.valueOf(mEntityList.get(position).getPlayCount());
			holder.txtCupCount.setText(cupcount);
			
			// 开始下载图片
			imageSubjectFetcher.loadImage(mEntityList.get(position).getSubjectIconUrl(), holder.img_Subject);
			// Each bind starts icon loads from both fetchers for this position, each showing the
			// placeholder set in its init method until the image is ready.
			imgKnowledgeFetcher.loadImage(mEntityList.get(position).getKnowledgeIconUrl(), holder.img_Knowledge);

			return convertView;
		}

		class Holder {
			TextView txtTitle;
			TextView txtGradeCount;
			TextView txtInfo;
			TextView txtLikeCount;
			TextView txtCupCount;
			ImageView img_Subject;
			ImageView img_Knowledge;
		}

	}
	
	
	/**
	 * Second row adapter that keeps its own list reference instead of the outer field, fills the
	 * same row layout's text views, and loads no images.
	 */
	public class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<ListEntity> mList;

		public MyListViewAdapter(Context context, ArrayList<ListEntity> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}
		
		/**
		 * Swaps in the given list object, not a copy, and redraws; later changes to that list show
		 * on the next notify.
		 */
		public void refresh(ArrayList<ListEntity> list) {
			mList = list;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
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
				
				convertView = mInflater.inflate(R.layout.listview_item, null);
				convertView.setBackgroundResource(R.color.common_bg_gray);
				holder.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
				holder.txtGradeCount = (TextView)convertView.findViewById(R.id.text_grade_count);
				holder.txtInfo = (TextView)convertView.findViewById(R.id.txt_info);
				holder.txtLikeCount = (TextView)convertView.findViewById(R.id.txt_like_count);
				holder.txtCupCount = (TextView)convertView.findViewById(R.id.txt_cup_count);
				
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();

			}
			
			holder.txtTitle.setText(mList.get(position).getTitle());
			
			String grade = String.valueOf(mList.get(position).getGradeNumber());
			holder.txtGradeCount.setText(grade);
			
			String info = mList.get(position).getBookName() + " | "
					+ mList.get(position).getGrade() + mList.get(position).getSubject();
			holder.txtInfo.setText(info);
			
			String likecount = String.valueOf(mList.get(position).getFavCount());
			holder.txtLikeCount.setText(likecount);
			
			String cupcount = String.valueOf(mList.get(position).getPlayCount());
			holder.txtCupCount.setText(cupcount);

			return convertView;
		}

		class Holder {
			TextView txtTitle;
			TextView txtGradeCount;
			TextView txtInfo;
			TextView txtLikeCount;
			TextView txtCupCount;
			
		}

	}
}
