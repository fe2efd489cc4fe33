/*
 * Fetches the grade configuration (config id 3) through a DataAccessProxy that wraps a
 * ConfigGradesRequest built with the caller's cache time. The two sendConfigGrades overloads
 * differ only in where the version comes from: the first reads it from SP_AppStatus, the second
 * takes it from the caller. Both run under CONFIGGRADES_KEY, so cancelConfigGrades stops whichever
 * one is running.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.request.ConfigGradesRequest;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等级信息
 */
public class ConfigGradesController extends BaseController {
    private static final int CONFIGGRADES_KEY = 1;

    private DataAccessProxy<ConfigGradesRequest> daProxyConfigGrades = null;// 等级信息

    /**
     * cachetime is passed straight to ConfigGradesRequest, and this class never reads it again.
     */
    public ConfigGradesController(int cachetime) {
        super();
        daProxyConfigGrades = new DataAccessProxy<ConfigGradesRequest>(
                new ConfigGradesRequest(cachetime));
    }

    // 等级信息
    public void sendConfigGrades(
            UpdateViewAsyncCallback<ConfigGradesRequest> viewUpdateCallback) {
        doAsyncTask(CONFIGGRADES_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, ConfigGradesRequest>() {

                    @Override
                    public ConfigGradesRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {

                            // yp_config_id = 3 等级信息, yp_config_name = 等级信息.
                            JSONObject jsonGrade = new JSONObject();
                            jsonGrade.putOpt("iConfigId", 3);
                            // The stored grade version goes through Integer.valueOf; a non-numeric
                            // stored value throws NumberFormatException outside the JSONException
                            // handler.
                            jsonGrade.putOpt("iConfigVer", Integer.valueOf(SP_AppStatus.getConfigGradesVer()));
                            jsonGrade.putOpt("sConfigVername", JSONObject.NULL);
                            jsonGrade.putOpt("sExtURL", JSONObject.NULL);

                            // The body holds a single entry under tConf, not a localConfs array as
                            // in the config check.
                            jsonParams.putOpt("tConf", jsonGrade);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyConfigGrades.getData(jsonParams, true, false);
                    }
                });
    }

    /**
     * config_ver is passed after the task callback and read back inside as params[0]. It must be a
     * decimal integer string: "7" sends iConfigVer 7, while anything else makes Integer.valueOf
     * throw NumberFormatException, which is not caught here.
     */
    public void sendConfigGrades(
            UpdateViewAsyncCallback<ConfigGradesRequest> viewUpdateCallback,
            String config_ver) {
        doAsyncTask(CONFIGGRADES_KEY, viewUpdateCallback,
                new DoAsyncTaskCallback<String, ConfigGradesRequest>() {

                    @Override
                    public ConfigGradesRequest doAsyncTask(String... params)
                            throws IException {
                        JSONObject jsonParams = new JSONObject();
                        try {
                            // yp_config_id = 3 等级信息, yp_config_name =
                            // 等级信息.
                            JSONObject jsonGrade = new JSONObject();
                            jsonGrade.putOpt("iConfigId", 3);
                            jsonGrade.putOpt("iConfigVer", Integer.valueOf(params[0]));
                            // putOpt with a null value adds nothing, so unlike the first overload
                            // this body has no sConfigVername or sExtURL keys. For version "7" the
                            // body is {"tConf":{"iConfigId":3,"iConfigVer":7}}.
                            jsonGrade.putOpt("sConfigVername", null);
                            jsonGrade.putOpt("sExtURL", null);

                            jsonParams.putOpt("tConf", jsonGrade);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            throw new JsonServerException();
                        }
                        return daProxyConfigGrades.getData(jsonParams, true, false);
                    }
                }, config_ver);
    }

    // 取消等级信息
    public void cancelConfigGrades() {
        cancel(CONFIGGRADES_KEY);
    }
}
