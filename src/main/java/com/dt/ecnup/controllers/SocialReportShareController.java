/*
 * Sends the server a share report built from a social id, a platform, a numeric QR id and a share
 * URL. sendReportShare starts the task under REPORT_SHARE_KEY and passes the JSON body to the
 * proxy, giving the SocialReportShareRequest result to the view callback. cancelReportShare stops
 * the task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.SocialReportShareRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialReportShareController extends BaseController {
	private static final int REPORT_SHARE_KEY = 26;
	private DataAccessProxy<SocialReportShareRequest> daProxyReportShare = null;
	
	public SocialReportShareController() {
		super();
		daProxyReportShare = new DataAccessProxy<SocialReportShareRequest>(new SocialReportShareRequest());
	}
	
	public void sendReportShare(UpdateViewAsyncCallback<SocialReportShareRequest> viewUpdateCallback, final String socialid, final String socialplatform, final String qrid, final String shareurl) {
		doAsyncTask(REPORT_SHARE_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, SocialReportShareRequest>() {

			@Override
			public SocialReportShareRequest doAsyncTask(String... obj)
					throws IException {
				JSONObject jsonParams = new JSONObject();
				try {
					// A blank socialid such as "" or "  " is sent as JSON null; any other value is
					// sent untrimmed, so " ab " keeps its spaces.
					jsonParams.putOpt("socialid", obj[0].trim().length() == 0?JSONObject.NULL:obj[0]);
					jsonParams.putOpt("socialplatform", obj[1]);
					// qrid must be decimal text, so "42" becomes 42, while "" throws
					// NumberFormatException, which is not caught here.
					jsonParams.putOpt("iQRId", Integer.valueOf(obj[2]));
					jsonParams.putOpt("sShareURL", obj[3]);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxyReportShare.getData(jsonParams, true, false);
			}
			
		}, socialid, socialplatform, qrid, shareurl);
	}
	
	public void cancelReportShare() {
		cancel(REPORT_SHARE_KEY);
	}
}
