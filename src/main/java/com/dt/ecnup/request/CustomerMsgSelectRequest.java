/*
 * Fetches a single message's details. Once tHead reports "0000", the fields of the tMsg object are
 * copied onto the MessageEntity of a new instance that parseJson2Entity returns. It reads the same
 * keys as the message-list parse, but from one object instead of an array.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.models.MessageEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgSelectRequest implements IJsonEntity<CustomerMsgSelectRequest> {

	private static final long serialVersionUID = -5503110530310750503L;

	private MessageEntity mMsgInfo;
	
	public MessageEntity getMessageEntity(){
		return mMsgInfo;
	}

	@Override
	public CustomerMsgSelectRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerMsgSelectRequest msgDetail = new CustomerMsgSelectRequest();
		// Created up front so getMessageEntity on a parsed instance is never null. For a null or
		// empty reply, it is a MessageEntity with no fields set by this code.
		msgDetail.mMsgInfo = new MessageEntity();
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
	            // Here tMsg is required and must be an object, not an array. If it is missing or
	            // of another type, the parse fails with JsonServerException.
	            JSONObject jsonEntity =  json.getJSONObject("tMsg");
	            
	            msgDetail.mMsgInfo.setMsgType(jsonEntity.getInt("iMsgType"));
				msgDetail.mMsgInfo.setMsgId(jsonEntity.getString("sMsgId"));
				msgDetail.mMsgInfo.setMsgName(jsonEntity.getString("sName"));
				msgDetail.mMsgInfo.setValidDate(jsonEntity.getString("sValidDate"));
				msgDetail.mMsgInfo.setMsgTime(jsonEntity.getString("sMsgTime"));
				msgDetail.mMsgInfo.setContent(jsonEntity.getString("sContent"));
				msgDetail.mMsgInfo.setProgressPercent(jsonEntity.getInt("iProgressPercent"));
				msgDetail.mMsgInfo.setDayRemain(jsonEntity.getInt("iDayRemain"));
				// A missing or non-boolean flag throws partway through. Because the exception
				// propagates, the half-filled entity is never returned.
				msgDetail.mMsgInfo.setIsRead(jsonEntity.getBoolean("bRead"));
				msgDetail.mMsgInfo.setIsAward(jsonEntity.getBoolean("bAward"));
				msgDetail.mMsgInfo.setLocalTake(jsonEntity.getInt("iLocalTaken"));
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return msgDetail;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_msgselect.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
