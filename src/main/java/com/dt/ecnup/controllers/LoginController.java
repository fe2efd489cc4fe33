/*
 * Sends a login request in a background task: sendLogin starts the task under LOGIN_KEY, which
 * hashes the password with MD5 and posts the name and hash through the proxy, and the LoginRequest
 * result goes to the view callback. cancelLogin stops the task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.LoginRequest;
import com.dt.ecnup.utils.MD5;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends BaseController {
	private static final int LOGIN_KEY = 22;
	private DataAccessProxy<LoginRequest> daProxyLogin = null;

	public LoginController() {
		super();
		daProxyLogin = new DataAccessProxy<LoginRequest>(new LoginRequest());
	}
	
	public void sendLogin(UpdateViewAsyncCallback<LoginRequest> viewUpdateCallback, final String username, final String passwd) {
		doAsyncTask(LOGIN_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, LoginRequest>() {

			@Override
			public LoginRequest doAsyncTask(String... obj) throws IException {
				JSONObject jsonParams = new JSONObject();
				try {
					// The task reads its values from obj, in the order they are passed after the
					// task callback: obj[0] is the name and obj[1] is the password.
					jsonParams.putOpt("customername", obj[0]);
					jsonParams.putOpt("pwd", MD5.toMD5(obj[1]));
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error becomes JsonServerException, so the proxy is never called with
					// an incomplete body.
					throw new JsonServerException();
				}
				return daProxyLogin.getData(jsonParams, false, false);
			}
			
		}, username, passwd);
	}
	
	public void cancelLogin() {
		cancel(LOGIN_KEY);
	}
}
