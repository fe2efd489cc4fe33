/*
 * Serializable value object for a configuration record: a numeric id, a numeric version with its
 * display name, and an external URL, exposed through plain getters and setters.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

public class ConfigInfoEntity implements Serializable {

    private static final long serialVersionUID = -7655605145772496018L;
    private int config_id;        // 配置ID
    /**
     * Stays 0 until set, as does config_id.
     */
    private int config_ver;    // 版本号
    private String config_vername;        // 版本名
    private String exturl;    // 外部URL

    public int getConfigId() {
        return config_id;
    }

    public void setConfigId(int configid) {
        this.config_id = configid;
    }

    public int getConfigVer() {
        return config_ver;
    }

    public void setConfigVer(int configver) {
        this.config_ver = configver;
    }

    public String getConfigVerName() {
        return config_vername;
    }

    public void setConfigVerName(String configvername) {
        this.config_vername = configvername;

    }

    public String getExtUrl() {
        return exturl;
    }

    public void setExtUrl(String url) {
        this.exturl = url;
    }

}
