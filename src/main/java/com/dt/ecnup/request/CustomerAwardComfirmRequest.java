/*
 * Parses the award-confirmation response and keeps only the sAwardId value. It also supplies a
 * fixed endpoint and a cache time of 0. parseJson2Entity returns a new instance, and a non-"0000"
 * sErrCode becomes a ServerException.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAwardComfirmRequest implements IJsonEntity<CustomerAwardComfirmRequest> {
	private static final long serialVersionUID = -1939959457501583446L;
	
	/**
	 * This stays null on an instance built directly or parsed from null or empty input. Only a
	 * successful parse sets it.
	 */
	private String mAwardId;

	public String getAwardId() {
		return mAwardId;
	}
	
	@Override
	public CustomerAwardComfirmRequest parseJson2Entity(String jsonStr) throws ServerException {
		CustomerAwardComfirmRequest awardComfirm = new CustomerAwardComfirmRequest();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					// sAwardId is required. If it is missing, JSONException is raised, which
					// surfaces as JsonServerException.
					awardComfirm.mAwardId = json.getString("sAwardId");
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return awardComfirm;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/customer_awardcomfirm.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
