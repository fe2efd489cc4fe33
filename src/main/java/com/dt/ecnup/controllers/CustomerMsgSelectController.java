/*
 * Requests one message, identified by type and id, as a background task that yields a
 * CustomerMsgSelectRequest. The body has the same iMsgType and sMsgId fields as the delete
 * request; only the request class and the task key differ.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerMsgSelectRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMsgSelectController extends BaseController
{

	private static final int MSGSELECT_KEY = 12;

	private DataAccessProxy<CustomerMsgSelectRequest> daProxyMsgSelect = null;

	public CustomerMsgSelectController()
	{
		super();
		daProxyMsgSelect = new DataAccessProxy<CustomerMsgSelectRequest>(new CustomerMsgSelectRequest());
	}

	public void sendMsgSelect(UpdateViewAsyncCallback<CustomerMsgSelectRequest> viewUpdateCallback, final String msgtype, final String msgid)
	{
		// params[0] is msgtype and params[1] is msgid, in the order of the trailing arguments.
		doAsyncTask(MSGSELECT_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerMsgSelectRequest>()
		{
			@Override
			public CustomerMsgSelectRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// msgtype must parse as an int. "2" becomes 2, while "2.0" throws
					// NumberFormatException, which the JSONException catch does not handle.
					jsonParams.putOpt("iMsgType", Integer.valueOf(params[0]));
					jsonParams.putOpt("sMsgId", params[1]);
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxyMsgSelect.getData(jsonParams, false, false);
			}
		}, msgtype, msgid);
	}

	public void cancelMsgSelect()
	{
		// Key 12 matches the one passed to doAsyncTask in sendMsgSelect.
		cancel(MSGSELECT_KEY);
	}

}
