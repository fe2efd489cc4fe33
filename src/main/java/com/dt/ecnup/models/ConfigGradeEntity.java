/*
 * A plain serializable bean: three private fields, each with one getter and one setter and no
 * logic, so an instance can travel in an Intent or Bundle.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

/**
 * 年级（id 与名称），选择列表中记录是否选中
 */
public class ConfigGradeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int gradeId;
	private String gradeName;
	/**
	 * Starts as false, and only setIfselected changes it.
	 */
	private boolean ifselected;

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public boolean getIfselected() {
		return ifselected;
	}

	public void setIfselected(boolean ifselected) {
		this.ifselected = ifselected;
	}

}
