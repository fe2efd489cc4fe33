/*
 * Lets the user narrow a task list by grade and by subject on one ListView that switches among
 * three screens: a root screen with two summary rows, a grade list and a subject list. The caller
 * passes both lists and the current selections as comma-separated id strings. A synthetic "全部"
 * entry is put at index 0 of each list, the saved ids are ticked, and the row click handler edits
 * the ticks. The shared filterStatus field decides what the adapter shows, so each change is
 * followed by notifyDataSetChanged. Submit returns the ticked ids in the same comma-separated
 * form, under the same keys it read.
 */
package com.dt.ecnup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dt.ecnup.models.ConfigGradeEntity;
import com.dt.ecnup.models.ConfigKnowledgeEntity;

import java.util.ArrayList;

public class ShaixuanActivity extends BaseActivity implements View.OnClickListener
{
	private Button mBtnBack = null;
	private Button mBtnall = null;
	private Button mBtnSubmit = null;
	private ListView mSwitchListView = null;
	private MyListViewAdapter myAdapter;

	/**
	 * Rows of the root screen; position 0 is the grade row and position 1 the subject row, an
	 * order the click handler and getView both rely on.
	 */
	private ArrayList<String> mStringList = new ArrayList<String>(); // 筛选页面中筛选任务的项
	private final static int FILTERSTATUS_ROOT = 0;
	private final static int FILTERSTATUS_GRADES = 1;
	private final static int FILTERSTATES_KNOWLEDGE = 2;

	/**
	 * Shared by the row click handler, the adapter and onClick; the adapter reads it on every
	 * refresh to choose which list to show.
	 */
	private int filterStatus = FILTERSTATUS_ROOT; // 筛选的几个状态
	/**
	 * After onCreate, index 0 holds the synthetic "all" entry and real entries start at index 1,
	 * which is why the loops over these lists start at 1.
	 */
	private ArrayList<ConfigGradeEntity> mConfigGradeArray = new ArrayList<ConfigGradeEntity>();// 年级列表信息
	private ArrayList<ConfigKnowledgeEntity> mConfigKnowledgeArray = new ArrayList<ConfigKnowledgeEntity>();// 学科列表信息

	/**
	 * Summary text for the root rows: "全部", a single name, or "多年级"/"多学科" when more than one entry
	 * is ticked.
	 */
	private String selected_grade = "全部";// 选择年级的名称，用于根节点界面的显示
	private String selected_knowledge = "全部";// 选择知识点的名称，用于根节点界面的显示
	/**
	 * Raw comma-separated id strings from the launching intent; null or empty means nothing was
	 * filtered, so "all" is ticked.
	 */
	private String saved_gradesResult = "";
	private String saved_knowledgeResult = "";

