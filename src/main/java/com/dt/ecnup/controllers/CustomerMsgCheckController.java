/*
 * Checks for messages. sendMsgCheck runs an async task under MSGCHECK_KEY that sends an empty JSON
 * body through a DataAccessProxy wrapping a CustomerMsgCheckRequest. cancelMsgCheck stops that
 * task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerMsgCheckRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;

import org.json.JSONObject;

/**
 * 检测消息
 */
public class CustomerMsgCheckController extends BaseController {
    private static final int MSGCHECK_KEY = 9;

    private DataAccessProxy<CustomerMsgCheckRequest> daProxyMsgCheck = null;// 检测消息

    public CustomerMsgCheckController() {
        super();
        daProxyMsgCheck = new DataAccessProxy<CustomerMsgCheckRequest>(
                new CustomerMsgCheckRequest());
    }

    // 检测消息
    public void sendMsgCheck(
            UpdateViewAsyncCallback<CustomerMsgCheckRequest> viewUpdateCallback) {
        doAsyncTask(MSGCHECK_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerMsgCheckRequest>() {

                    @Override
                    public CustomerMsgCheckRequest doAsyncTask(String... params)
                            throws IException {
                        // The body is always {}. Since nothing is put into it, no JSONException
                        // can arise, and so there is no try block here.
                        JSONObject jsonParams = new JSONObject();
                        return daProxyMsgCheck.getData(jsonParams, false, false);
                    }
                });
    }

    // 取消检测消息
    public void cancelMsgCheck() {
        cancel(MSGCHECK_KEY);
    }
}
