/*
 * Reads the message-count reply. Once the tHead status check passes, the total and read counts are
 * copied into a new instance that parseJson2Entity returns, leaving the receiver untouched.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgCheckRequest implements IJsonEntity<CustomerMsgCheckRequest> {

	private static final long serialVersionUID = 4579522866324878318L;

	private int mTotalCount = 0;
	private int mReadCount = 0;
	
	public int getTotalCount(){
		return mTotalCount;
	}
	
	public int getReadCount(){
		return mReadCount;
	}

	@Override
	public CustomerMsgCheckRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerMsgCheckRequest msgCheck = new CustomerMsgCheckRequest();
		// A null or empty reply skips parsing and returns an instance with both counts at 0. That
		// is the same result as a successful reply carrying no counts.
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
				// optInt yields 0 for an absent or non-numeric key, so these two fields never
				// raise JsonServerException.
				msgCheck.mTotalCount = json.optInt("iTotalCount");
				msgCheck.mReadCount = json.optInt("iReadCount");
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return msgCheck;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_msgcheck.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
