/*
 * Fetches one page of messages of a given type as a background task, with group and read filters
 * sent as booleans. The page size is always RequestParams.DEFAULT_ROWS_COUNT, so callers choose
 * only the page number. cancelMsgList stops the task through the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.globals.RequestParams;
import com.dt.ecnup.request.CustomerMsgListRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgListController extends BaseController
{

	private static final int MSGLIST_KEY = 11;

	private DataAccessProxy<CustomerMsgListRequest> daProxyMsgList = null;

	public CustomerMsgListController()
	{
		super();
		daProxyMsgList = new DataAccessProxy<CustomerMsgListRequest>(new CustomerMsgListRequest());
	}

	public void sendMsgList(UpdateViewAsyncCallback<CustomerMsgListRequest> viewUpdateCallback, final String pagenum, final String msgtype, final String isgroup, final String isread)
	{
		// The four strings reach params in the order pagenum, msgtype, isgroup, isread. The
		// indexes below depend on that order.
		doAsyncTask(MSGLIST_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerMsgListRequest>()
		{
			@Override
			public CustomerMsgListRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// pagenum and msgtype must be integer strings. For example, "" throws
					// NumberFormatException, which escapes the JSONException handler.
					jsonParams.putOpt("iPageNum", Integer.valueOf(params[0]));
					jsonParams.putOpt("iPageRows", RequestParams.DEFAULT_ROWS_COUNT);
					jsonParams.putOpt("iMsgType", Integer.valueOf(params[1]));

					// Only the exact string "true" sends true. "TRUE", "1" and "" all send false,
					// and a null isgroup throws NullPointerException.
					if (params[2].equals("true"))
					{
						jsonParams.putOpt("bGroup", true);
					} else
					{
						jsonParams.putOpt("bGroup", false);
					}

					// isread follows the same exact-match rule as isgroup.
					if (params[3].equals("true"))
					{
						jsonParams.putOpt("bRead", true);
					} else
					{
						jsonParams.putOpt("bRead", false);
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				// The first flag passed to getData is true, as in the paged play-list request.
				return daProxyMsgList.getData(jsonParams, true, false);
			}
		}, pagenum, msgtype, isgroup, isread);
	}

	public void cancelMsgList()
	{
		cancel(MSGLIST_KEY);
	}

}
