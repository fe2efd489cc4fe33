/*
 * Shows a signed-in user's learning achievements: total study time, a grade ranking with a
 * three-star rating, a list of per-subject counts, and a smoothed line chart of seconds studied
 * per day. onResume uses the stored user id to decide whether to fetch data through the controller
 * or to blank everything. The callback stores the result in fields, then updateUserAchievementInfo
 * fills the text and stars, the adapter shows the subject list, and setChart rebuilds the chart.
 * mIsLoaded marks whether the fields hold fetched data; it, the two lists and the two totals are
 * saved in the instance state, so a recreated view is redrawn without a new request. The show type
 * argument selects where setChart takes the chart size from.
 */
package com.dt.ecnup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerAchievementController;
import com.dt.ecnup.models.LearnDayTimesEntity;
import com.dt.ecnup.models.LearnSubjectCountsEntity;
import com.dt.ecnup.request.CustomerArchievementRequest;
import com.dt.ecnup.utils.DtApplication;
import com.dt.ecnup.utils.SP_AppStatus;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * <p>
 * 
 * @文件名称: AchievementFragment
 * @模块描述: 成就模块Fragment
 * <p>
 */
public class AchievementFragment extends BaseFragment implements View.OnClickListener {

	private CustomerAchievementController mCustomerAchievementController = null;
	private ListView mListView = null;
	private MyListViewAdapter myAdapter;
	private ImageView mIconStar1, mIconStar2, mIconStar3, mIconChartEnd;
	private TextView mRankInfo, mRankPercentage, mTimeCount, mChartTitle, mChartEndDate;
	/**
	 * This list is shared with the adapter. The callback and state restore replace it and then
	 * pass the new list to the adapter's refresh, so both point at the same object afterwards.
	 */
	public ArrayList<LearnSubjectCountsEntity> mEntityList = new ArrayList<LearnSubjectCountsEntity>();
	/**
	 * updateUserAchievementInfo formats this as hh:mm'ss'', and it is passed to the history screen
	 * when the chart is tapped.
	 */
	private String mStudyTime = "00:00'00''";
	private Button mBtnGotoLogon, mBtnRefresh;
	private RelativeLayout mLayoutNoLogon, mLayoutChartContainer, mLayoutChartEndDate;
	private int mChartShowType, mPercentGrade; 
	private long mTotalSeconds;
	/**
	 * Set only by the success callback or by state restore, and cleared on logout; it gates
	 * fetching in onResume and the chart tap.
	 */
	private boolean mIsLoaded = false;       //是否获取到需要的信息
	//折线图
    private GraphicalView mChartView;
    /**
     * Chart size in pixels used to place the end marker; setChart fills it from the application
     * cache or from the container.
     */
    private int mMyChartViewWidth = 0, mMyChartViewHeight = 0;
    /**
     * Margins in pixels, passed to the renderer and also used to turn the last data point into
     * padding offsets.
     */
    private final int CHART_MARGINS_LEFT = 20, CHART_MARGINS_TOP = 20, CHART_MARGINS_RIGHT = 40, CHART_MARGINS_BOTTOM = 20; 
    private double mMaxYAxis, mMinYAxis;
    /**
     * setChart resets both to the number of days, so the 7 here only holds until the first chart
     * is drawn.
     */
    private int mChartXLabels = 7, mChartYLabels = 7;
    private ArrayList<LearnDayTimesEntity> mLearnDayTimesArray = new ArrayList<LearnDayTimesEntity>();
    private XYSeriesRenderer mCurrentRenderer;
    private XYMultipleSeriesRenderer mRenderer  = null;
    private XYMultipleSeriesDataset mDataset = null;
    private XYSeries mCurrentSeries;

