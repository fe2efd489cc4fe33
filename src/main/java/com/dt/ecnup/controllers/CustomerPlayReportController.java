/*
 * Sends a play report built from six caller strings: social id, QR id, resource id, source, book
 * id and duration. Inside the background task, some values are passed as-is, some are parsed to
 * numbers, and a blank social id becomes null. cancelPlayReport stops the task through the shared
 * key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerPlayReportRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPlayReportController extends BaseController
{

	private static final int PLAYREPORT_KEY = 15;

	private DataAccessProxy<CustomerPlayReportRequest> daProxyPlayReport = null;

	public CustomerPlayReportController()
	{
		super();
		daProxyPlayReport = new DataAccessProxy<CustomerPlayReportRequest>(new CustomerPlayReportRequest());
	}

	public void sendPlayReport(UpdateViewAsyncCallback<CustomerPlayReportRequest> viewUpdateCallback, final String socialid, final String qrid, final String resid, final String source,
			final String bookid, final String duration)
	{
		// params keeps the argument order: socialid, qrid, resid, source, bookid, duration.
		doAsyncTask(PLAYREPORT_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerPlayReportRequest>()
		{
			@Override
			public CustomerPlayReportRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// A blank or whitespace-only socialid becomes JSON null. A null socialid
					// throws NullPointerException.
					jsonParams.putOpt("sSocialId", params[0].trim().length() == 0 ? JSONObject.NULL : params[0]);
					// iQRId goes out as the caller's string, unlike the favourite and peak
					// requests, which parse it to an int.
					jsonParams.putOpt("iQRId", params[1]);
					jsonParams.putOpt("sResId", params[2]);
					jsonParams.putOpt("iSource", Integer.valueOf(params[3]));
					jsonParams.putOpt("sBookId", params[4]);
					// The duration is parsed as an int and then widened. "90" becomes 90L, but
					// "3000000000" exceeds 2147483647 and throws NumberFormatException, even
					// though the field is sent as a long.
					jsonParams.putOpt("lPlayDuration", Integer.valueOf(params[5]).longValue());
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxyPlayReport.getData(jsonParams, false, false);
			}
		}, socialid, qrid, resid, source, bookid, duration);
	}

	public void cancelPlayReport()
	{
		cancel(PLAYREPORT_KEY);
	}

}
