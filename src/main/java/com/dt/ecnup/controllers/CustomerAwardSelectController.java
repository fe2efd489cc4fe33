/*
 * Loads the details of one coupon. sendAwardSelect runs an async task under AWARDSELECT_KEY that
 * sends the message type, message id and customer id through a DataAccessProxy wrapping a
 * CustomerAwardSelectRequest. cancelAwardSelect stops the task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerAwardSelectRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券详情
 */
public class CustomerAwardSelectController extends BaseController {
    private static final int AWARDSELECT_KEY = 6;

    private DataAccessProxy<CustomerAwardSelectRequest> daProxyAwardSelect = null;// 卡券详情

    public CustomerAwardSelectController() {
        super();
        daProxyAwardSelect = new DataAccessProxy<CustomerAwardSelectRequest>(
                new CustomerAwardSelectRequest());
    }

    // 卡券详情
    public void sendAwardSelect(
            UpdateViewAsyncCallback<CustomerAwardSelectRequest> viewUpdateCallback,
            String msgtype, String msgid, String customerid) {
        // msgtype, msgid and customerid are read back as params[0], params[1] and params[2], so
        // their order in this call must match the indexes below.
        doAsyncTask(AWARDSELECT_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerAwardSelectRequest>() {

                    @Override
                    public CustomerAwardSelectRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // Only the message type is converted to a number. "1" becomes iMsgType
                            // 1, while non-numeric text throws NumberFormatException outside the
                            // JSONException handler.
                            jsonParams.putOpt("iMsgType", Integer.valueOf(params[0]));
                            jsonParams.putOpt("sMsgId", params[1]);
                            // putOpt drops a null message id or customer id instead of sending it
                            // as null.
                            jsonParams.putOpt("sCustomerId", params[2]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyAwardSelect.getData(jsonParams, false, false);
                    }
                }, msgtype, msgid, customerid);
    }

    // 取消卡券详情
    public void cancelAwardSelect() {
        cancel(AWARDSELECT_KEY);
    }
}
