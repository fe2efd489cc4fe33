/*
 * A serializable bean pairing a subject name with a count. The setters store values without
 * checks, so a negative count or a null subject is kept as given.
 */
package com.dt.ecnup.models;

import java.io.Serializable;

/**
 * 各科学习次数
 */
public class LearnSubjectCountsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String subject;
	private int count;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
