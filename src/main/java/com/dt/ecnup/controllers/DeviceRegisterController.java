/*
 * Builds a list of the three locally held configuration versions and sends it to the server in a
 * background task, delivering the resulting DeviceRequest to the view callback. The constructor
 * creates one DataAccessProxy around a DeviceRequest. registerDevice reuses that proxy on every
 * call, building the JSON body inside the task and handing it to the proxy only once the body is
 * complete.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.ConstDefinition;
import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.DeviceRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegisterController extends BaseController {
	/**
	 * Task key passed to doAsyncTask; each controller in this package starts its task under its
	 * own value, 21 through 26.
	 */
	private static final int GET_DEVICEID_KEY = 21;
	private DataAccessProxy<DeviceRequest> mDataAccessDevice = null;
	
	public DeviceRegisterController() {
		super();
		mDataAccessDevice = new DataAccessProxy<DeviceRequest>(new DeviceRequest());
	}
	
	public void registerDevice(UpdateViewAsyncCallback<DeviceRequest> viewUpdateCallback) {
		doAsyncTask(GET_DEVICEID_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, DeviceRequest>() {

			@Override
			public DeviceRequest doAsyncTask(String... obj) throws IException {
				JSONObject jsonParams = new JSONObject();
				try {
					// Each entry pairs an iConfigId with its local version: 1 for the app version
					// constant, 2 for the knowledges version and 3 for the grades version.
					JSONArray localConfsArray = new JSONArray();
					JSONObject jsonApp = new JSONObject();
					jsonApp.putOpt("iConfigId", 1);
					jsonApp.putOpt("iConfigVer", ConstDefinition.VERSON_NUMBER);
					// JSONObject.NULL, unlike a Java null, keeps the key and serializes it as a
					// JSON null.
					jsonApp.putOpt("sConfigVername", JSONObject.NULL);
					jsonApp.putOpt("sConfigVername", JSONObject.NULL);
					localConfsArray.put(jsonApp);
					
					JSONObject jsonKnowledge = new JSONObject();
					jsonKnowledge.putOpt("iConfigId", 2);
					// The stored version goes through Integer.valueOf, so a non-numeric value
					// throws NumberFormatException, which the JSONException handler below does not
					// catch.
					jsonKnowledge.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigKnowledgesVer()).intValue());
					jsonKnowledge.putOpt("sConfigVername", JSONObject.NULL);
					jsonKnowledge.putOpt("sConfigVername", JSONObject.NULL);
					localConfsArray.put(jsonKnowledge);
					
					JSONObject jsonGrade = new JSONObject();
					jsonGrade.putOpt("iConfigId", 3);
					jsonGrade.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigGradesVer()).intValue());
					jsonGrade.putOpt("sConfigVername", JSONObject.NULL);
					jsonGrade.putOpt("sConfigVername", JSONObject.NULL);
					localConfsArray.put(jsonGrade);
					
					jsonParams.putOpt("localConfs", localConfsArray);
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON errors are logged and rethrown as JsonServerException, so getData is
					// never reached with a half-built body.
					throw new JsonServerException();
				}
				return mDataAccessDevice.getData(jsonParams, false, false);
			}
			
		});
	}
}
