/*
 * Requests the points information. sendArchievement runs an async task under ARCHIEVEMENT_KEY that
 * sends a fixed body through a DataAccessProxy wrapping a CustomerArchievementRequest.
 * cancelArchievement stops that task by the same key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.CustomerArchievementRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分信息
 */
public class CustomerAchievementController extends BaseController {
    private static final int ARCHIEVEMENT_KEY = 3;

    private DataAccessProxy<CustomerArchievementRequest> daProxyArchievement = null;// 积分信息

    public CustomerAchievementController() {
        super();
        daProxyArchievement = new DataAccessProxy<CustomerArchievementRequest>(
                new CustomerArchievementRequest());
    }

    // 积分信息
    public void sendArchievement(
            UpdateViewAsyncCallback<CustomerArchievementRequest> viewUpdateCallback) {
        // No strings follow the callback, so the task never reads params.
        doAsyncTask(ARCHIEVEMENT_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, CustomerArchievementRequest>() {

                    @Override
                    public CustomerArchievementRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // The body is always {"iPeriodUnit":0}; sendArchievement takes no
                            // argument that could change it.
                            jsonParams.putOpt("iPeriodUnit", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        // The first flag is true here, as in the grade and award list fetches.
                        return daProxyArchievement.getData(jsonParams, true, false);
                    }
                });
    }

    // 取消积分信息
    public void cancelArchievement() {
        cancel(ARCHIEVEMENT_KEY);
    }
}
