/*
 * Sends a set-favourite request for a QR id, with an optional favourite id and social id, as a
 * background task under SET_FAV_KEY. Blank optional ids go out as JSON null, while the QR id must
 * be numeric.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerSetFavRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSetFavController extends BaseController
{

	private static final int SET_FAV_KEY = 16;

	private DataAccessProxy<CustomerSetFavRequest> daProxySetFav = null;

	public CustomerSetFavController()
	{
		super();
		daProxySetFav = new DataAccessProxy<CustomerSetFavRequest>(new CustomerSetFavRequest());
	}

	public void sendSetFav(UpdateViewAsyncCallback<CustomerSetFavRequest> viewUpdateCallback, final String favid, final String socialid, final String qrid)
	{
		// params holds favid, socialid and qrid in that order.
		doAsyncTask(SET_FAV_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, CustomerSetFavRequest>()
		{
			@Override
			public CustomerSetFavRequest doAsyncTask(String... params) throws IException
			{
				JSONObject jsonParams = new JSONObject();
				try
				{
					// An empty or whitespace-only favid is sent as JSON null, so the key stays
					// present. A null favid throws NullPointerException at trim().
					jsonParams.putOpt("sFavId", params[0].trim().length() == 0 ? JSONObject.NULL : params[0]);
					jsonParams.putOpt("sSocialId", params[1].trim().length() == 0 ? JSONObject.NULL : params[1]);
					// qrid is parsed to an int, so "15" becomes 15. A non-numeric value throws
					// NumberFormatException, which the JSONException handler does not catch.
					jsonParams.putOpt("iQRId", Integer.valueOf(params[2]));
				} catch (JSONException e)
				{
					e.printStackTrace();
					throw new JsonServerException();
				}
				return daProxySetFav.getData(jsonParams, false, false);
			}
		}, favid, socialid, qrid);
	}

	public void cancelSetFav()
	{
		cancel(SET_FAV_KEY);
	}

}
