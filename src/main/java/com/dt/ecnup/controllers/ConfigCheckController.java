/*
 * Asks the server whether local configuration is up to date. sendUpdateInfo starts an async task
 * under CONFIGCHECK_KEY that lists the locally held versions of the app, knowledge and grade
 * configurations. It passes that list to a DataAccessProxy wrapping a ConfigCheckRequest.
 * cancelConfigCheck stops the same task by that key. The proxy is built once in the constructor
 * and reused for every call.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.ConstDefinition;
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
    /**
     * Task key shared by sendUpdateInfo and cancelConfigCheck. The keys in these controllers run
     * from 0 to 9 with no repeats.
     */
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
                        // The body has one key, localConfs, an array of three entries in id order
                        // 1, 2, 3. Each entry holds iConfigId and iConfigVer, plus two fields set
                        // to JSONObject.NULL so that those keys are sent with explicit null
                        // values.
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // localConfs 本地的配置版本号
                            JSONArray localConfs = new JSONArray();

                            // yp_config_id = 1 应用程序, yp_config_name = 应用程序;
                            JSONObject jsonApp = new JSONObject();
                            jsonApp.putOpt("iConfigId", 1);
                            jsonApp.putOpt("iConfigVer", ConstDefinition.VERSON_NUMBER);
                            jsonApp.putOpt("sConfigVername", JSONObject.NULL);
                            jsonApp.putOpt("sExtURL", JSONObject.NULL);

                            localConfs.put(jsonApp);

                            // yp_config_id = 2 知识库, yp_config_name = 知识库;
                            JSONObject jsonKnowledge = new JSONObject();
                            jsonKnowledge.putOpt("iConfigId", 2);
                            // Example: if getConfigKnowledgesVer yields 5, this entry serializes
                            // as
                            // {"iConfigId":2,"iConfigVer":5,"sConfigVername":null,"sExtURL":null}.
                            // A non-numeric string makes Integer.valueOf throw
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            jsonKnowledge.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigKnowledgesVer()));
                            jsonKnowledge.putOpt("sConfigVername", JSONObject.NULL);
                            jsonKnowledge.putOpt("sExtURL", JSONObject.NULL);

                            localConfs.put(jsonKnowledge);

                            // yp_config_id = 3 等级信息, yp_config_name =
                            // 等级信息
                            JSONObject jsonGrade = new JSONObject();
                            jsonGrade.putOpt("iConfigId", 3);
                            jsonGrade.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigGradesVer()));
                            jsonGrade.putOpt("sConfigVername", JSONObject.NULL);
                            jsonGrade.putOpt("sExtURL", JSONObject.NULL);

                            localConfs.put(jsonGrade);

                            jsonParams.putOpt("localConfs", localConfs);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A failure while building the JSON is rethrown as
                            // JsonServerException, and getData is never reached, so no request is
                            // sent.
                            throw new JsonServerException();
                        }
                        // This call passes false as its first flag, while the grade and knowledge
                        // fetches pass true.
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
