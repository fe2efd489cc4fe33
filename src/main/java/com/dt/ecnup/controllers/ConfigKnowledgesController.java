/*
 * Fetches the knowledge-base configuration (config id 2) through a DataAccessProxy that wraps a
 * ConfigKnowledgesRequest built with the caller's cache time. Both sendConfigKnowledges overloads
 * build one tConf entry and run it as an async task. The first reads the version from
 * SP_AppStatus; the second takes it from the caller as a string. cancelConfigKnowledges stops the
 * task by its key.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.ConfigKnowledgesRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识信息
 */
public class ConfigKnowledgesController extends BaseController {
    /**
     * Key used by both sendConfigKnowledges overloads and by cancelConfigKnowledges, so a cancel
     * stops the task no matter which overload started it.
     */
    private static final int CONFIGKNOWLEDGES_KEY = 2;

    private DataAccessProxy<ConfigKnowledgesRequest> daProxyConfigKnowledges = null;// 知识信息

    public ConfigKnowledgesController(int cachetime) {
        super();
        // cachetime is passed straight to ConfigKnowledgesRequest and is not kept in this class.
        daProxyConfigKnowledges = new DataAccessProxy<ConfigKnowledgesRequest>(
                new ConfigKnowledgesRequest(cachetime));
    }

    // 知识信息
    public void sendConfigKnowledges(
            UpdateViewAsyncCallback<ConfigKnowledgesRequest> viewUpdateCallback) {
        doAsyncTask(CONFIGKNOWLEDGES_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, ConfigKnowledgesRequest>() {

                    @Override
                    public ConfigKnowledgesRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // yp_config_id = 2 知识库, yp_config_name = 知识库.
                            JSONObject jsonKnowledge = new JSONObject();
                            jsonKnowledge.putOpt("iConfigId", 2);
                            // The stored knowledge version is converted with Integer.valueOf; a
                            // non-numeric stored value throws NumberFormatException, which the
                            // JSONException handler does not catch.
                            jsonKnowledge.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigKnowledgesVer()));
                            jsonKnowledge.putOpt("sConfigVername", JSONObject.NULL);
                            jsonKnowledge.putOpt("sExtURL", JSONObject.NULL);

                            // Only this one entry is sent, under tConf. The config check instead
                            // sends all three ids inside a localConfs array.
                            jsonParams.putOpt("tConf", jsonKnowledge);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyConfigKnowledges.getData(jsonParams,
                                true, false);
                    }
                });
    }

    public void sendConfigKnowledges(
            UpdateViewAsyncCallback<ConfigKnowledgesRequest> viewUpdateCallback,
            String config_ver) {
        // config_ver is the single string after the callback and is read back below as params[0].
        doAsyncTask(CONFIGKNOWLEDGES_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, ConfigKnowledgesRequest>() {

                    @Override
                    public ConfigKnowledgesRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // yp_config_id = 2 知识库, yp_config_name =
                            // 知识库.
                            JSONObject jsonKnowledge = new JSONObject();
                            jsonKnowledge.putOpt("iConfigId", 2);
                            // Example: config_ver "3" gives iConfigVer 3. An empty or non-numeric
                            // string throws NumberFormatException before any request is made.
                            jsonKnowledge.putOpt("iConfigVer", Integer.valueOf(params[0]));
                            // putOpt skips null values, so for "3" the body is
                            // {"tConf":{"iConfigId":2,"iConfigVer":3}}, with no explicit null keys
                            // as in the first overload.
                            jsonKnowledge.putOpt("sConfigVername", null);
                            jsonKnowledge.putOpt("sExtURL", null);

                            jsonParams.putOpt("tConf", jsonKnowledge);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyConfigKnowledges.getData(jsonParams,
                                true, false);
                    }
                }, config_ver);
    }

    // 取消知识信息
    public void cancelConfigKnowledges() {
        cancel(CONFIGKNOWLEDGES_KEY);
    }
}
