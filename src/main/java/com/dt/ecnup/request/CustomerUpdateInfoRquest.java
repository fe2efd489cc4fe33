/*
 * Parses the reply to a profile-completion update, returning a new instance whose mUserId holds
 * the customer id the server sends back once the tHead status reads "0000".
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补全个人信息请求
 */
public class CustomerUpdateInfoRquest implements IJsonEntity<CustomerUpdateInfoRquest> {

	// 版本号
	private static final long serialVersionUID = 5211312239609918815L;
	/**
	 * Empty string when sCustomerid is absent from a successful reply; null when the input string
	 * was empty.
	 */
	public String mUserId;

	@Override
	public CustomerUpdateInfoRquest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		CustomerUpdateInfoRquest updateInfo = new CustomerUpdateInfoRquest();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");

				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}

				if (!resultJsonString.getString("sErrCode").equalsIgnoreCase(
						"0000")) {
					throw new ServerException(resultJsonString
							.getString("sErrCode"), resultJsonString
							.getString("sErrMessage"));
				}
				// optString does not throw for a missing key, so the id is optional here while
				// tHead and sErrCode are required.
				updateInfo.mUserId = json.optString("sCustomerid");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return updateInfo;
	}

	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/customer_update.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