	/**
	 * Stores the show type in the arguments so it survives recreation; onCreateView reads it back
	 * and defaults to 0 when there are no arguments.
	 */
	public static AchievementFragment newInstance(int showType) {
		AchievementFragment newFragment = new AchievementFragment();
        // Supply index input as an argument.
        Bundle bundle = new Bundle();
        bundle.putInt("showtype", showType);
        newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.achievement_fragment, container, false);
		//获取Activity显示范围参数
        Bundle args = getArguments();
        mChartShowType = 0;
        if (args != null) {
        	mChartShowType = args.getInt("showtype");
        }
		mIconStar1 = (ImageView) view.findViewById(R.id.icon_star1);
		mIconStar2 = (ImageView) view.findViewById(R.id.icon_star2);
		mIconStar3 = (ImageView) view.findViewById(R.id.icon_star3);
		mRankInfo = (TextView) view.findViewById(R.id.rank_info);
		mRankPercentage = (TextView) view.findViewById(R.id.rank_rankpercentage);
		mTimeCount = (TextView) view.findViewById(R.id.time_info);
		mListView = (ListView) view.findViewById(R.id.list_count);
		myAdapter = new MyListViewAdapter(getActivity(), mEntityList);
		mListView.setAdapter(myAdapter);
		// This runs before any saved lists are restored below, so it only redraws the initial
		// empty list.
		loadData();
		mLayoutNoLogon = (RelativeLayout) view.findViewById(R.id.layout_chart_nologon);
		mBtnGotoLogon = (Button) view.findViewById(R.id.btn_gotologon);
		mBtnRefresh = (Button) view.findViewById(R.id.btn_refresh);
		mChartTitle = (TextView) view.findViewById(R.id.chart_title);
		mLayoutChartContainer = (RelativeLayout) view.findViewById(R.id.layout_chart);
		mIconChartEnd = (ImageView) view.findViewById(R.id.icon_chart_end);
		mLayoutChartEndDate = (RelativeLayout) view.findViewById(R.id.layout_chart_enddate);
		mChartEndDate = (TextView) view.findViewById(R.id.txt_chart_enddate);
		
		mBtnGotoLogon.setOnClickListener(this);
		mBtnRefresh.setOnClickListener(this);
		mLayoutChartContainer.setOnClickListener(this);
		
