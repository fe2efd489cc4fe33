/*
 * Network failure for a connect or read timeout, optionally wrapping the underlying exception.
 */
package net.pridera.framework.exception;

/**
 * 连接或读取超时
 */
public class TimeoutException extends NetworkException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super();
	}
	public TimeoutException(Exception exception) {
		super(exception);
	}
}
