package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.ConfigCheckRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测 key
 */
public class ConfigCheckController extends BaseController {
    private static final int CONFIGCHECK_KEY = 0;

    private DataAccessProxy<ConfigCheckRequest> daProxyConfigCheck = null;// 检测 key

    public ConfigCheckController() {
        super();
        daProxyConfigCheck = new DataAccessProxy<ConfigCheckRequest>(
                new ConfigCheckRequest());
    }

    // 检测 key
    public void sendUpdateInfo(
            UpdateViewAsyncCallback<ConfigCheckRequest> viewUpdateCallback) {
        doAsyncTask(CONFIGCHECK_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, ConfigCheckRequest>() {

                    @Override
                    public ConfigCheckRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // localConfs 本地的配置版本号
                            JSONArray localConfs = new JSONArray();

                            // yp_config_id = 1 应用程序, yp_config_name = 应用程序;
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.putOpt("iConfigId", 1);
                            jsonObject1.putOpt("iConfigVer", 4);
                            jsonObject1.putOpt("sConfigVername", JSONObject.NULL);
                            jsonObject1.putOpt("sExtURL", JSONObject.NULL);

                            localConfs.put(jsonObject1);

                            // yp_config_id = 2 知识库, yp_config_name = 知识库;
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.putOpt("iConfigId", 2);
                            jsonObject2.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigKnowledgesVer()));
                            jsonObject2.putOpt("sConfigVername", JSONObject.NULL);
                            jsonObject2.putOpt("sExtURL", JSONObject.NULL);

                            localConfs.put(jsonObject2);

                            // yp_config_id = 3 等级信息, yp_config_name =
                            // 等级信息
                            JSONObject jsonObject3 = new JSONObject();
                            jsonObject3.putOpt("iConfigId", 3);
                            jsonObject3.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigGradesVer()));
                            jsonObject3.putOpt("sConfigVername", JSONObject.NULL);
                            jsonObject3.putOpt("sExtURL", JSONObject.NULL);

                            localConfs.put(jsonObject3);

                            jsonParams.putOpt("localConfs", localConfs);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyConfigCheck.getData(jsonParams, false,
                                false);
                    }
                });
    }

    // 取消检测 key
    public void cancelConfigCheck() {
        cancel(CONFIGCHECK_KEY);
    }
}
