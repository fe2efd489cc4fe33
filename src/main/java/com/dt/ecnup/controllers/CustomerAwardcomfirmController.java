/*
 * Claims a coupon. sendAwardComfirm runs an async task under AWARDCOMFIRM_KEY that turns eight
 * caller strings into one body. The body holds the message, customer and award type fields plus
 * the delivery name, address, post code and phone. It is sent through a DataAccessProxy wrapping a
 * CustomerAwardComfirmRequest, and cancelAwardComfirm stops the task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerAwardComfirmRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取卡券
 */
public class CustomerAwardcomfirmController extends BaseController {
    private static final int AWARDCOMFIRM_KEY = 4;

    private DataAccessProxy<CustomerAwardComfirmRequest> daProxyAwardComfirm = null;// 领取卡券

    public CustomerAwardcomfirmController() {
        super();
        daProxyAwardComfirm = new DataAccessProxy<CustomerAwardComfirmRequest>(
                new CustomerAwardComfirmRequest());
    }

    // 领取卡券
    public void sendAwardComfirm(
            UpdateViewAsyncCallback<CustomerAwardComfirmRequest> viewUpdateCallback,
            String msgtype, String msgid, String customerid, String awardtype,
            String username, String useraddr, String userpost, String usertel) {
        // The eight strings after the callback are read back as params[0] to params[7] in
        // parameter order, so the argument list at the end of this call must match the indexes
        // below.
        doAsyncTask(AWARDCOMFIRM_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerAwardComfirmRequest>() {

                    @Override
                    public CustomerAwardComfirmRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // iMsgType goes through Integer.valueOf and throws
                            // NumberFormatException on non-numeric text, which the JSONException
                            // handler does not catch.
                            jsonParams.putOpt("iMsgType", Integer.valueOf(params[0]));
                            jsonParams.putOpt("sMsgId", params[1]);
                            jsonParams.putOpt("sCustomerId", params[2]);
                            // iAwardType is put as the string given and is not converted like
                            // iMsgType, so "2" is sent as the string "2", not the number 2.
                            jsonParams.putOpt("iAwardType", params[3]);
                            // putOpt drops any null among the name, address, post code and phone,
                            // leaving that key out of the body.
                            jsonParams.putOpt("sName", params[4]);
                            jsonParams.putOpt("sAddr", params[5]);
                            jsonParams.putOpt("sPostCode", params[6]);
                            jsonParams.putOpt("sTelNo", params[7]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyAwardComfirm.getData(jsonParams, false, false);
                    }
                }, msgtype, msgid, customerid, awardtype, username, useraddr,
                userpost, usertel);
    }

    // 取消领取卡券
    public void cancelAwardComfirm() {
        cancel(AWARDCOMFIRM_KEY);
    }
}
