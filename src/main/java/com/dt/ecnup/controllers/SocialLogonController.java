/*
 * Logs in with an external social account. sendSocialLogon starts a task under SOCIAL_LOGON_KEY
 * that sends the social user id and platform name unchanged, with no hashing or parsing, and
 * delivers the SocialLogonRequest result to the view callback. cancelSocialLogon stops the task by
 * the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.SocialLogonRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLogonController extends BaseController {
	private static final int SOCIAL_LOGON_KEY = 25;
	private DataAccessProxy<SocialLogonRequest> daProxySocialLogon = null;
	
	public SocialLogonController() {
		super();
		daProxySocialLogon = new DataAccessProxy<SocialLogonRequest>(new SocialLogonRequest());
	}
	
	public void sendSocialLogon(UpdateViewAsyncCallback<SocialLogonRequest> viewUpdateCallback, final String socialuserid, final String socialplatform) {
		doAsyncTask(SOCIAL_LOGON_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, SocialLogonRequest>() {

			@Override
			public SocialLogonRequest doAsyncTask(String... obj)
					throws IException {
				JSONObject jsonParams = new JSONObject();
				try {
					// putOpt skips a pair whose value is null, so a null user id or platform
					// leaves that key out of the body instead of sending a JSON null.
					jsonParams.putOpt("sSocialuserid", obj[0]);
					jsonParams.putOpt("sSocialplatform", obj[1]);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxySocialLogon.getData(jsonParams, false, false);
			}
			
		}, socialuserid, socialplatform);
	}
	
	public void cancelSocialLogon() {
		cancel(SOCIAL_LOGON_KEY);
	}
}
