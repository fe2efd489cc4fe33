/*
 * Serializable value object for one advert: its id, name, description text, image URL and the URL
 * it leads to. Accessors only read and write the fields, with no checks, so any of them may be
 * null.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

public class AdEntity implements Serializable {
    /**
     * Keep fixed; changing it stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 605673971259187797L;
    private String ad_id;        // 广告id
    private String ad_name;    // 广告名称
    private String ad_tips;    // 广告说明
    private String ad_url;        // 广告图片url
    private String ad_target;    // 广告目标url

    public String getAdId() {
        return ad_id;
    }

    public void setAdId(String id) {
        this.ad_id = id;
    }

    public String getAdName() {
        return ad_name;
    }

    public void setAdName(String name) {
        this.ad_name = name;
    }

    public String getAdTips() {
        return ad_tips;
    }

    public void setAdTips(String tips) {
        this.ad_tips = tips;
    }

    public String getAdUrl() {
        return ad_url;
    }

    public void setAdUrl(String url) {
        this.ad_url = url;
    }

    public String getAdTarget() {
        return ad_target;
    }

    public void setAdTarget(String target) {
        this.ad_target = target;
    }
}
