/*
 * Parses one page of the message list into MessageEntity objects, along with the current page
 * number and whether more pages follow. The data lands in a new instance returned by
 * parseJson2Entity and is read through its getters. tHead's error code must be "0000" first;
 * otherwise ServerException carries the server's code and message.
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

public class CustomerMsgListRequest implements IJsonEntity<CustomerMsgListRequest> {

	private static final long serialVersionUID = 7046784045859647710L;
	
	private int mCurrentPageNo = 0;
	private boolean mMore=false;
	/**
	 * parseJson2Entity sets this to a fresh list even when the reply is empty, so callers of a
	 * parsed instance get an empty list instead of null.
	 */
	private ArrayList<MessageEntity> mMsgArray = null;
	
	public int getCurrentPageNo(){
		return mCurrentPageNo;
	}
	
	public boolean getMore(){
		return mMore;
	}
	
	public ArrayList<MessageEntity> getListEntityArray(){
		return mMsgArray;
	}

	@Override
	public CustomerMsgListRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerMsgListRequest msgList = new CustomerMsgListRequest();
		msgList.mMsgArray = new ArrayList<MessageEntity> ();
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");
	            if (resultJsonString == null) {
	                throw new ServerException("-1", "无返回状态");
	            }
	            String sErrCode = resultJsonString.getString("sErrCode");
	            if (!sErrCode.equalsIgnoreCase("0000")) {
	                throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
	            }
	            msgList.mCurrentPageNo = json.optInt("iCurrentPageNo");
	            msgList.mMore = json.optBoolean("bMore");
	            // The array key here is tMsg, not tResults. If it is absent, the parse aborts with
	            // JsonServerException.
	            JSONArray jsonArray = json.getJSONArray("tMsg");
	            final int len = jsonArray.length();
				for(int i=0;i<len;i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					
					MessageEntity msgItem = new MessageEntity();
					// Each message field uses a strict getter, so every key must be present and
					// convertible to its type. Any single malformed message discards the whole
					// page, because the exception propagates before the list is returned.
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
					msgItem.setLocalTake(temp.getInt("iLocalTaken"));
					
					
					msgList.mMsgArray.add(msgItem);
				}
				
			} catch (JSONException e) {
				// JsonServerException is thrown without the JSON cause, which appears only in the
				// printed stack trace.
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return msgList;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_msglist.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
