/*
 * Checked exception for local database failures, carrying the SQLException that caused them.
 */
package net.pridera.framework.exception;

/**
 * 本地数据库异常
 */
public class DBException extends IException {

	private static final long serialVersionUID = 1L;

	public DBException() {
		super();
	}
	public DBException(Exception exception) {
		super(exception);
	}
}
