/*
 * Parses the reply to a like (peak) call into a new CustomerSetPeakRequest whose mPeakId holds the
 * returned id, checking the tHead status before reading the payload.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送点赞信息请求
 */
public class CustomerSetPeakRequest implements IJsonEntity<CustomerSetPeakRequest> {

	// 版本号
	private static final long serialVersionUID = 8968319247667709086L;
	public String mPeakId;// 返回的点赞ID

	@Override
	public CustomerSetPeakRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		CustomerSetPeakRequest setPeak = new CustomerSetPeakRequest();
		// Null or empty input skips all parsing and returns the fresh instance with mPeakId still
		// null, without any exception.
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
				// A JSON null id maps to "", since getString yields the text "null" for it.
				if (json.getString("sPeakId").equals("null")) {
					setPeak.mPeakId = "";
				} else {
					setPeak.mPeakId = json.getString("sPeakId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON and missing keys, including a missing tHead, all end here as
				// JsonServerException once the trace is printed.
				throw new JsonServerException();
			}
		}
		return setPeak;
	}

	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/customer_setpeak.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
