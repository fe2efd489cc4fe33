/*
 * Confirms a play report. The reply is only checked for a "0000" status in tHead, and the returned
 * instance holds no data, so success simply means that no exception was thrown.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPlayReportRequest implements IJsonEntity<CustomerPlayReportRequest> {

	private static final long serialVersionUID = 1237922243004229963L;

	@Override
	public CustomerPlayReportRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerPlayReportRequest playreport = new CustomerPlayReportRequest();
		// A null or empty input counts as success without any check.
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");
	            if (resultJsonString == null) {
	                throw new ServerException("-1", "无返回状态");
	            }
	            String sErrCode = resultJsonString.getString("sErrCode");
	            // A non-zero code, say "2001", becomes ServerException with that code and
	            // sErrMessage. A tHead without sErrCode becomes JsonServerException instead.
	            if (!sErrCode.equalsIgnoreCase("0000")) {
	                throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
	            }
			} catch (JSONException e) {
				// The JSON cause is printed here but not attached to the thrown exception.
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return playreport;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_playreport.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
