/*
 * Loads one page of the play list as a background task. The only caller input is the page number;
 * rows per page are fixed by RequestParams.DEFAULT_ROWS_COUNT. cancelPlayList stops the task by
 * the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.globals.RequestParams;
import com.dt.ecnup.request.CustomerPlayListRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPlayListController extends BaseController
{

	private static final int PLAYLIST_KEY = 14;

	private DataAccessProxy<CustomerPlayListRequest> daProxyPlayList = null;

	public CustomerPlayListController()
	{
		super();
		daProxyPlayList = new DataAccessProxy<CustomerPlayListRequest>(new CustomerPlayListRequest());
	}

	public void sendPlayList(UpdateViewAsyncCallback<CustomerPlayListRequest> viewUpdateCallback, final String pagenum)
	{
		doAsyncTask(PLAYLIST_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerPlayListRequest>()
		{
			@Override
			public CustomerPlayListRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// pagenum must be an integer string. "1" gives page 1, while "" throws
					// NumberFormatException, which bypasses the JSONException handler.
					jsonParams.putOpt("iPageNum", Integer.valueOf(params[0]));
					jsonParams.putOpt("iPageRows", RequestParams.DEFAULT_ROWS_COUNT);
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				// Passes true as the first getData flag, the same as the message-list request.
				return daProxyPlayList.getData(jsonParams, true, false);
			}
		}, pagenum);
	}

	public void cancelPlayList()
	{
		cancel(PLAYLIST_KEY);
	}

}
