/*
 * Logs the device in by sending the versions of three locally held configurations in a localConfs
 * array. The entries use config ids 1, 2 and 3. Id 1 carries the ConstDefinition version constant,
 * and ids 2 and 3 carry versions read from SP_AppStatus. The request runs as a background task
 * keyed by GET_DEVICEID_KEY, and no caller arguments are passed.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.ConstDefinition;
import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.DeviceLogonRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginController extends BaseController
{
	/**
	 * This class has no cancel method, so nothing here stops the task started under this key.
	 */
	private static final int GET_DEVICEID_KEY = 20;
	private DataAccessProxy<DeviceLogonRequest> mDataAccessDevice = null;

	public DeviceLoginController()
	{
		super();
		mDataAccessDevice = new DataAccessProxy<DeviceLogonRequest>(new DeviceLogonRequest());
	}

	/**
	 * 注册设备
	 */
	public void loginDevice(UpdateViewAsyncCallback<DeviceLogonRequest> viewUpdateCallback)
	{
		// No trailing arguments are given, so params is empty and the task below never indexes it.
		doAsyncTask(GET_DEVICEID_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, DeviceLogonRequest>()
		{
			@Override
			public DeviceLogonRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// Holds one object per configuration. Entries are appended in the order app,
					// knowledge, grade.
					JSONArray localConfsArray = new JSONArray();
					
					JSONObject jsonApp = new JSONObject();
					jsonApp.putOpt("iConfigId", 1);
					// The app entry's version comes from a compile-time constant and not from
					// stored state.
					jsonApp.putOpt("iConfigVer", ConstDefinition.VERSON_NUMBER);
					jsonApp.putOpt("sConfigVername", JSONObject.NULL);
					jsonApp.putOpt("sConfigVername", JSONObject.NULL);
					localConfsArray.put(jsonApp);
					
					JSONObject jsonKnowledge = new JSONObject();
					jsonKnowledge.putOpt("iConfigId", 2);
					// The knowledge version is read from SP_AppStatus each time the task runs, so
					// it reflects whatever is stored at that moment.
					jsonKnowledge.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigKnowledgesVer()));
					jsonKnowledge.putOpt("sConfigVername", JSONObject.NULL);
					jsonKnowledge.putOpt("sConfigVername", JSONObject.NULL);
					localConfsArray.put(jsonKnowledge);
					
					JSONObject jsonGrade = new JSONObject();
					jsonGrade.putOpt("iConfigId", 3);
					// The grade entry follows the same pattern with config id 3 and its own stored
					// version.
					jsonGrade.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigGradesVer()));
					jsonGrade.putOpt("sConfigVername", JSONObject.NULL);
					jsonGrade.putOpt("sConfigVername", JSONObject.NULL);
					localConfsArray.put(jsonGrade);
					
					// The array is the only top-level field in the login body.
					jsonParams.putOpt("localConfs", localConfsArray);
					
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return mDataAccessDevice.getData(jsonParams, false, false);
			}
		});
	}
}
