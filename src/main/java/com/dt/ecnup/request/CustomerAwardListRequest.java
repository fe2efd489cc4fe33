/*
 * Parses one page of the award list into a current page number, a has-more flag and a list of
 * MessageEntity items built from the tMsg array. It also supplies a fixed endpoint and a cache
 * time of 0. parseJson2Entity creates a new instance, gives it an empty list, and fills it only
 * when tHead reports "0000". Any other code raises ServerException carrying the server's code and
 * message.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.models.MessageEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAwardListRequest implements IJsonEntity<CustomerAwardListRequest> {
	private static final long serialVersionUID = -1282722353311279374L;
	
	/**
	 * A parse sets the page number and flag with optInt and optBoolean. When the keys are absent,
	 * they are 0 and false rather than an error.
	 */
	private int mCurrentPageNo;
	
	private boolean mMore;

	private ArrayList<MessageEntity> mMsgArray;

	public CustomerAwardListRequest() {
		super();
		mCurrentPageNo = 0;
		mMore = false;
		// The list is null here. Only parseJson2Entity installs a list, so getListEntityArray
		// returns null on a directly constructed instance but an empty list on a parsed one.
		mMsgArray = null;
	}

	public int getCurrentPageNo() {
		return mCurrentPageNo;
	}
	
	public boolean getMore() {
		return mMore;
	}

	public ArrayList<MessageEntity> getListEntityArray() {
		return mMsgArray;
	}
	
	@Override
	public CustomerAwardListRequest parseJson2Entity(String jsonStr) throws ServerException {
		CustomerAwardListRequest awardList = new CustomerAwardListRequest();
		// The list is assigned before the input check, so even null or empty input yields a
		// non-null, empty list.
		awardList.mMsgArray = new ArrayList<MessageEntity>();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					awardList.mCurrentPageNo = json.optInt("iCurrentPageNo");
					awardList.mMore = json.optBoolean("bMore");
					// Unlike the paging fields, tMsg is mandatory. A response without it fails
					// with JsonServerException.
					JSONArray jsonArray = json.getJSONArray("tMsg");
					int len = jsonArray.length();
					// Every entry must supply all eleven keys with the right types: five strings,
					// four ints and two booleans. A single bad entry throws and discards the page.
					// For example, three well-formed entries give a three-item list in server
					// order.
					for (int i = 0; i < len; i++) {
						JSONObject temp = jsonArray.getJSONObject(i);
						MessageEntity msgItem = new MessageEntity();
						msgItem.setMsgType(temp.getInt("iMsgType"));
						msgItem.setMsgId(temp.getString("sMsgId"));
						msgItem.setMsgName(temp.getString("sName"));
						msgItem.setValidDate(temp.getString("sValidDate"));
						msgItem.setMsgTime(temp.getString("sMsgTime"));
						msgItem.setContent(temp.getString("sContent"));
						msgItem.setProgressPercent(temp.getInt("iProgressPercent"));
						msgItem.setDayRemain(temp.getInt("iDayRemain"));
						msgItem.setIsRead(temp.getBoolean("bRead"));
						msgItem.setIsAward(temp.getBoolean("bAward"));
						// The key is iLocalTaken, while the setter is setLocalTake. Both names
						// must stay as they are to keep the mapping.
						msgItem.setLocalTake(temp.getInt("iLocalTaken"));
						awardList.mMsgArray.add(msgItem);
					}
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return awardList;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/customer_awardlist.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
