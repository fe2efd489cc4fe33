/*
 * Parses the award-selection response into five top-level contact strings and one MessageEntity
 * read from the tMsg object. It also supplies a fixed endpoint and a cache time of 0.
 * parseJson2Entity returns a new instance whose MessageEntity always exists. On success, every
 * field is filled. A non-"0000" sErrCode raises ServerException with the server's code and
 * message.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.models.MessageEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAwardSelectRequest implements IJsonEntity<CustomerAwardSelectRequest> {
	private static final long serialVersionUID = -6963481863759541996L;
	
	/**
	 * These contact fields are null until a successful parse fills them. They stay null for null
	 * or empty input.
	 */
	private String mCustomerId;
	private String mName;
	private String mAddr;
	private String mPostCode;
	private String mTelNo;
	/**
	 * This is null on a directly constructed instance. Only parseJson2Entity assigns it.
	 */
	private MessageEntity mMsgInfo;
	
	public String getCustomerId() {
		return mCustomerId;
	}

	public String getName() {
		return mName;
	}

	public String getAddr() {
		return mAddr;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public String getTelNo() {
		return mTelNo;
	}

	public MessageEntity getMessageEntity() {
		return mMsgInfo;
	}

	@Override
	public CustomerAwardSelectRequest parseJson2Entity(String jsonStr) throws ServerException {
		CustomerAwardSelectRequest awardDetail = new CustomerAwardSelectRequest();
		// The message object is created before the input check, so getMessageEntity is non-null on
		// every parsed instance, even when its fields are unset.
		awardDetail.mMsgInfo = new MessageEntity();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					// All five contact strings are required at the top level. The first missing
					// one throws JSONException before tMsg is read.
					awardDetail.mCustomerId = json.getString("sCustomerId");
					awardDetail.mName = json.getString("sName");
					awardDetail.mAddr = json.getString("sAddr");
					awardDetail.mPostCode = json.getString("sPostCode");
					awardDetail.mTelNo = json.getString("sTelNo");
					
					// Here tMsg is a single object, not an array as in CustomerAwardListRequest.
					// It carries the same eleven keys, which map onto the same setters.
					JSONObject jsonEntity = json.getJSONObject("tMsg");
					
					awardDetail.mMsgInfo.setMsgType(jsonEntity.getInt("iMsgType"));
					awardDetail.mMsgInfo.setMsgId(jsonEntity.getString("sMsgId"));
					awardDetail.mMsgInfo.setMsgName(jsonEntity.getString("sName"));
					awardDetail.mMsgInfo.setValidDate(jsonEntity.getString("sValidDate"));
					awardDetail.mMsgInfo.setMsgTime(jsonEntity.getString("sMsgTime"));
					awardDetail.mMsgInfo.setContent(jsonEntity.getString("sContent"));
					awardDetail.mMsgInfo.setProgressPercent(jsonEntity.getInt("iProgressPercent"));
					awardDetail.mMsgInfo.setDayRemain(jsonEntity.getInt("iDayRemain"));
					awardDetail.mMsgInfo.setIsRead(jsonEntity.getBoolean("bRead"));
					awardDetail.mMsgInfo.setIsAward(jsonEntity.getBoolean("bAward"));
					awardDetail.mMsgInfo.setLocalTake(jsonEntity.getInt("iLocalTaken"));
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				// Any missing or mistyped key is logged and reported as JsonServerException. The
				// half-filled instance is never returned.
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return awardDetail;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/customer_awardselect.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
