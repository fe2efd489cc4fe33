/*
 * Updates the customer profile with name, sex, grade, city and school as a background task under
 * UPDATEINFO_KEY. The password, email, mobile and address fields are always sent as explicit JSON
 * nulls. cancelUpdateInfo stops the task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerUpdateInfoRquest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerUpdateInfoController extends BaseController
{

	private static final int UPDATEINFO_KEY = 19;

	private DataAccessProxy<CustomerUpdateInfoRquest> daProxyUpdateInfo = null;

	public CustomerUpdateInfoController()
	{
		super();
		daProxyUpdateInfo = new DataAccessProxy<CustomerUpdateInfoRquest>(new CustomerUpdateInfoRquest());
	}

	public void sendUpdateInfo(UpdateViewAsyncCallback<CustomerUpdateInfoRquest> viewUpdateCallback, final String customername, 
				final String sex, final String grade, final String area, final String school)
	{
		// params follows customername, sex, grade, area, school, and each index below relies on
		// that order.
		doAsyncTask(UPDATEINFO_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerUpdateInfoRquest>()
		{
			@Override
			public CustomerUpdateInfoRquest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					jsonParams.putOpt("sCustomername", params[0]);
					// These four keys are present with null values on every call, because
					// JSONObject.NULL is stored where a Java null would be skipped by putOpt.
					jsonParams.putOpt("sPasswd", JSONObject.NULL);
					jsonParams.putOpt("sEmail", JSONObject.NULL);
					jsonParams.putOpt("sMobile", JSONObject.NULL);
					jsonParams.putOpt("sAddr", JSONObject.NULL);
					// sex and grade must be integer strings. "1" becomes 1, while "" throws
					// NumberFormatException, which escapes the JSONException handler.
					jsonParams.putOpt("iSex", Integer.valueOf(params[1]));
					jsonParams.putOpt("iGrade", Integer.valueOf(params[2]));
					// The area argument is sent under sCity.
					jsonParams.putOpt("sCity", params[3]);
					jsonParams.putOpt("sSchool", params[4]);
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxyUpdateInfo.getData(jsonParams, false, false);
			}
		}, customername, sex, grade, area, school);
	}

	public void cancelUpdateInfo()
	{
		cancel(UPDATEINFO_KEY);
	}

}
