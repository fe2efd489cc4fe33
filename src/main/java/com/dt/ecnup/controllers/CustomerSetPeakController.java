/*
 * Sends a set-peak request for a QR id, with an optional peak id and social id, as a background
 * task under SET_PEAK_KEY. It builds the same shape of body as the favourite request, using
 * sPeakId in place of sFavId.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerSetPeakRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSetPeakController extends BaseController
{

	private static final int SET_PEAK_KEY = 17;

	private DataAccessProxy<CustomerSetPeakRequest> daProxySetPeak = null;

	public CustomerSetPeakController()
	{
		super();
		daProxySetPeak = new DataAccessProxy<CustomerSetPeakRequest>(new CustomerSetPeakRequest());
	}

	public void sendSetPeak(UpdateViewAsyncCallback<CustomerSetPeakRequest> viewUpdateCallback, final String peakid, final String socialid, final String qrid)
	{
		// params holds peakid, socialid and qrid in the order of the trailing arguments.
		doAsyncTask(SET_PEAK_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerSetPeakRequest>()
		{
			@Override
			public CustomerSetPeakRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// A blank peakid or socialid becomes JSON null rather than an empty string. A
					// null value throws NullPointerException at trim().
					jsonParams.putOpt("sPeakId", params[0].trim().length() == 0 ? JSONObject.NULL : params[0]);
					jsonParams.putOpt("sSocialId", params[1].trim().length() == 0 ? JSONObject.NULL : params[1]);
					// qrid must be an integer string. "7" becomes 7, and "" throws
					// NumberFormatException.
					jsonParams.putOpt("iQRId", Integer.valueOf(params[2]));
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxySetPeak.getData(jsonParams, false, false);
			}
		}, peakid, socialid, qrid);
	}

	public void cancelSetPeak()
	{
		// Key 17 matches the one used in sendSetPeak.
		cancel(SET_PEAK_KEY);
	}

}
