/*
 * Shows a searchable, filterable, paged list of ListEntity rows, loaded through SearchController
 * requests. Each fresh load (view creation, pull down, Enter in the search box, clearing the box,
 * a filter result, a saved change on the detail screen, or the refresh flag on resume) sends a
 * page-0 search whose callback replaces mEntityList. Scrolling to the bottom asks for the next
 * page and appends to it. The search key, grade and knowledge filters, page number and more-pages
 * flag are read by every request and kept in the Bundle across recreation. The filter button
 * fetches two configs in parallel and opens the filter screen once both have arrived; its result
 * comes back through fakeonActivityResult, which the host activity must call.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.controllers.ConfigGradesController;
import com.dt.ecnup.controllers.ConfigKnowledgesController;
import com.dt.ecnup.controllers.SearchController;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dt.ecnup.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dt.ecnup.models.ConfigGradeEntity;
import com.dt.ecnup.models.ConfigKnowledgeEntity;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.ConfigGradesRequest;
import com.dt.ecnup.request.ConfigKnowledgesRequest;
import com.dt.ecnup.request.SearchRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.imgload.ImageCache;
import net.pridera.framework.imgload.ImageFetcher;

public class ListFragment extends BaseFragment implements AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * Request codes for activities started on the host activity; fakeonActivityResult tells the
	 * returning screen apart by these values.
	 */
	private static final int LISTITEM_SELECTED = 2000; // 从详情页返回
	private static final int SHAIXUAN_KEYWORDPAGE = 1000;
	/**
	 * Guards paging: onScroll only asks for another page while the state is NOLOADING, so one
	 * bottom-of-list scroll sends one request.
	 */
	private static final int LOADING = 0;
	private static final int NOLOADING = 1;

	private Button mShaixuanBtn;
	private PullToRefreshListView mListView;
	private EditText mSearchEditText;
	private TextView mSearchNoList; //无搜索队列
	private MyAdapter myAdapter = null;
	/**
	 * The adapter reads this field on every call rather than holding its own reference, so
	 * replacing the list after recreation is still shown.
	 */
	public ArrayList<ListEntity> mEntityList = new ArrayList<ListEntity>();
	private String mSearchKey = "";
	private SearchController mSearchController = null;
	private ConfigGradesController mConfigGradesController = null;
	private ConfigKnowledgesController mConfigKnowledgesController = null;
	private ProgressDialog pd = null;
	private boolean hasNextPage = false;
	private int currentstate = NOLOADING;
	private String knowledgepoint = "";
	private String grades = "";
	/**
	 * Zero-based page index sent with each search; a refresh resets it to 0 and each page-load
	 * scroll adds one.
	 */
	private int currentPageno = 0;
	/**
	 * Counts config responses received since the last startGetConfigInfo; the filter screen opens
	 * when it reaches 2.
	 */
	private int sendConfigCount = 0; // 用来标识是否两个配置都拿到数据了
	private ArrayList<ConfigGradeEntity> mConfigGradeArray = new ArrayList<ConfigGradeEntity>();
	private ArrayList<ConfigKnowledgeEntity> mConfigKnowledgeArray = new ArrayList<ConfigKnowledgeEntity>();
	private View clearView;
	private ImageFetcher imageSubjectFetcher = null;
	private ImageFetcher imgKnowledgeFetcher = null;

	public ListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_fragment, container, false);
		initListView(view);
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getActivity());
		}
		mSearchController = new SearchController();
		mConfigGradesController = new ConfigGradesController(-1);
		mConfigKnowledgesController = new ConfigKnowledgesController(-1);
		// The refreshable view is the plain ListView inside the pull-to-refresh wrapper, so the
		// adapter goes on it and its header rows shift item positions.
		mListView.getRefreshableView().setAdapter(myAdapter);
		if (savedInstanceState != null) {
			// 实例状态已保存，需要恢复
			mSearchKey = savedInstanceState.getString("search_key", "");
			knowledgepoint = savedInstanceState.getString("knowledgeresult", "");
			grades = savedInstanceState.getString("gradesresult", "");
			// The list is restored, but a fresh page-0 request is still sent just below and will
			// replace it when it returns.
			mEntityList = (ArrayList<ListEntity>) savedInstanceState.getSerializable("history_list");
			hasNextPage = savedInstanceState.getBoolean("hasnext_page");
			currentPageno = savedInstanceState.getInt("current_pageno");
		} else {
			// 新实例
			if (SP_AppStatus.getUserGrade() >= 0) {
				grades = String.valueOf(SP_AppStatus.getUserGrade());
			}
		}
		getRequestByRefresh();
		// A kept instance keeps its fetchers and their caches when its view is made again.
		if (imageSubjectFetcher == null) {
			initImageSubjectFetcher();
			initImgKnowledgeFetcher();
		}
		return view;
	}

	/**
	 * Sets up the fetcher for subject icons with its own cache name, a 0.25 memory cache fraction,
	 * images sized to pic_max_width and a placeholder drawable.
	 */
	private void initImageSubjectFetcher() {
		int mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "pic_subject");
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
		imageSubjectFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		imageSubjectFetcher.addImageCache(cacheParams);
		imageSubjectFetcher.setLoadingImage(R.drawable.icon_bg_knowledge);
		imageSubjectFetcher.setImageFadeIn(false);
	}

	/**
	 * Same setup as the subject fetcher, but with a separate cache name and a different
	 * placeholder, so the two icon kinds do not share cache entries.
	 */
	private void initImgKnowledgeFetcher() {
		int mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "pic_knowledge");
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
		imgKnowledgeFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		imgKnowledgeFetcher.addImageCache(cacheParams);
		imgKnowledgeFetcher.setLoadingImage(R.drawable.icon_knowledge);
		imgKnowledgeFetcher.setImageFadeIn(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets image work that was told to stop early in onPause run again.
		imageSubjectFetcher.setExitTasksEarly(false);
		imgKnowledgeFetcher.setExitTasksEarly(false);
		// The flag is cleared before reloading, so the refresh happens once per time it is set;
		// the grade filter is reset to the stored user grade and the knowledge filter is kept.
		if (SP_AppStatus.isNeedRefreshSerach()) {
			SP_AppStatus.setNeedRefreshSerach(false);
			grades = "";
			if (SP_AppStatus.getUserGrade() >= 0) {
				grades = String.valueOf(SP_AppStatus.getUserGrade());
			}
			getRequestByRefresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending image tasks early and writes out cache data while the fragment is not
		// visible.
		imageSubjectFetcher.setExitTasksEarly(true);
		imageSubjectFetcher.flushCache();
		imgKnowledgeFetcher.setExitTasksEarly(true);
		imgKnowledgeFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes both caches and cancels every outstanding search and config request so no
		// callback runs after the fragment is gone.
		imageSubjectFetcher.closeCache();
		imgKnowledgeFetcher.closeCache();
		mSearchController.cancelAllTasks();
		mConfigGradesController.cancelAllTasks();
		mConfigKnowledgesController.cancelAllTasks();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones read back in onCreateView; the list is stored as a Serializable.
		outState.putString("search_key", mSearchKey);
		outState.putString("knowledgeresult", knowledgepoint);
		outState.putString("gradesresult", grades);
		outState.putSerializable("history_list", mEntityList);
		outState.putBoolean("hasnext_page", hasNextPage);
		outState.putInt("current_pageno", currentPageno);
	}

	/**
	 * Starts a first-page load: shows the refresh header, marks loading so onScroll sends no page
	 * load meanwhile, and resets the page to 0.
	 */
	private void getRequestByRefresh() {
		mListView.setRefreshing(); // 显示刷新状态
		currentstate = LOADING;
		currentPageno = 0;
		// A page or search still on its way is dropped, so its rows cannot land after these.
		mSearchController.cancelSearch();
		// The callback is built with true, so its result replaces the current rows instead of
		// appending.
		mSearchController.sendSearch(new UpdateHotListView(true), String.valueOf(currentPageno), mSearchKey, grades, knowledgepoint, "0", "true");
	}

	private void initListView(View view) {

		mShaixuanBtn = (Button) view.findViewById(R.id.btn_shaixuan);
		mShaixuanBtn.setOnClickListener(this);
		mSearchNoList = (TextView) view.findViewById(R.id.txt_sea_nolist);
		mSearchNoList.setVisibility(View.INVISIBLE); // 初始隐藏
		mSearchEditText = (EditText) view.findViewById(R.id.edt_search);
		mSearchEditText.setText(mSearchKey);
		mSearchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch itself, so focus and
				// cursor placement work as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSearchEditText.setCursorVisible(true);
					clearView.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		mSearchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					switch (keyCode) {

					// Enter hides the cursor, clear button and keyboard, then takes the trimmed
					// text as the new key and reloads from page 0.
					case KeyEvent.KEYCODE_ENTER: // 当是回车键的时候
						mSearchEditText.setCursorVisible(false);
						clearView.setVisibility(View.INVISIBLE);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						mSearchKey = mSearchEditText.getText().toString().trim();
						getRequestByRefresh();
						break;
					case KeyEvent.KEYCODE_BACK:
						mSearchEditText.setCursorVisible(false);
						clearView.setVisibility(View.INVISIBLE);
						break;
					default:
						break;

					}
				}

				// Returning false leaves the key to the EditText's own handling, so the typed
				// Enter and the Back key still take effect.
				return false;

			}
		});
		clearView = view.findViewById(R.id.clear_layout);
		clearView.setOnClickListener(this);
		clearView.setVisibility(View.INVISIBLE);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list_buser);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds the last-updated label from the current time, with abbreviated date and
				// time, shown in the pull header.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Same steps as getRequestByRefresh except that the header is already showing
				// because the user pulled it.
				currentstate = LOADING;
				currentPageno = 0;
				mSearchController.cancelSearch();
				mSearchController.sendSearch(new UpdateHotListView(true), String.valueOf(currentPageno), mSearchKey, grades, knowledgepoint, "0", "true");
				// 下拉刷新
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Turns the ListView position into a list index by subtracting header rows; for
				// example position 1 with one header gives index 0.
				position = position - mListView.getRefreshableView().getHeaderViewsCount();
				ListEntity selectedInfo = mEntityList.get(position);
				Intent intent = new Intent(getActivity(), MovieInfoActivity.class);
				Bundle bundle = new Bundle();
				// Passes the chosen entity to the detail screen; its result later decides whether
				// the list is reloaded.
				bundle.putInt("source", 2);
				bundle.putSerializable("list_entity", selectedInfo);
				intent.putExtras(bundle);
				getActivity().startActivityForResult(intent, LISTITEM_SELECTED);

			}
		});
	}

	/**
	 * 同时获取年级和知识点配置
	 */
	private void startGetConfigInfo() {
		// Reset so that responses left from an earlier attempt do not count toward this one.
		sendConfigCount = 0;
		startPd("\u64cd\u4f5c\u63d0\u793a", "\u6570\u636e\u83b7\u53d6\u4e2d,\u8bf7\u7a0d\u5019...");
		mConfigGradesController.sendConfigGrades(new UpdateGradesConfig());
		mConfigKnowledgesController.sendConfigKnowledges(new UpdateKnowledgeConfig());
	}

	private void startPd(String title, String message) {
		pd = ProgressDialog.show(getActivity(), title, message);
		// Cancelable so the user can back out; cancelling stops both config requests, so neither
		// callback opens the filter screen.
		pd.setCancelable(true);
		pd.setIndeterminate(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mConfigGradesController.cancelConfigGrades();
				mConfigKnowledgesController.cancelConfigKnowledges();
			}
		});

	}

	/**
	 * gotoShaixuanActivity
	 */
	private void gotoShaixuanActivity() {
		Intent shaixuanIntent = new Intent(getActivity(), ShaixuanActivity.class);
		Bundle mBundle = new Bundle();
		// Sends both config lists and the current grade and knowledge selection; the result
		// carries back the same two selection keys.
		mBundle.putSerializable("config_gradeArray", mConfigGradeArray);
		mBundle.putSerializable("knowledge_gradeArray", mConfigKnowledgeArray);
		mBundle.putString("gradesresult", grades);
		mBundle.putString("knowledgeresult", knowledgepoint);
		shaixuanIntent.putExtras(mBundle);
		getActivity().startActivityForResult(shaixuanIntent, SHAIXUAN_KEYWORDPAGE);
	}

	/**
	 * 伪造onActivityResult函数，由宿主Activity转发结果
	 */
	public void fakeonActivityResult(int requestCode, int resultCode, Intent data) {
		// A filter result clears the search text, takes the chosen grade and knowledge values and
		// reloads from page 0; a canceled result changes nothing.
		if (requestCode == SHAIXUAN_KEYWORDPAGE) {
			if (resultCode == Activity.RESULT_OK) {
				Log.i("TAG", "fakeonActivityResult");
				mSearchEditText.setCursorVisible(false);
				clearView.setVisibility(View.INVISIBLE);
				mSearchKey = "";
				mSearchEditText.setText(mSearchKey);
				Bundle bundle = data.getExtras();
				knowledgepoint = bundle.getString("knowledgeresult");
				grades = bundle.getString("gradesresult");
				getRequestByRefresh();
			}
		} else if (requestCode == LISTITEM_SELECTED) {
			Log.i("TAG", "fakeonActivityResult");
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// The list is reloaded only when the detail screen reports a saved change.
				boolean ifchangeSaved = bundle.getBoolean("ifchangeSaved");
				if (ifchangeSaved) {
					getRequestByRefresh();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到底部后自动加载
		if (hasNextPage && (firstVisibleItem + visibleItemCount >= totalItemCount) && currentstate == NOLOADING) {
			// 加载更多
			currentstate = LOADING;
			mListView.showFooterView();
			currentPageno++;
			mSearchController.sendSearch(new UpdateHotListView(false), String.valueOf(currentPageno), mSearchKey, grades, knowledgepoint, "0", "true");
			return;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Other scroll states resume image loading, so icons are drawn once the fling slows to
		// touch scrolling or stops.
		if (scrollState == SCROLL_STATE_FLING)
		// 正在由于Fling动作而滚动，高速滚动数据，使之不阻塞主线程
		{
			imageSubjectFetcher.setPauseWork(true);
			imgKnowledgeFetcher.setPauseWork(true);
		} else {
			imageSubjectFetcher.setPauseWork(false);
			imgKnowledgeFetcher.setPauseWork(false);
		}

	}

	@Override
	public void onClick(View v) {
		// Both handled ids first hide the keyboard and the clear button.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		clearView.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.btn_shaixuan:
			// Keeps the untrimmed typed text as the key before the filter screen opens; a filter
			// result later clears it.
			mSearchKey = mSearchEditText.getText().toString();
			startGetConfigInfo();
			break;
		case R.id.clear_layout:
			mSearchEditText.setCursorVisible(false);
			clearView.setVisibility(View.INVISIBLE);
			// Clearing empties the key and text box and reloads page 0 with only the grade and
			// knowledge filters.
			mSearchKey = "";
			mSearchEditText.setText(mSearchKey);
			getRequestByRefresh();
			break;
		}
	}

	/**
	 * Search callback; isPullRefresh picks between replacing the rows (page 0) and appending a
	 * later page.
	 */
	class UpdateHotListView extends BaseController.CommonUpdateViewAsyncCallback<SearchRequest> {
		private boolean isPullRefresh = false;

		public UpdateHotListView(boolean isRefresh) {
			isPullRefresh = isRefresh;
		}

		@Override
		public void onPostExecute(SearchRequest result) {
			mListView.hideRefreshView();
			if (isPullRefresh) {
				// A refresh drops the old rows before adding the new page, so the list shows page
				// 0 only.
				mEntityList.clear();
				currentPageno = 0;
			}
			// The server's more-pages flag decides whether onScroll may ask for the next page.
			hasNextPage = result.getMore();
			currentstate = NOLOADING;
			mEntityList.addAll(result.getListEntityArray());
			myAdapter.notifyDataSetChanged();
			// The no-result text shows only when the whole list is empty after this response, not
			// when a later page is empty.
			if (mEntityList.size() == 0) {
				mSearchNoList.setVisibility(View.VISIBLE);
			} else {
				mSearchNoList.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onException(IException ie) {
			// On failure the loading flag is released so scrolling can retry. currentPageno was
			// already increased and is rolled back, so the retry asks for the failed page again.
			currentstate = NOLOADING;
			if (!isPullRefresh) {
				currentPageno--;
			}
			mListView.hideRefreshView();
			showErrorToast(ie);
		}
	}

	class UpdateGradesConfig extends BaseController.CommonUpdateViewAsyncCallback<ConfigGradesRequest> {

		@Override
		public void onPostExecute(ConfigGradesRequest result) {
			mConfigGradeArray = result.getConfigGradeArray();
			sendConfigCount++;
			if (sendConfigCount >= 2) {
				// 两个配置都已拿到
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				gotoShaixuanActivity();
			}

		}

		@Override
		public void onException(IException ie) {
			// 任一请求失败则重置计数
			sendConfigCount = 0;
			// The toast is tied to the dialog: once the first failure dismisses and clears pd, a
			// later failure in the same attempt shows no second toast.
			if (pd != null) {
				pd.dismiss();
				pd = null;
				showErrorToast(ie);
			}
		}

	}

	class UpdateKnowledgeConfig extends BaseController.CommonUpdateViewAsyncCallback<ConfigKnowledgesRequest> {

		@Override
		public void onPostExecute(ConfigKnowledgesRequest result) {
			// Mirror of the grade callback for knowledge options; the arrival order of the two
			// responses does not matter.
			sendConfigCount++;
			mConfigKnowledgeArray = result.getConfigKnowledgeArray();
			if (sendConfigCount >= 2) {
				// 两个配置都已拿到
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				gotoShaixuanActivity();
			}

		}

		@Override
		public void onException(IException ie) {
			// 任一请求失败则重置计数
			sendConfigCount = 0;
			if (pd != null) {
				pd.dismiss();
				pd = null;
				showErrorToast(ie);
			}
		}

	}

	/**
	 * Maps mEntityList rows onto item views; each row's size follows the shared list, so callers
	 * must call notifyDataSetChanged after changing it.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public MyAdapter(Context context) {
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mEntityList.size();
		}

		@Override
		public Object getItem(int index) {
			return mEntityList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row position is used as the id, since entities carry no id read here.
			return index;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder mHolder = null;
			// New rows are inflated once and keep their views in a Holder tag; recycled rows reuse
			// the Holder, so every field below must be set again.
			if (view == null) {
				mHolder = new Holder();
				view = mInflater.inflate(R.layout.listview_item, null);
				view.setBackgroundResource(R.color.common_bg_white);
				mHolder.titleTextView = (TextView) view.findViewById(R.id.txt_title);
				mHolder.txtGradeCount = (TextView) view.findViewById(R.id.text_grade_count);
				mHolder.txtInfo = (TextView) view.findViewById(R.id.txt_info);
				mHolder.txtLikeCount = (TextView) view.findViewById(R.id.txt_like_count);
				mHolder.txtCupCount = (TextView) view.findViewById(R.id.txt_cup_count);
				mHolder.img_Subject = (ImageView) view.findViewById(R.id.icon_bgcolor);
				mHolder.img_Knowledge = (ImageView) view.findViewById(R.id.icon_thumnil);
				view.setTag(mHolder);
			} else {
				mHolder = (Holder) view.getTag();
			}
			mHolder.titleTextView.setText(mEntityList.get(position).getTitle());
			String grade = String.valueOf(mEntityList.get(position).getGradeNumber());
			mHolder.txtGradeCount.setText(grade);
			// Joins book name, a separator and grade with subject, for example book "A", grade
			// "B", subject "C" gives "A | BC".
			String info = mEntityList.get(position).getBookName() + " | "
					+ mEntityList.get(position).getGrade() + mEntityList.get(position).getSubject();
			mHolder.txtInfo.setText(info);
			String likecount = String.valueOf(mEntityList.get(position).getFavCount());
			mHolder.txtLikeCount.setText(likecount);
			String cupcount = String.valueOf(mEntityList.get(position).getPlayCount());
			mHolder.txtCupCount.setText(cupcount);
			// Each fetcher loads into its own ImageView, shows its placeholder until the image
			// arrives, and holds off while a fling has paused it.
			imageSubjectFetcher.loadImage(mEntityList.get(position).getSubjectIconUrl(), mHolder.img_Subject);
			imgKnowledgeFetcher.loadImage(mEntityList.get(position).getKnowledgeIconUrl(), mHolder.img_Knowledge);
			return view;
		}

		/**
		 * Cached child views of one row, so a recycled row needs no view lookups.
		 */
		class Holder {
			TextView titleTextView;
			TextView txtGradeCount;
			TextView txtInfo;
			TextView txtLikeCount;
			TextView txtCupCount;
			ImageView img_Subject;
			ImageView img_Knowledge;
		}
	}
}
