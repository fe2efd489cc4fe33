/*
 * A plain serializable bean with one getter and one setter per field and no checks, so any id or
 * name, null included, is stored as given.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

/**
 * 性别（id 与名称）
 */
public class ConfigSexEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int sexId;
	private String sexName;

	public int getSexId() {
		return sexId;
	}

	public void setSexId(int sexId) {
		this.sexId = sexId;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

}
