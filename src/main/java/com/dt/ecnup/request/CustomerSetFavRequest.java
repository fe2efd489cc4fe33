/*
 * Parses the reply to a set-favourite call into a fresh CustomerSetFavRequest carrying the
 * returned favourite id; the receiver itself is never filled. The tHead status block is checked
 * before any payload is read, and getUrl supplies the endpoint.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送用户收藏请求
 */
public class CustomerSetFavRequest implements IJsonEntity<CustomerSetFavRequest> {

	// 版本号
	private static final long serialVersionUID = 5539414568329751804L;

	public String mFavId;// 返回的收藏ID

	@Override
	public CustomerSetFavRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		CustomerSetFavRequest setFav = new CustomerSetFavRequest();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");

				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}

				// Only "0000", in any letter case, counts as success; any other code is rethrown
				// with the server's own code and message.
				if (!resultJsonString.getString("sErrCode").equalsIgnoreCase(
						"0000")) {

					throw new ServerException(resultJsonString
							.getString("sErrCode"), resultJsonString
							.getString("sErrMessage"));
				}
				// getString renders a JSON null as the text "null", so a null id becomes an empty
				// string; a missing sFavId throws and surfaces as JsonServerException.
				if (json.getString("sFavId").equals("null")) {
					setFav.mFavId = "";
				} else {
					setFav.mFavId = json.getString("sFavId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return setFav;
	}

	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/customer_setfav.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