	/**
	 * Both list extras must be present, because entries are inserted into them directly; the "all"
	 * entries go in before initViews, whose restore step reads and writes index 0.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlist);

		// 得到配置信息列表
		mConfigGradeArray = (ArrayList<ConfigGradeEntity>) getIntent().getSerializableExtra("config_gradeArray");
		mConfigKnowledgeArray = (ArrayList<ConfigKnowledgeEntity>) getIntent().getSerializableExtra("knowledge_gradeArray");
		
		// The id -10 marks the synthetic entry; it is never sent back, because the result builders
		// skip index 0.
		ConfigGradeEntity gradeAll = new ConfigGradeEntity();
		gradeAll.setGradeId(-10);
		gradeAll.setGradeName("全部");
		mConfigGradeArray.add(0, gradeAll);
		
		ConfigKnowledgeEntity KnowledgeAll = new ConfigKnowledgeEntity();
		KnowledgeAll.setKnowledgeId(String.valueOf(-10));
		KnowledgeAll.setKnowledgeName("全部");
		mConfigKnowledgeArray.add(0, KnowledgeAll);
		 
		// These keys match the ones onClick writes the result under, so a caller can pass the last
		// result straight back in.
		saved_gradesResult = getIntent().getStringExtra("gradesresult"); // 默认选中年级的情况下
		saved_knowledgeResult = getIntent().getStringExtra("knowledgeresult");
		initViews();
	}

	private void initViews()
	{
		TextView mTitle = (TextView) findViewById(R.id.comm_txt_title);
		mTitle.setText("筛选");
		mBtnBack = (Button) findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(ShaixuanActivity.this);
		mBtnall = (Button) findViewById(R.id.comm_btn_right);
		mBtnall.setVisibility(View.VISIBLE);
		mBtnall.setText("全部");
		mBtnall.setOnClickListener(ShaixuanActivity.this);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setVisibility(View.VISIBLE);
		mBtnSubmit.setOnClickListener(ShaixuanActivity.this);
		mSwitchListView = (ListView) findViewById(R.id.list_switch);
		mStringList.add("年级");
		mStringList.add("学科");
		// Run before the adapter is built so the root rows show the right summaries on first draw.
		initDataofFilerList();// 初始化数据
		myAdapter = new MyListViewAdapter(ShaixuanActivity.this, mStringList);
		mSwitchListView.setAdapter(myAdapter);
		mSwitchListView.setSelectionAfterHeaderView();
		mSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id)
			{
				// Only the root screen changes the target screen; in the two list screens a click
				// only toggles ticks, so furtureStatus keeps its current value.
				int furtureStatus = filterStatus;
				switch (filterStatus)
				{
				case FILTERSTATUS_ROOT:// 如果现在是根节点界面
					// Submit stays hidden while a list screen is open; the back button shows it
					// again.
					mBtnSubmit.setVisibility(View.INVISIBLE);
					if (position == 0)
					{// 如果选择了年级
						furtureStatus = FILTERSTATUS_GRADES;
					} else if (position == 1)// 如果选择了学科
					{

						furtureStatus = FILTERSTATES_KNOWLEDGE;
					}
					break;
				case FILTERSTATUS_GRADES:// 当前界面为年级列表界面
					int lenGrades = mConfigGradeArray.size();
					// Grades allow several picks, and "all" is exclusive: clicking "all" clears
					// every real grade.
					if (position == 0)
					{
						mConfigGradeArray.get(position).setIfselected(true);
						for (int i = 1; i < lenGrades; i++)
						{
							mConfigGradeArray.get(i).setIfselected(false);
						}
					}
					else
					{
						// Unticking a grade ticks "all" first and clears it again if any other
						// grade stays ticked, so "all" ends up ticked exactly when no real grade
						// is. Example: with grades 1 and 2 ticked, unticking 2 leaves 1 ticked and
						// "all" clear; unticking 1 then ticks "all".
						if (mConfigGradeArray.get(position).getIfselected())
						{
							mConfigGradeArray.get(position).setIfselected(false);
							mConfigGradeArray.get(0).setIfselected(true); // 此时必须设定
							for (int i = 1; i < lenGrades; i++)
							{
								if (mConfigGradeArray.get(i).getIfselected())
								{
									mConfigGradeArray.get(0).setIfselected(false); // 此时必须消除
									break;
								}
							}
						} 
						else
						{
							mConfigGradeArray.get(position).setIfselected(true);
							mConfigGradeArray.get(0).setIfselected(false); // 此时必须消除
						}		
					}
					selected_grade = getStringofSelectedGrades();

					break;
				case FILTERSTATES_KNOWLEDGE:// 当前界面为学科列表界面
					int lenKnowledges = mConfigKnowledgeArray.size();

					if (position == 0)
					{
						mConfigKnowledgeArray.get(position).setIfselected(true);
						for (int i = 1; i < lenKnowledges; i++)
						{
							mConfigKnowledgeArray.get(i).setIfselected(false);
						}
					} else
					{
						// Subjects allow one pick: ticking a subject clears every other real
						// subject first, and unticking the ticked one falls back to "all".
						if (!mConfigKnowledgeArray.get(position).getIfselected())
						{
							for (int i = 1; i < lenKnowledges; i++)
							{
								mConfigKnowledgeArray.get(i).setIfselected(false);
							}
							mConfigKnowledgeArray.get(position).setIfselected(true);
							mConfigKnowledgeArray.get(0).setIfselected(false);
						}
						else
						{
							mConfigKnowledgeArray.get(position).setIfselected(false);
							mConfigKnowledgeArray.get(0).setIfselected(true);		
						}
					}
					selected_knowledge = getStringofSelectedknowledges();

				default:
					break;
				}
				// Applied after the switch so the adapter's next getCount and getView read the new
				// screen; the refresh below redraws the list for it.
				filterStatus = furtureStatus; // 改变当前状态
				myAdapter.notifyDataSetChanged();// 刷新
			}
		});
		myAdapter.notifyDataSetChanged();
	}
	/**
	 * Returns "全部" when "all" is ticked or no real grade is ticked, the name of the only ticked
	 * grade, or "多年级" as soon as a second ticked grade is found.
	 */
	private String getStringofSelectedGrades()
	{
		String resultString = "全部";
		if(!mConfigGradeArray.get(0).getIfselected())//如果不是全部
		{
			int tempCount = mConfigGradeArray.size();
			for(int i=1;i<tempCount;i++)
			{
				if(mConfigGradeArray.get(i).getIfselected())
				{
					if (!resultString.equals("全部"))
					{
						return "多年级";
					}
					resultString = mConfigGradeArray.get(i).getGradeName();
				}
			}
		}
		
		return resultString;
	}
	