		// After recreation, fetched data comes from the bundle written by onSaveInstanceState and
		// is drawn at once; if nothing had loaded, onResume fetches again.
		if (savedInstanceState != null) {
			mIsLoaded = savedInstanceState.getBoolean("is_loaded");
			if (mIsLoaded) {
				// Replacing the field alone would leave the adapter on the old list, which is why
				// refresh is called a few lines below.
				mEntityList = (ArrayList<LearnSubjectCountsEntity>) savedInstanceState.getSerializable("subject_countlist");
				mLearnDayTimesArray = (ArrayList<LearnDayTimesEntity>) savedInstanceState.getSerializable("learnday_list");
				mTotalSeconds = savedInstanceState.getLong("total_seconds");
				mPercentGrade = savedInstanceState.getInt("percent_grade");
				updateUserAchievementInfo(mTotalSeconds, mPercentGrade);
				myAdapter.refresh(mEntityList);
				setChart();
			}
		} 

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null or empty user id counts as logged out.
		if (SP_AppStatus.getUserId() != null && !SP_AppStatus.getUserId().equals("")) {
			mLayoutNoLogon.setVisibility(View.INVISIBLE);
			mChartTitle.setVisibility(View.VISIBLE);
			if (!mIsLoaded) {
				//从服务器获取最新成就信息
				getAchievementInfo();
			} else {
				//如果数据已经从服务器获取,则直接显示图形
				mLayoutChartContainer.setVisibility(View.VISIBLE);
				mIconChartEnd.setVisibility(View.VISIBLE);
				mLayoutChartEndDate.setVisibility(View.VISIBLE);
			}

		//未登录显示成就信息
		} else {
			mLayoutNoLogon.setVisibility(View.VISIBLE);
			mChartTitle.setVisibility(View.INVISIBLE);
			mLayoutChartContainer.setVisibility(View.INVISIBLE);
			mIconChartEnd.setVisibility(View.INVISIBLE);
			mLayoutChartEndDate.setVisibility(View.INVISIBLE);
			//清空数据
			mEntityList.clear();
			mLearnDayTimesArray.clear();
			mTotalSeconds = 0;
			mPercentGrade = 0;
			// With zeros this shows 00:00'00'', a "--" percentage and three empty stars.
			updateUserAchievementInfo(mTotalSeconds, mPercentGrade);
			myAdapter.notifyDataSetChanged();
			
			mIsLoaded = false;
		}
	}

	/**
     * @方法描述:  向服务器发出获得最新成就信息的请求
     */
    @SuppressWarnings("unchecked")
    void getAchievementInfo() {
    	showMsgToast("数据获取中,请稍候");
        // The controller is created on first use and then reused, so onDestroy can cancel whatever
        // it still has running.
        if (mCustomerAchievementController == null) {
        	mCustomerAchievementController = new CustomerAchievementController();
        }
    	// The result arrives in viewUpdateCallback, which either stores it and redraws, or shows
    	// the refresh button on failure.
    	mCustomerAchievementController.sendArchievement(new viewUpdateCallback());
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are saved even while mIsLoaded is false; onCreateView reads the rest back only
		// when the flag is true.
		outState.putSerializable("subject_countlist", mEntityList);
		outState.putSerializable("learnday_list", mLearnDayTimesArray);
		outState.putLong("total_seconds", mTotalSeconds);
		outState.putInt("percent_grade", mPercentGrade);
		outState.putBoolean("is_loaded", mIsLoaded);
	}

	@Override
	public void onPause() {
		super.onPause();
		// For show type 0 only: the first pause that finds an application value still 0 stores the
		// container's current size there. A size of 0 leaves it at 0, so a later pause tries
		// again. setChart reads these values back for type 0.
		if (mChartShowType == 0) {
			if (((DtApplication) this.getActivity().getApplication()).mChartViewWidth == 0) {
				((DtApplication) this.getActivity().getApplication()).mChartViewWidth = mLayoutChartContainer.getWidth();
			}
			if (((DtApplication) this.getActivity().getApplication()).mChartViewHeight == 0) {
				((DtApplication) this.getActivity().getApplication()).mChartViewHeight = mLayoutChartContainer.getHeight();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//释放所有请求
		if (mCustomerAchievementController != null) {
			// Guarded because the controller exists only after the first fetch.
			mCustomerAchievementController.cancelAllTasks();
		}
	}

    /**
     * @方法描述: 设置折线图
     */
	@SuppressWarnings("deprecation")
	void setChart() {
		// Each call starts over by removing the old chart view and building a new renderer,
		// dataset and series, so repeated fetches do not stack charts or points.
		mLayoutChartContainer.removeAllViews();
		mBtnRefresh.setVisibility(View.INVISIBLE);
		mLayoutChartContainer.setVisibility(View.VISIBLE);
		mIconChartEnd.setVisibility(View.VISIBLE);
		mLayoutChartEndDate.setVisibility(View.VISIBLE);
		//创建图形标签,重置
		if (mRenderer != null) { 
			mRenderer = null; 
		} 
		mRenderer = new XYMultipleSeriesRenderer(); 
		//重置数据集合
		if (mDataset != null) { 
			mDataset = null; 
		} 
		mDataset = new XYMultipleSeriesDataset();
		//重置X,Y数据
        if (mCurrentSeries != null) { 
            mCurrentSeries = null; 
        } 
		mCurrentSeries = new XYSeries("折线图"); 
		//根据数据集合填充每日学习时长的数据,并设置Y轴的最大值
		mChartXLabels = mLearnDayTimesArray.size();
		mChartYLabels = mLearnDayTimesArray.size();
		ArrayList<Double> yaxisArray = new ArrayList<Double>();
		// Each day becomes one point, with the list index as x and that day's seconds as y.
		for (int i = 0; i < mChartXLabels; i++) {
			yaxisArray.add((double) mLearnDayTimesArray.get(i).getSeconds());
			mCurrentSeries.add(i, yaxisArray.get(i));
		}
		//设置Y轴的最高值
		mMaxYAxis = yaxisArray.isEmpty() ? 0 : yaxisArray.get(0);
		for (int i = 1; i < mChartXLabels; i++) {
			if (mMaxYAxis < yaxisArray.get(i)) {
				mMaxYAxis = yaxisArray.get(i);
			}
		}
		//每一条刻度带来的振幅
		mMaxYAxis += mMaxYAxis / mChartYLabels;
		// Continuing the example, min = -4000/14 ≈ -285.7. Empty or all-zero data takes the else
		// branch, with fixed bounds of 14 and -1.
		if (mMaxYAxis > 0) {
			//设置Y轴的最低值,让Y轴数据起点下坠半个刻度,方便显示的结束点的效果
			mMinYAxis = 0 - mMaxYAxis / (mChartYLabels * 2);
		} else {
			mMaxYAxis = 14;
			mMinYAxis = -1;
		}
		mDataset.addSeries(mCurrentSeries); 
		
		//创建曲线样式的标签.这里设置曲线的颜色,样式
		if (mCurrentRenderer != null) {
			mCurrentRenderer = null;
		}
		mCurrentRenderer = new XYSeriesRenderer(); 
        // Adds an area fill of type BOUNDS_ALL in the common_red_mask color to the series.
        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
                XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL); 
		fill.setColor(getActivity().getResources().getColor(
				R.color.common_red_mask));
		mCurrentRenderer.addFillOutsideLine(fill);
		mCurrentRenderer.setDisplayChartValues(false);
		mCurrentRenderer.setColor(getActivity().getResources().getColor(R.color.common_red));
		//曲线宽度
		mCurrentRenderer.setLineWidth(10);
		//添加该曲线到图表中去
		mRenderer.addSeriesRenderer(mCurrentRenderer);

		//设置X,Y轴数量
		mRenderer.setXLabels(mChartXLabels);
		mRenderer.setYLabels(mChartYLabels);
		//Y轴最小值
		mRenderer.setYAxisMin(mMinYAxis);
		//Y轴最大值
		mRenderer.setYAxisMax(mMaxYAxis);
		//坐标轴风格
		mRenderer.setAxesColor(getActivity().getResources().getColor(R.color.common_bg_white));
		//不显示坐标名称
		mRenderer.setShowLabels(false);
		//不显示图例
		mRenderer.setShowLegend(false);
		//禁止拖动
		mRenderer.setPanEnabled(false, false);
		//禁止缩放
		mRenderer.setZoomEnabled(false, false);
		// 设置显示图示背景色
		mRenderer.setApplyBackgroundColor(true);
		// 设置图表背景色
		mRenderer.setBackgroundColor(getActivity().getResources().getColor(R.color.common_bg_white));
		// 设置Margins颜色
		mRenderer.setMarginsColor(getActivity().getResources().getColor(R.color.common_bg_white));
		// The array order is top, left, bottom, right. The same constants locate the last point
		// below, so changing one here also moves the end marker.
		mRenderer.setMargins(new int[] { CHART_MARGINS_TOP, CHART_MARGINS_LEFT, CHART_MARGINS_BOTTOM,
				CHART_MARGINS_RIGHT });
        mRenderer.setPointSize(10);
		
		//设置完毕,进行绘图
		mChartView = ChartFactory.getCubeLineChartView(getActivity(), mDataset, mRenderer, 0.1f);
		mLayoutChartContainer.addView(mChartView);

		// Show type 0 prefers the size cached in the application by onPause and falls back to the
		// container. Any other type reads the container directly, which gives 0 before it has been
		// laid out.
		if (mChartShowType == 0) {
			mMyChartViewWidth = ((DtApplication) this.getActivity().getApplication()).mChartViewWidth;
			if (mMyChartViewWidth == 0) {
				mMyChartViewWidth = mLayoutChartContainer.getWidth();
			}
			mMyChartViewHeight = ((DtApplication) this.getActivity().getApplication()).mChartViewHeight;
			if (mMyChartViewHeight == 0) {
				mMyChartViewHeight = mLayoutChartContainer.getHeight();
			}
		} else {
			mMyChartViewWidth = mLayoutChartContainer.getWidth();
			mMyChartViewHeight = mLayoutChartContainer.getHeight();
		}

		// mChartXLabels equals the list size, so an empty day list has no last point to mark.
		if (mChartXLabels == 0) {
			mIconChartEnd.setVisibility(View.INVISIBLE);
			mLayoutChartEndDate.setVisibility(View.INVISIBLE);
			return;
		}
		// Example with a 400 x 300 container and 7 days: cell width is (400-20-40)/7 = 48 and cell
		// height is (300-20-20)/7 = 37, both using integer division.
		int chartCellWidth = (mMyChartViewWidth - CHART_MARGINS_LEFT - CHART_MARGINS_RIGHT) / mChartXLabels;
		int chartCellHeight = (mMyChartViewHeight - CHART_MARGINS_TOP - CHART_MARGINS_BOTTOM) / mChartYLabels;
		// In the example, x lands at 20 + 7*48 = 356, the right edge of the last cell.
		int pxSeriesX = CHART_MARGINS_LEFT + mChartXLabels * chartCellWidth;
		// Converts the last value into label steps above the axis minimum, then into pixels. In
		// the example, (3500 + 285.7) / ((4000 + 285.7) / 7) ≈ 6.18 steps, times 37 plus 20 gives
		// about 248; this value is used as bottom padding.
		int pxSeriesY = (int) (CHART_MARGINS_TOP + ((mCurrentSeries.getY(mChartXLabels - 1) - mMinYAxis) / ((mMaxYAxis-mMinYAxis)/mChartYLabels) * chartCellHeight));
		mIconChartEnd.setVisibility(View.VISIBLE);
		// Both paddings are pulled back 15 pixels, giving left 341 and bottom 233 in the example.
		mIconChartEnd.setPadding(pxSeriesX - 15, 0, 0, pxSeriesY - 15);
		mChartEndDate.setVisibility(View.VISIBLE);
		mChartEndDate.setText(mLearnDayTimesArray.get(mChartXLabels-1).getDay());
		// The date label is placed with right padding equal to the container width minus x (400 -
		// 356 = 44), and sits 30 pixels above the marker offset.
		mLayoutChartEndDate.setPadding(0, 0, mMyChartViewWidth - pxSeriesX, pxSeriesY + 30);
	}

	/**
	 * @方法描述: 按钮事件响应
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 前往登录页面
		case R.id.btn_gotologon:
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
			break;
		// 前往详细成就页面
		case R.id.layout_chart:
			// The history screen opens only after data has loaded, and it receives the formatted
			// study time as study_time.
			if (mIsLoaded) {
	            Intent intent2 = new Intent(getActivity(),HistoryListActivity.class);
	            Bundle bundle = new Bundle();   
	            bundle.putString("study_time",mStudyTime);   
	            intent2.putExtras(bundle);
	            startActivity(intent2);
			} else {
				showMsgToast("成就尚未加载完成，请稍候再试");
			}
			break;
		//重新获取服务器数据
		case R.id.btn_refresh:
			// The button hides at once; onException shows it again if this request also fails.
			getAchievementInfo();
	        mBtnRefresh.setVisibility(View.INVISIBLE);
			break;
		}
	}

	private void loadData() {
		// Moves the list back to its first row and redraws it from the adapter's current list.
		mListView.setSelectionAfterHeaderView();
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新数据相关UI
	 */
	private void updateUserAchievementInfo(long totalseconds, int percentgrade) {
		// Example: 3725 seconds gives hour 1, minute 2 and second 5, shown as 01:02'05''. Hours
		// are capped at 99, while minutes and seconds still come from the full total.
		int hour = (int) totalseconds / 3600;
		if (hour > 99) {
			hour = 99;
		}
		int min = (int) totalseconds % 3600 / 60;
		int second = ((int) totalseconds % 3600) % 60;
		String strhour = String.valueOf(hour);
		// Single digits get a leading zero.
		strhour = strhour.length() == 1 ? ("0" + strhour) : strhour;
		String strmin = String.valueOf(min);
		strmin = strmin.length() == 1 ? ("0" + strmin) : strmin;
		String strsecond = String.valueOf(second);
		strsecond = strsecond.length() == 1 ? ("0" + strsecond) : strsecond;
		mStudyTime = strhour + ":" + strmin + "'" + strsecond + "''";
		mTimeCount.setText(mStudyTime);

		// The grade is divided by 10 for the shown percentage and by 1000 for the star fraction,
		// so 1000 corresponds to 100%. Example: 875 shows 87% and the second rank message, because
		// 87 is below 90.
		int ipercent = percentgrade / 10;
		String strpercent;
		// A result of 0, which includes any grade below 10, shows "--" instead of a number.
		if (ipercent == 0) {
			strpercent = "--";
		} else {
			strpercent = String.valueOf(ipercent);
		}
		if (ipercent >= 90) {
			mRankInfo.setText("同学你要保持进取");
		} else {
			mRankInfo.setText("同学您还需努力");
		}
		mRankPercentage.setText("你击败了同年级" + strpercent + "%的小伙伴");
		float rankpercent = percentgrade / 1000.0f;
		// The star step is the fraction times 6, truncated. For example, 875 gives 5.25, so step 5
		// shows full, full, half. Each step adds half a star. Grades below 167, or from 1167 up,
		// give a step outside 1 to 6 and show three empty stars.
		int star = (int) (rankpercent * 6);
		switch (star) {
		case 1:
			mIconStar1.setImageResource(R.drawable.icon_star_half);
			mIconStar2.setImageResource(R.drawable.icon_star_null);
			mIconStar3.setImageResource(R.drawable.icon_star_null);
			break;
		case 2:
			mIconStar1.setImageResource(R.drawable.icon_star_full);
			mIconStar2.setImageResource(R.drawable.icon_star_null);
			mIconStar3.setImageResource(R.drawable.icon_star_null);
			break;
		case 3:
			mIconStar1.setImageResource(R.drawable.icon_star_full);
			mIconStar2.setImageResource(R.drawable.icon_star_half);
			mIconStar3.setImageResource(R.drawable.icon_star_null);
			break;
		case 4:
			mIconStar1.setImageResource(R.drawable.icon_star_full);
			mIconStar2.setImageResource(R.drawable.icon_star_full);
			mIconStar3.setImageResource(R.drawable.icon_star_null);
			break;
		case 5:
			mIconStar1.setImageResource(R.drawable.icon_star_full);
			mIconStar2.setImageResource(R.drawable.icon_star_full);
			mIconStar3.setImageResource(R.drawable.icon_star_half);
			break;
		case 6:
			mIconStar1.setImageResource(R.drawable.icon_star_full);
			mIconStar2.setImageResource(R.drawable.icon_star_full);
			mIconStar3.setImageResource(R.drawable.icon_star_full);
			break;
		default:
			mIconStar1.setImageResource(R.drawable.icon_star_null);
			mIconStar2.setImageResource(R.drawable.icon_star_null);
			mIconStar3.setImageResource(R.drawable.icon_star_null);
			break;
		}
	}

	/**
	 * Adapter over a subject-count list. refresh assigns the new list reference rather than
	 * copying it, so later changes to that list appear after notifyDataSetChanged.
	 */
	public class MyListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private ArrayList<LearnSubjectCountsEntity> mList;

		public MyListViewAdapter(Context context,
				ArrayList<LearnSubjectCountsEntity> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		public void refresh(ArrayList<LearnSubjectCountsEntity> list) {
			mList = list;
			notifyDataSetChanged();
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
			// Rows are recycled. A new row inflates the layout once and keeps its two text views
			// in a Holder stored as the tag, and reused rows read that tag back.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();

				convertView = mInflater.inflate(R.layout.achcount_item, null);
				convertView.setBackgroundResource(R.color.common_red);
				holder.txtCount = (TextView) convertView
						.findViewById(R.id.count_number);
				holder.txtSubject = (TextView) convertView
						.findViewById(R.id.count_subject);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String count = String.valueOf(mList.get(position).getCount());
			holder.txtCount.setText(count);
			holder.txtSubject.setText(mList.get(position).getSubject());
			return convertView;
		}
		class Holder {
			TextView txtCount;
			TextView txtSubject;
		}
	}
    /**
     * @类名称: viewUpdateCallback
     * @类描述: 获取成就信息回调
     *
     */
    class viewUpdateCallback extends BaseController.CommonUpdateViewAsyncCallback<CustomerArchievementRequest> {

        /**
         * Marks the data as loaded, takes both lists and both totals from the response, and
         * redraws in the same order as state restore does.
         */
        @Override
        public void onPostExecute(CustomerArchievementRequest result) {
        	mIsLoaded = true;
        	mEntityList = result.getLearnSubjectCountsArray();
        	mLearnDayTimesArray = result.getLearnDayTimesArray();
        	mTotalSeconds = result.getTotalSeconds();
        	mPercentGrade = result.getPercentGrade();
        	updateUserAchievementInfo(mTotalSeconds, mPercentGrade);
        	myAdapter.refresh(mEntityList);
        	setChart();
        }

        /**
         * On failure the chart area is hidden and the refresh button is shown, while mIsLoaded
         * keeps its previous value.
         */
        @Override
        public void onException(IException ie) {
            showErrorToast(ie);
            mBtnRefresh.setVisibility(View.VISIBLE);
            mLayoutChartContainer.setVisibility(View.INVISIBLE);
        }
    }
}
