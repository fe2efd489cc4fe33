/*
 * Changes a customer's password. sendChangePwd runs an async task under CHANGEPWD_KEY that sends
 * the customer name and the MD5.toMD5 results of the old and new passwords through a
 * DataAccessProxy wrapping a CustomerChangePwdRequest. cancelChangePwd stops it by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerChangePwdRequest;
import com.dt.ecnup.utils.MD5;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class CustomerChangePwdController extends BaseController {
    private static final int CHANGEPWD_KEY = 7;

    private DataAccessProxy<CustomerChangePwdRequest> daProxyChangePwd = null;// 修改密码

    public CustomerChangePwdController() {
        super();
        daProxyChangePwd = new DataAccessProxy<CustomerChangePwdRequest>(
                new CustomerChangePwdRequest());
    }

    // 修改密码
    public void sendChangePwd(
            UpdateViewAsyncCallback<CustomerChangePwdRequest> viewUpdateCallback,
            String customername, String oldpwd, String newpwd) {
        // customername, oldpwd and newpwd arrive as params[0], params[1] and params[2]. Swapping
        // the two passwords here would send each under the other's key.
        doAsyncTask(CHANGEPWD_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerChangePwdRequest>() {

                    @Override
                    public CustomerChangePwdRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            jsonParams.putOpt("sCustomername", params[0]);
                            // Both passwords go through MD5.toMD5 before being placed, so the body
                            // carries whatever that method returns for each, under sOldpwd and
                            // sNewpwd.
                            jsonParams.putOpt("sOldpwd", MD5.toMD5(params[1]));
                            jsonParams.putOpt("sNewpwd", MD5.toMD5(params[2]));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyChangePwd.getData(jsonParams, false, false);
                    }
                }, customername, oldpwd, newpwd);
    }

    // 取消修改密码
    public void cancelChangePwd() {
        cancel(CHANGEPWD_KEY);
    }
}