	/**
	 * Same rules as the grade summary, with "多学科" for more than one subject.
	 */
	private String getStringofSelectedknowledges()
	{
		String resultString = "全部";
		if(!mConfigKnowledgeArray.get(0).getIfselected())//如果不是全部
		{
			int tempCount = mConfigKnowledgeArray.size();
			for(int i=1;i<tempCount;i++)
			{
				if(mConfigKnowledgeArray.get(i).getIfselected())
				{
					if (!resultString.equals("全部"))
					{
						return "多学科";
					}
					resultString = mConfigKnowledgeArray.get(i).getKnowledgeName();
				}
			}
		}
		
		return resultString;
	}

	/**
	 * Ticks every entry whose id appears in the saved string, searching from index 1 so the
	 * synthetic entry never matches. With no saved string only "all" is ticked; with one, "all" is
	 * left unticked, so if none of its ids match, nothing is ticked and the summary still reads
	 * "全部".
	 */
	private void initDataofFilerList()
	{
		if (null != saved_gradesResult && !saved_gradesResult.equals(""))
		{
			String[] tempgradelist = saved_gradesResult.split(",");
			int tempCount = mConfigGradeArray.size();// 得到数目
			int tempIdCount = tempgradelist.length;
			for (int i = 0; i < tempIdCount; i++)
			{
				for (int j = 1; j < tempCount; j++)
				{
					// Each token is parsed with Integer.valueOf, so a token that is not an integer
					// throws NumberFormatException; an id with no matching grade is skipped.
					// Example: "3,5" ticks the grades with ids 3 and 5 and the summary becomes
					// "多年级".
					if (Integer.valueOf(tempgradelist[i]) == mConfigGradeArray.get(j).getGradeId())
					{
						mConfigGradeArray.get(j).setIfselected(true);
						break;
					}
				}
			}
		}
		else
		{
			mConfigGradeArray.get(0).setIfselected(true);			
		}
		selected_grade = getStringofSelectedGrades();
		if (null != saved_knowledgeResult && !saved_knowledgeResult.equals(""))
		{
			String[] tempgknowlist = saved_knowledgeResult.split(",");
			int tempCount = mConfigKnowledgeArray.size();// 得到数目
			int tempIdCount = tempgknowlist.length;
			for (int i = 0; i < tempIdCount; i++)
			{
				for (int j = 1; j < tempCount; j++)
				{
					// Subject ids are kept as strings, so tokens are matched with equals and not
					// parsed.
					if (tempgknowlist[i].equals(mConfigKnowledgeArray.get(j).getKnowledgeId()))
					{
						mConfigKnowledgeArray.get(j).setIfselected(true);
						break;
					}
				}
			}
		}
		else
		{
			mConfigKnowledgeArray.get(0).setIfselected(true);
		}
		selected_knowledge = getStringofSelectedknowledges();
	}
	
	/**
	 * Resets both lists to the "all" state; filterStatus is left as is, so pressing the button on
	 * a list screen just clears its ticks after the refresh.
	 */
	private void clearbothList()
	{
		int lenKnowledges = mConfigKnowledgeArray.size();
		for (int i = 1; i < lenKnowledges; i++)
		{
			mConfigKnowledgeArray.get(i).setIfselected(false);
		}
		mConfigKnowledgeArray.get(0).setIfselected(true);
		
		int lenGrades = mConfigGradeArray.size();
		for (int i = 1; i < lenGrades; i++)
		{
			mConfigGradeArray.get(i).setIfselected(false);
		}
		mConfigGradeArray.get(0).setIfselected(true);
		selected_grade= "全部";
		selected_knowledge = "全部";
	}
	
	/**
	 * getCount, getItem and getView all switch on filterStatus, so this one adapter serves all
	 * three screens.
	 */
	public class MyListViewAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		public MyListViewAdapter(Context context, ArrayList<String> mTitle)
		{
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount()
		{
			int len = 0;
			switch (filterStatus)
			{
			case FILTERSTATUS_ROOT:
				len = mStringList.size();
				break;
			case FILTERSTATUS_GRADES:
				len = mConfigGradeArray.size();
				break;
			case FILTERSTATES_KNOWLEDGE:
				len = mConfigKnowledgeArray.size();
				break;
			default:
				break;
			}

			return len;
		}

