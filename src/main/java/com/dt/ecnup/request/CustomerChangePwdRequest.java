/*
 * Parses the change-password response and keeps only the sCustomerid value in the public mUserId
 * field. It also supplies a fixed HTTPS endpoint and a cache time of 0.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerChangePwdRequest implements IJsonEntity<CustomerChangePwdRequest> {
	private static final long serialVersionUID = -6811277943172588271L;
	
	/**
	 * This field is public and set only by parseJson2Entity on success. It stays null for null or
	 * empty input.
	 */
	public String mUserId;
	
	@Override
	public CustomerChangePwdRequest parseJson2Entity(String jsonStr) throws ServerException {
		CustomerChangePwdRequest changePwd = new CustomerChangePwdRequest();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					// optString makes the id optional. For example, {"tHead":{"sErrCode":"0000"}}
					// gives an empty string, not an exception.
					changePwd.mUserId = json.optString("sCustomerid");
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return changePwd;
	}

	@Override
	public String getUrl() {
		return "https://service.example/mvp/customer_chpwd.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
