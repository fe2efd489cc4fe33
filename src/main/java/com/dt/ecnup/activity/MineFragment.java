/*
 * Builds the "mine" tab: a title bar without a back button, a user-name line and five entries that
 * each open another activity when tapped. The messages entry opens MessageListActivity in message
 * mode (model 0). A new-message badge is shown when the count given to the constructor, or later
 * to updateShowNewMsg, is above zero. The name shown comes from SP_AppStatus, preferring the
 * stored user name and otherwise using the social nickname, with the authorizing source added to
 * the basic-info label.
 */
package com.dt.ecnup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dt.ecnup.utils.SP_AppStatus;

/**
 * 我的
 */
@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment implements View.OnClickListener
{
	private View _viewBaseInfo = null;
	private View _viewCollection = null;
	private View _viewAchievement = null;
	private View _viewMsg = null;
	private View _viewSetting = null;

	private TextView _textUserName;
	private TextView mTextBasicInfo;
	private ImageView mIconNewMsg;

	/**
	 * Read in onCreateView; later changes arrive through updateShowNewMsg, which stores them here.
	 */
	private int mNewMsgCount;

	// ///////////////////////////////////////////////////////////////////////////////

	public MineFragment()
	{
	}

	@SuppressLint("ValidFragment")
	public MineFragment(int newMsgCount)
	{
		mNewMsgCount = newMsgCount;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View _view = inflater.inflate(R.layout.mine_fragment, container, false);// 关联布局文件

		_view.findViewById(R.id.comm_btn_left).setVisibility(View.GONE);
		((TextView) _view.findViewById(R.id.comm_txt_title)).setText("我的");

		_textUserName = (TextView) _view.findViewById(R.id.set_txt_name);

		_viewBaseInfo = _view.findViewById(R.id.layout_name);
		_viewCollection = _view.findViewById(R.id.layout_collection);
		_viewAchievement = _view.findViewById(R.id.layout_achievement);
		_viewMsg = _view.findViewById(R.id.layout_msg);
		_viewSetting = _view.findViewById(R.id.layout_setting);
		mTextBasicInfo = (TextView) _view.findViewById(R.id.set_txt_baseinfo);
		mIconNewMsg = (ImageView) _view.findViewById(R.id.img_newmsg);
		// Sets the badge from the count known when the view is built.
		if (mNewMsgCount > 0)
		{
			mIconNewMsg.setVisibility(View.VISIBLE);
		}
		else
		{
			mIconNewMsg.setVisibility(View.INVISIBLE);
		}

		_viewBaseInfo.setOnClickListener(this);
		_viewCollection.setOnClickListener(this);
		_viewAchievement.setOnClickListener(this);
		_viewMsg.setOnClickListener(this);
		_viewSetting.setOnClickListener(this);

		return _view;
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
	}

	public void updateShowNewMsg(int newcount)
	{
		// Before onCreateView the count is only stored: onCreateView sets the badge from it.
		mNewMsgCount = newcount;
		if (mIconNewMsg == null)
		{
			return;
		}
		if (newcount > 0)
		{
			mIconNewMsg.setVisibility(View.VISIBLE);
		}
		else
		{
			mIconNewMsg.setVisibility(View.INVISIBLE);
		}
	}

	public void refreshThirdPartyInfo()
	{
		// Has three outcomes: the stored user name, the social nickname with its source, or a
		// placeholder when neither is present.
		if (TextUtils.isEmpty(SP_AppStatus.getUserName()))
		{
			if (!TextUtils.isEmpty(SP_AppStatus.getSocialNickname()))
			{
				_textUserName.setText(SP_AppStatus.getSocialNickname());
				mTextBasicInfo.setText("基本信息(来自" + SP_AppStatus.getAuthorizeName() + ")");
			}
			else
			{
				_textUserName.setText("获取中");
				mTextBasicInfo.setText("基本信息");
			}
		}
		else
		{
			_textUserName.setText(SP_AppStatus.getUserName());
			mTextBasicInfo.setText("基本信息");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Unlike refreshThirdPartyInfo, this leaves the texts unchanged when neither a user name
		// nor a nickname is stored.
		if (TextUtils.isEmpty(SP_AppStatus.getUserName()))
		{
			if (!TextUtils.isEmpty(SP_AppStatus.getSocialNickname()))
			{
				_textUserName.setText(SP_AppStatus.getSocialNickname());
				mTextBasicInfo.setText("基本信息(来自" + SP_AppStatus.getAuthorizeName() + ")");
			}
		}
		else
		{
			_textUserName.setText(SP_AppStatus.getUserName());
			mTextBasicInfo.setText("基本信息");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layout_name:
			{
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.layout_msg:
			{
				Intent intent = new Intent(getActivity(), MessageListActivity.class);
				Bundle bundle = new Bundle();
				// Model 0 makes MessageListActivity load messages and enable its delete button.
				bundle.putInt("model", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case R.id.layout_collection:
			{
				Intent intent = new Intent(getActivity(), CollectionListActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_achievement:
			{
				Intent intent = new Intent(getActivity(), AchievementActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.layout_setting:
			{
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
}