		@Override
		public Object getItem(int position)
		{
			Object re = null;
			switch (filterStatus)
			{
			case FILTERSTATUS_ROOT:
				re = mStringList.get(position);
				break;
			case FILTERSTATUS_GRADES:
				re = mConfigGradeArray.get(position);
				break;
			case FILTERSTATES_KNOWLEDGE:
				re = mConfigKnowledgeArray.get(position);
				break;
			default:
				break;
			}
			return re;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses recycled rows through the Holder stored in the view's tag; every branch sets the
		 * tick and both texts, so a reused row keeps nothing from its last screen.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.selectlist_item, null);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.txt_sxitem);
				holder.tickImgView = (ImageView) convertView.findViewById(R.id.img_fltick);
				holder.childTextView = (TextView) convertView.findViewById(R.id.txt_choseninfo);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			switch (filterStatus)
			{
			case FILTERSTATUS_ROOT:
				holder.titleTextView.setText(mStringList.get(position));
				holder.tickImgView.setVisibility(View.INVISIBLE); // 先不显示
				if (position == 0)
				{ // 如果是年级
					
					holder.childTextView.setText(selected_grade);
				} else if (position == 1)
				{// 如果是知识点
					holder.childTextView.setText(selected_knowledge);
				} else
				{
					holder.childTextView.setText("");
				}

				break;
			case FILTERSTATUS_GRADES:
				if(mConfigGradeArray.get(position).getIfselected())
				{
					holder.tickImgView.setVisibility(View.VISIBLE);
				} 
				else
				{
					holder.tickImgView.setVisibility(View.INVISIBLE); // 先不显示
				}

				holder.titleTextView.setText(mConfigGradeArray.get(position).getGradeName());
				holder.childTextView.setText("");
				break;
			case FILTERSTATES_KNOWLEDGE:
				if (!mConfigKnowledgeArray.get(position).getIfselected())
				{
					holder.tickImgView.setVisibility(View.INVISIBLE); // 先不显示
				} else
				{
					holder.tickImgView.setVisibility(View.VISIBLE);
				}

				holder.titleTextView.setText(mConfigKnowledgeArray.get(position).getKnowledgeName());
				holder.childTextView.setText("");
				break;
			default:
				break;
			}
			return convertView;
		}

		class Holder
		{
			TextView titleTextView;
			ImageView tickImgView;
			TextView childTextView;

		}

	}
	/**
	 * Joins the ids of ticked real grades with commas, skipping index 0; returns "" when only
	 * "all" or nothing is ticked, which initDataofFilerList reads back as "all". Example: ids 3
	 * and 5 ticked give "3,5".
	 */
	private String getResultGradesArray()
	{
		String resultString = "";
		int tempCount = mConfigGradeArray.size();// 得到数目
		for (int i = 1; i < tempCount; i++)
		{
			if (mConfigGradeArray.get(i).getIfselected())
			{
				if (!resultString.equals(""))
					resultString += ",";
				resultString += mConfigGradeArray.get(i).getGradeId();
			}
		}
		return resultString;
	}

	/**
	 * Same join for the ticked subject ids.
	 */
	private String getResultKnowledgeArray()
	{
		String resultString = "";
		int tempCount = mConfigKnowledgeArray.size();// 得到数目
		for (int i = 1; i < tempCount; i++)
		{
			if (mConfigKnowledgeArray.get(i).getIfselected())
			{
				if (!resultString.equals(""))
					resultString += ",";
				resultString += mConfigKnowledgeArray.get(i).getKnowledgeId();
			}
		}
		return resultString;
	}
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_submit:
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("gradesresult", getResultGradesArray());
			bundle.putString("knowledgeresult", getResultKnowledgeArray());
			resultIntent.putExtras(bundle);// 将结果放入intent
			// Sent with RESULT_OK even when both strings are empty, which the caller receives as
			// no filter.
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		case R.id.comm_btn_left:
			// On a list screen, back returns to the root screen and shows submit again instead of
			// closing.
			if (filterStatus == FILTERSTATUS_ROOT)
			{
				finish();
			} else
			{
				filterStatus = FILTERSTATUS_ROOT;
				mBtnSubmit.setVisibility(View.VISIBLE);
				myAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.comm_btn_right://右Button
			clearbothList();
			myAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
