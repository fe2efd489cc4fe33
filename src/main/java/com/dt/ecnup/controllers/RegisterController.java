/*
 * Sends a new account's name, MD5-hashed password, school and grade to the server in a background
 * task keyed by REGISTER_KEY, and hands the RegisterRequest result to the view callback.
 * cancelRegister stops that task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.RegisterRequest;
import com.dt.ecnup.utils.MD5;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController extends BaseController {
	private static final int REGISTER_KEY = 23;
	private DataAccessProxy<RegisterRequest> mDataAccessRegister = null;
	
	public RegisterController() {
		super();
		mDataAccessRegister = new DataAccessProxy<RegisterRequest>(new RegisterRequest());
	}
	
	public void sendRegister(UpdateViewAsyncCallback<RegisterRequest> viewUpdateCallback, final String username, final String password, final String school, final String grade) {
		doAsyncTask(REGISTER_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, RegisterRequest>() {

			@Override
			public RegisterRequest doAsyncTask(String... obj)
					throws IException {
				JSONObject jsonParams = new JSONObject();
				try {
					// obj holds, in order, username, password, school and grade, as passed after
					// the task callback.
					jsonParams.putOpt("username", obj[0]);
					jsonParams.putOpt("passwd", MD5.toMD5(obj[1]));
					
					JSONObject infosParams = new JSONObject();
					// Email, mobile, address and city are always sent as JSON null, and sex is
					// always sent as 9.
					infosParams.putOpt("email", JSONObject.NULL);
					infosParams.putOpt("mobile", JSONObject.NULL);
					infosParams.putOpt("address", JSONObject.NULL);
					infosParams.putOpt("sex", 9);
					infosParams.putOpt("school", obj[2]);
					// grade arrives as text and is parsed, so "7" becomes 7; non-numeric text
					// throws NumberFormatException, which is not caught here.
					infosParams.putOpt("grade", Integer.valueOf(obj[3]).intValue());
					infosParams.putOpt("city", JSONObject.NULL);
					jsonParams.putOpt("infos", infosParams);
				} catch (JSONException e) {
					// A JSONException here is only logged, and the request is still sent with
					// whatever fields were set before the error.
					e.printStackTrace();
				}
				return mDataAccessRegister.getData(jsonParams, false, false);
			}
			
		}, username, password, school, grade);
	}
	
	public void cancelRegister() {
		cancel(REGISTER_KEY);
	}
}
