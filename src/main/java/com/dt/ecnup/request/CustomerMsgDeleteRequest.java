/*
 * Checks the reply to a message-delete call. The only outcome is whether tHead reports "0000",
 * since the returned instance carries no data.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgDeleteRequest implements IJsonEntity<CustomerMsgDeleteRequest> {

	private static final long serialVersionUID = 1710251780970811884L;

	@Override
	public CustomerMsgDeleteRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerMsgDeleteRequest msgDelete = new CustomerMsgDeleteRequest();
		// For a null or empty reply nothing is checked, so the call returns normally, just as it
		// does for a success.
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");
	            if (resultJsonString == null) {
	                throw new ServerException("-1", "无返回状态");
	            }
	            String sErrCode = resultJsonString.getString("sErrCode");
	            // Any other code, for example "1001", is rethrown as ServerException with the
	            // server's own code and sErrMessage. A tHead lacking sErrCode ends as
	            // JsonServerException instead.
	            if (!sErrCode.equalsIgnoreCase("0000")) {
	                throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
	            }
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return msgDelete;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_msgdelete.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
