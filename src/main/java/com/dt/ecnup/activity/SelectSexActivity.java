/*
 * Lets the user pick a sex from a list supplied by the caller, ticks the row whose id matches the
 * current choice, and returns the tapped id as select_sexid with RESULT_OK. Nothing is fetched
 * here. The selected id and the list both come from the launching Intent, and the adapter draws
 * directly from that list.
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

import com.dt.ecnup.models.ConfigSexEntity;

import java.util.ArrayList;

public class SelectSexActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private Button mBtnBack = null;

	private ListView mListView = null;
	private MyListViewAdapter myAdapter;

	private ArrayList<ConfigSexEntity> mSexList = null;

	/**
	 * Id whose row shows the tick. The adapter's getView compares each row against this field.
	 */
	private int mSelectedSexId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlist);

		// The caller must supply selected_sex as a boxed Integer, which is unboxed to int here. It
		// must also supply sex_list, because getCount calls size on it.
		mSelectedSexId = (Integer) getIntent().getSerializableExtra("selected_sex");
		mSexList = (ArrayList<ConfigSexEntity>) getIntent().getSerializableExtra("sex_list");

		TextView txtTitle = (TextView) findViewById(R.id.comm_txt_title);
		txtTitle.setText("选择性别");

		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list_switch);
		myAdapter = new MyListViewAdapter(this,mSexList);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);
		
		loadData();
	}

	/**
	 * Resets the scroll to the top row and redraws with the list passed in.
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
		// The tapped position indexes mSexList, which is the same list the adapter renders, so the
		// row and the entry agree.
		mSelectedSexId = mSexList.get(position).getSexId();
		
		Intent resultIntent = new Intent();
		Bundle b = new Bundle();
		b.putInt("select_sexid", mSelectedSexId);
		resultIntent.putExtras(b);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	public class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<ConfigSexEntity> mList;

		public MyListViewAdapter(Context context, ArrayList<ConfigSexEntity> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		public void refresh(ArrayList<ConfigSexEntity> list) {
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
			// The position serves as the item id because entries carry no other stable id for the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The Holder cached in the view tag lets recycled rows skip the view lookups and only
			// rebind their text and tick.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.selectlist_item, null);
				holder.txtName = (TextView) convertView.findViewById(R.id.txt_sxitem);
				holder.imgSelected = (ImageView) convertView.findViewById(R.id.img_fltick);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.txtName.setText(mList.get(position).getSexName());
			// A row is ticked only when its sex id equals mSelectedSexId. INVISIBLE keeps the
			// tick's space, so row text does not shift.
			if (mSelectedSexId == mList.get(position).getSexId()) {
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
}
