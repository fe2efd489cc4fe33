/*
 * Builds and runs a background request for play information about a URL. The request carries a
 * fixed source value and an optional social id. cancelPlayInfo stops the task with the same key
 * used to start it.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerPlayInfoRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPlayInfoController extends BaseController
{

	private static final int PLAYINFO_KEY = 13;

	private DataAccessProxy<CustomerPlayInfoRequest> daProxyPlayInfo = null;

	public CustomerPlayInfoController()
	{
		super();
		daProxyPlayInfo = new DataAccessProxy<CustomerPlayInfoRequest>(new CustomerPlayInfoRequest());
	}

	public void sendPlayInfo(UpdateViewAsyncCallback<CustomerPlayInfoRequest> viewUpdateCallback, final String playurl, final String socialid)
	{
		doAsyncTask(PLAYINFO_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerPlayInfoRequest>()
		{
			@Override
			public CustomerPlayInfoRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// playurl goes out unchanged. If it is null, putOpt leaves the key out of the
					// body.
					jsonParams.putOpt("sPlayURL", params[0]);
					// iSource is always 1 here, whereas CustomerPlayReportController takes the
					// source from its caller.
					jsonParams.putOpt("iSource", 1);
					// A blank socialid such as "" or "   " is stored as an explicit JSON null
					// rather than dropped. A null socialid throws NullPointerException at trim().
					jsonParams.putOpt("sSocialId", params[1].trim().length() == 0 ? JSONObject.NULL : params[1]);
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxyPlayInfo.getData(jsonParams, false, false);
			}
		}, playurl, socialid);
	}

	public void cancelPlayInfo()
	{
		cancel(PLAYINFO_KEY);
	}

}
