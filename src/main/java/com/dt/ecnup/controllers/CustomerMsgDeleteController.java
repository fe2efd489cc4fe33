/*
 * Runs a delete request for one message, identified by its type and id, as a background task whose
 * result type is CustomerMsgDeleteRequest. sendMsgDelete builds the JSON body inside that task,
 * and cancelMsgDelete stops it by passing the same key to cancel.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerMsgDeleteRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgDeleteController extends BaseController
{

	/**
	 * sendMsgDelete and cancelMsgDelete both use this key, so cancel reaches the task started
	 * here.
	 */
	private static final int MSGDELETE_KEY = 10;

	private DataAccessProxy<CustomerMsgDeleteRequest> daProxyMsgDelete = null;

	public CustomerMsgDeleteController()
	{
		super();
		daProxyMsgDelete = new DataAccessProxy<CustomerMsgDeleteRequest>(new CustomerMsgDeleteRequest());
	}

	public void sendMsgDelete(UpdateViewAsyncCallback<CustomerMsgDeleteRequest> viewUpdateCallback, final String msgtype, final String msgid)
	{
		// The trailing msgtype and msgid arguments arrive as params, so params[0] is the type and
		// params[1] the id.
		doAsyncTask(MSGDELETE_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerMsgDeleteRequest>()
		{
			@Override
			public CustomerMsgDeleteRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// msgtype must parse as an int. For example, "abc" throws
					// NumberFormatException, which the JSONException handler below does not catch.
					jsonParams.putOpt("iMsgType", Integer.valueOf(params[0]));
					jsonParams.putOpt("sMsgId", params[1]);
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxyMsgDelete.getData(jsonParams, false, false);
			}
		}, msgtype, msgid);
	}

	public void cancelMsgDelete()
	{
		cancel(MSGDELETE_KEY);
	}

}
