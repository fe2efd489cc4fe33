/*
 * Submits a suggestion text, with an optional social id, as a background task under SUGGEST_KEY.
 * cancelSuggest stops the same task.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerSuggestRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSuggestController extends BaseController
{

	private static final int SUGGEST_KEY = 18;

	private DataAccessProxy<CustomerSuggestRequest> daProxySuggest = null;

	public CustomerSuggestController()
	{
		super();
		daProxySuggest = new DataAccessProxy<CustomerSuggestRequest>(new CustomerSuggestRequest());
	}

	public void sendSuggest(UpdateViewAsyncCallback<CustomerSuggestRequest> viewUpdateCallback, final String socialid, final String suggestion)
	{
		// params[0] is socialid and params[1] is suggestion, matching the trailing argument order.
		doAsyncTask(SUGGEST_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerSuggestRequest>()
		{
			@Override
			public CustomerSuggestRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// A blank socialid is sent as JSON null. A null socialid throws
					// NullPointerException at trim().
					jsonParams.putOpt("sSocialId", params[0].trim().length() == 0 ? JSONObject.NULL : params[0]);
					// The suggestion goes out exactly as given, with no trimming or blank check. A
					// null value is omitted by putOpt.
					jsonParams.putOpt("sSuggestion", params[1]);
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxySuggest.getData(jsonParams, false, false);
			}
		}, socialid, suggestion);
	}

	public void cancelSuggest()
	{
		cancel(SUGGEST_KEY);
	}

}
