/*
 * Parses the account registration reply into a new RegisterRequest holding the customer and
 * terminal ids. On success it saves the customer id, resets the operator type and stores the card
 * QR URL through SP_AppStatus, in that order.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册请求
 */
public class RegisterRequest implements IJsonEntity<RegisterRequest> {

	// 版本号
	private static final long serialVersionUID = -5377174717466859793L;

	public String mUserId = null;// 用户ID

	/**
	 * Kept only on the returned object; unlike the user id it is not saved to SP_AppStatus.
	 */
	public String mDeviceId = null;// 返回的设备ID

	@Override
	public RegisterRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		RegisterRequest login = new RegisterRequest();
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
				login.mUserId = json.optString("sCustomerId");
				login.mDeviceId = json.optString("sTermId");
				
                SP_AppStatus.setUserId(login.mUserId);
				
				// A newly registered account always starts at operator type 0, whatever the reply
				// holds.
				SP_AppStatus.setOprType(0);
				// vcardqrurl is read from the top level here, not from an infos object, and must
				// be present; JSON null stores an empty URL.
				if(json.getString("vcardqrurl").equals("null")) {
					SP_AppStatus.setVcardQrUrl("");
				} else {
					SP_AppStatus.setVcardQrUrl(json.getString("vcardqrurl"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return login;
	}

	@Override
	public String getUrl() {
		return "https://v.videoportal.example/mvp/customer_register.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
