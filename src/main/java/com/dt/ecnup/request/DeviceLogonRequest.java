/*
 * Parses the device logon reply: after the tHead status check it reads the terminal id, builds one
 * ConfigInfoEntity per updateConfs entry into the new instance's list, and then stores
 * sQRValidateURL through SP_AppStatus. Because the preference write comes last, it happens only
 * when every earlier step succeeded; any failure throws before it.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.ConfigInfoEntity;
import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.utils.SP_AppStatus;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备登录请求
 */
public class DeviceLogonRequest implements IJsonEntity<DeviceLogonRequest> {

	// 版本号
	private static final long serialVersionUID = 2955285637491526569L;

	public String mDeviceId = null;// 设备ID
	
	private ArrayList<ConfigInfoEntity> mConfigInfoArray; // 配置文件信息数组

	public DeviceLogonRequest() {
		this.mConfigInfoArray = new ArrayList<ConfigInfoEntity>();
	}

	/**
	 * Hands out the list itself rather than a copy, so changes a caller makes are seen by this
	 * object.
	 */
	public ArrayList<ConfigInfoEntity> getConfigInfoEntityArray() {
		return mConfigInfoArray;
	}

	@Override
	public DeviceLogonRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		DeviceLogonRequest device = new DeviceLogonRequest();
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

				device.mDeviceId = json.optString("sTermId");
				// updateConfs is required; a missing array, or any entry lacking iConfigId,
				// iConfigVer, sConfigVername or sExtURL, aborts the whole parse rather than
				// skipping that entry.
				JSONArray jsonArray = json.getJSONArray("updateConfs");
				int N = jsonArray.length();
				for (int i = 0; i < N; i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					ConfigInfoEntity configInfo = new ConfigInfoEntity();
					configInfo.setConfigId(temp.getInt("iConfigId"));
					configInfo.setConfigVer(temp.getInt("iConfigVer"));
					configInfo.setConfigVerName(temp
							.getString("sConfigVername"));
					configInfo.setExtUrl(temp.getString("sExtURL"));
					device.mConfigInfoArray.add(configInfo);
				}
				// Read with getString, so a reply without sQRValidateURL fails as
				// JsonServerException. A JSON null yields the text "null", which passes the length
				// test, so isNull is what keeps it from being saved.
				String tempurl = json.getString("sQRValidateURL");
				if(tempurl != null && tempurl.length() > 0 && !json.isNull("sQRValidateURL")){
					SP_AppStatus.setCheckCodeUrl(tempurl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return device;
	}

	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/term_logon.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
