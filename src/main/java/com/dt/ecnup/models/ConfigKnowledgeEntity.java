/*
 * Serializable node of a knowledge-point tree: each entry carries its own id, a name and its
 * parent's id, plus a selection state a screen can toggle. Getters and setters pass values through
 * unchanged.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

public class ConfigKnowledgeEntity implements Serializable {
    private static final long serialVersionUID = 1245604961042131870L;
    private String knowledge_id;        // 知识点id
    private String knowledge_name; // 知识点名称
    private String knowledge_pid;        // 父知识点id
    /**
     * New entries start unselected.
     */
    private boolean ifselected = false;        // 是否已选中
    /**
     * Starts as an empty string rather than null, so callers can append or compare without a null
     * check.
     */
    private String selected_string = "";            // 已选编号

    public String getKnowledgeId() {
        return knowledge_id;
    }

    public void setKnowledgeId(String knowledgeid) {
        this.knowledge_id = knowledgeid;
    }

    public String getKnowledgeName() {
        return knowledge_name;
    }

    public void setKnowledgeName(String knowledgename) {
        this.knowledge_name = knowledgename;
    }

    public String getKnowledgePid() {
        return knowledge_pid;
    }

    public void setKnowledgePid(String knowledgepid) {
        this.knowledge_pid = knowledgepid;
    }

    public boolean getIfselected() {
        return ifselected;
    }

    public void setIfselected(boolean ifselected) {
        this.ifselected = ifselected;
    }

    public String getSelected_string() {
        return selected_string;
    }

    public void setSelected_string(String selected_string) {
        this.selected_string = selected_string;
    }
}
