/*
 * Checks the reply to a suggestion submission for success and nothing more. The returned instance
 * carries no data, so a caller learns the outcome only from whether parseJson2Entity returns or
 * throws: a ServerException for a non-"0000" code, a JsonServerException for unreadable JSON.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送建议信息请求
 */
public class CustomerSuggestRequest implements IJsonEntity<CustomerSuggestRequest> {

	// 版本号
	private static final long serialVersionUID = 5067833386252381077L;

	@Override
	public CustomerSuggestRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		CustomerSuggestRequest suggest = new CustomerSuggestRequest();
		// An empty reply is not treated as an error; it returns normally just like a successful
		// one.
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
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return suggest;
	}

	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/customer_suggest.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}
}
