/*
 * Loads one page of the coupon list. sendAwardList runs an async task under AWARDLIST_KEY that
 * converts the page number, adds the fixed row count and the customer id, and sends the body
 * through a DataAccessProxy wrapping a CustomerAwardListRequest. cancelAwardList stops it by the
 * same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.globals.RequestParams;
import com.dt.ecnup.request.CustomerAwardListRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券列表
 */
public class CustomerAwardListController extends BaseController {
    private static final int AWARDLIST_KEY = 5;

    private DataAccessProxy<CustomerAwardListRequest> daProxyAwardList = null;// 卡券列表

    public CustomerAwardListController() {
        super();
        daProxyAwardList = new DataAccessProxy<CustomerAwardListRequest>(
                new CustomerAwardListRequest());
    }

    // 卡券列表
    public void sendAwardList(
            UpdateViewAsyncCallback<CustomerAwardListRequest> viewUpdateCallback,
            String pagenum, String cutomerid) {
        // pagenum and cutomerid are passed after the callback and read back as params[0] and
        // params[1], in that order.
        doAsyncTask(AWARDLIST_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerAwardListRequest>() {

                    @Override
                    public CustomerAwardListRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // The page number must be a decimal integer string. "2" sends iPageNum
                            // 2, with iPageRows fixed at RequestParams.DEFAULT_ROWS_COUNT.
                            // Anything else makes Integer.valueOf throw NumberFormatException,
                            // which the JSONException handler does not catch.
                            jsonParams.putOpt("iPageNum", Integer.valueOf(params[0]));
                            jsonParams.putOpt("iPageRows", RequestParams.DEFAULT_ROWS_COUNT);
                            // putOpt drops a null customer id, so the sCustomerId key is then
                            // absent from the body.
                            jsonParams.putOpt("sCustomerId", params[1]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyAwardList.getData(jsonParams, true, false);
                    }
                }, pagenum, cutomerid);
    }

    // 取消卡券列表
    public void cancelAwardList() {
        cancel(AWARDLIST_KEY);
    }
}
