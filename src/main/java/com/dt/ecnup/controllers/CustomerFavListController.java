/*
 * Loads one page of the recommended-information list. sendFavList runs an async task under
 * FAVLIST_KEY that sends the page number and the fixed row count through a DataAccessProxy
 * wrapping a CustomerFavListRequest. cancelFavList stops that task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.globals.RequestParams;
import com.dt.ecnup.request.CustomerFavListRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐信息列表
 */
public class CustomerFavListController extends BaseController {
    private static final int FAVLIST_KEY = 8;

    private DataAccessProxy<CustomerFavListRequest> daProxyFavList = null;// 推荐信息列表

    public CustomerFavListController() {
        super();
        daProxyFavList = new DataAccessProxy<CustomerFavListRequest>(
                new CustomerFavListRequest());
    }

    // 推荐信息列表
    public void sendFavList(
            UpdateViewAsyncCallback<CustomerFavListRequest> viewUpdateCallback,
            String pagenum) {
        // pagenum is the single string after the callback and is read back as params[0].
        doAsyncTask(FAVLIST_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerFavListRequest>() {

                    @Override
                    public CustomerFavListRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // Example: "3" sends iPageNum 3 with iPageRows
                            // RequestParams.DEFAULT_ROWS_COUNT, and no customer id, unlike the
                            // award list. Non-numeric text makes Integer.valueOf throw
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            jsonParams.putOpt("iPageNum", Integer.valueOf(params[0]));
                            jsonParams.putOpt("iPageRows", RequestParams.DEFAULT_ROWS_COUNT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        // The first flag is false here, while the award list passes true.
                        return daProxyFavList.getData(jsonParams, false, false);
                    }
                }, pagenum);
    }

    // 取消推荐信息列表
    public void cancelFavList() {
        cancel(FAVLIST_KEY);
    }
}
