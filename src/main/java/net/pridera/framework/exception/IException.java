package net.pridera.framework.exception;

/**
 * Base of every exception that reaches a view callback.
 */
public class IException extends Exception {

	private static final long serialVersionUID = 1L;

	public IException() {
		super();
	}
	public IException(String detailMessage) {
		super(detailMessage);
	}
	public IException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}
	public IException(Exception exception) {
		super(exception);
	}
}
