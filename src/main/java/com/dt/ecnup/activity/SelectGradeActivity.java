/*
 * Shows a list of grades, ticks the one currently selected, and returns the id of the tapped grade
 * to the caller. onCreate reads the selected id and the list from the launching Intent. When the
 * list is missing or empty, it starts a ConfigGradesController request, and the
 * UpdateSelectGradesView callback later swaps the fetched list into the adapter. The activity's
 * mGradeList and the adapter's list must stay the same object, because onItemClick indexes
 * mGradeList with positions the adapter produced.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.controllers.ConfigGradesController;
import com.dt.ecnup.models.ConfigGradeEntity;
import com.dt.ecnup.request.ConfigGradesRequest;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

public class SelectGradeActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private Button mBtnBack = null;
	private ConfigGradesController mConfigGradesController = null;

	private ListView mListView = null;
	private MyListViewAdapter myAdapter;

	private ArrayList<ConfigGradeEntity> mGradeList = null;

	/**
	 * Grade id whose row shows the tick. The inner adapter reads this field directly in getView,
	 * and onItemClick overwrites it just before finishing.
	 */
	private int mSelectedGradeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlist);

		// Falls back to 9 when the caller passed no selected_grade extra. An id that matches no
		// grade leaves every row unticked.
		mSelectedGradeId = getIntent().getIntExtra("selected_grade", 9);

		mGradeList = (ArrayList<ConfigGradeEntity>) getIntent().getSerializableExtra("grades_list");
		// An empty list is put in place before the adapter is built, so getCount returns 0 while
		// the request is in flight.
		if (mGradeList == null || mGradeList.size() == 0) {
			mGradeList = new ArrayList<ConfigGradeEntity>();

			showMsgToast("数据获取中,请稍候...");
			// The controller is created only on this fetch path, which is why onDestroy checks it
			// for null before cancelling its tasks.
			mConfigGradesController = new ConfigGradesController(-1);
			mConfigGradesController.sendConfigGrades(new UpdateSelectGradesView());
		}

		TextView txtTitle = (TextView) findViewById(R.id.comm_txt_title);
		txtTitle.setText("选择年级");

		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list_switch);
		myAdapter = new MyListViewAdapter(this, mGradeList);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);

		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mConfigGradesController != null) {
			mConfigGradesController.cancelAllTasks();
		}
	}

	/**
	 * Scrolls back to the top row and asks the adapter to redraw. It runs once after setup and
	 * again when fetched grades arrive.
	 */
	private void loadData() {
		mListView.setSelectionAfterHeaderView();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Here position indexes mGradeList. This lines up with the adapter's rows only because the
		// fetch callback hands the same list to both.
		mSelectedGradeId = mGradeList.get(position).getGradeId();

		Intent resultIntent = new Intent();
		Bundle b = new Bundle();
		b.putInt("select_gradeid", mSelectedGradeId);
		resultIntent.putExtras(b);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Keeps its own reference to the grade list. refresh replaces that reference, so callers must
	 * update the activity's list too.
	 */
	public class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<ConfigGradeEntity> mList;

		public MyListViewAdapter(Context context, ArrayList<ConfigGradeEntity> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		public void refresh(ArrayList<ConfigGradeEntity> list) {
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
			// The row position doubles as the item id, since grades have no separate stable id
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row keeps its Holder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.selectlist_item, null);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_sxitem);
				holder.imgSelected = (ImageView) convertView.findViewById(R.id.img_fltick);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.txtName.setText(mList.get(position).getGradeName());

			// The tick is hidden with INVISIBLE rather than GONE, so ticked and unticked rows keep
			// the same layout.
			if (mSelectedGradeId == mList.get(position).getGradeId()) {
				holder.imgSelected.setVisibility(View.VISIBLE);
			} else {
				holder.imgSelected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class Holder {
			TextView txtName;
			ImageView imgSelected;
		}
	}

	class UpdateSelectGradesView extends BaseController.CommonUpdateViewAsyncCallback<ConfigGradesRequest> {
		@Override
		public void onPostExecute(ConfigGradesRequest request) {
			// The fetched list is stored in both the activity and the adapter before redrawing,
			// which keeps onItemClick positions valid.
			mGradeList = request.getConfigGradeArray();
			myAdapter.refresh(mGradeList);
			loadData();
		}

		@Override
		public void onException(IException exp) {
			exp.printStackTrace();
			// Only the first entry of the array returned by getErrorInfo is shown to the user.
			String errorDesc = getErrorInfo(exp)[0];
			showMsgToast(errorDesc);
		}
	}

}
