/*
 * Parses a server JSON reply into a new SocialReportShareRequest that holds only the log id, after
 * first checking the tHead status block, and supplies the request URL and a zero cache time
 * through IJsonEntity.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialReportShareRequest implements
		IJsonEntity<SocialReportShareRequest> {
	private static final long serialVersionUID = -8206283520903923777L;
	
	public String mLogId;

	@Override
	public SocialReportShareRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		SocialReportShareRequest reportShare = new SocialReportShareRequest();
		
		// A null or empty string skips parsing and returns an entity whose mLogId stays null.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				
				// 获取服务器状态
				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				
				// Any code other than 0000 (compared ignoring case) is raised as a ServerException
				// that carries the server's own code and message.
				if (!resultJsonString.getString("sErrCode")
				.equalsIgnoreCase("0000")) {
					// 服务器错误返回错误异常
					throw new ServerException(resultJsonString.getString("sErrCode"),resultJsonString.getString("sErrMessage"));
				}
				
				// optString gives an empty string instead of throwing when sLogId is absent.
				reportShare.mLogId = json.optString("sLogId");
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON or a missing tHead or status field ends up here as a
				// JsonServerException.
				throw new JsonServerException();
			}
		}
		return reportShare;
	}

	@Override
	public String getUrl() {
		return "http://v.publisher.example/mvp/social_reportshare.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
