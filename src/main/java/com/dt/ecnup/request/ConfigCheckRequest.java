/*
 * Parses the config-check response into a list of ConfigInfoEntity records, one for each element
 * of the updateConfs array, and supplies a fixed endpoint and a cache time of 0. parseJson2Entity
 * does not change the instance it is called on. It fills and returns a new one, so callers read
 * results through getConfigInfoEntityArray on the returned object.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.ConfigInfoEntity;
import com.dt.ecnup.models.IJsonEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCheckRequest implements IJsonEntity<ConfigCheckRequest> {
	private static final long serialVersionUID = -4629412722571145691L;

	/**
	 * The constructor creates this list empty, so it is never null. Null or empty input also
	 * leaves it empty.
	 */
	private ArrayList<ConfigInfoEntity> mConfigInfoArray;
	
	public ConfigCheckRequest() {
		super();
		mConfigInfoArray = new ArrayList<ConfigInfoEntity>();
	}

	public ArrayList<ConfigInfoEntity> getConfigInfoEntityArray() {
		return mConfigInfoArray;
	}

	@Override
	public ConfigCheckRequest parseJson2Entity(String jsonStr) throws ServerException {
		ConfigCheckRequest configCheck = new ConfigCheckRequest();
		// Null or empty input skips parsing and returns the empty instance. A tHead whose sErrCode
		// is anything but "0000" becomes a ServerException carrying that code and sErrMessage.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					JSONArray jsonArray = json.getJSONArray("updateConfs");

					int N = jsonArray.length();
					// Each element must carry iConfigId, iConfigVer, sConfigVername and sExtURL.
					// One missing or mistyped key raises JSONException, which discards the whole
					// result. For example, two elements give a two-item list in the server's
					// order.
					for (int i = 0; i < N; i++) {
						JSONObject temp = jsonArray.getJSONObject(i);
						ConfigInfoEntity configInfo = new ConfigInfoEntity();
						configInfo.setConfigId(temp.getInt("iConfigId"));
						configInfo.setConfigVer(temp.getInt("iConfigVer"));
						configInfo.setConfigVerName(temp.getString("sConfigVername"));
						configInfo.setExtUrl(temp.getString("sExtURL"));
						configCheck.mConfigInfoArray.add(configInfo);
					}
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return configCheck;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/config_check.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
