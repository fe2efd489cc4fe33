/*
 * NetworkException subtype for missing connectivity; it never sets an error code.
 */
package net.pridera.framework.exception;

/**
 * 无网络异常
 */
public class NoNetworkException extends NetworkException {

	private static final long serialVersionUID = 1L;
	
	public NoNetworkException() {
		super();
	}
	
	public NoNetworkException(String detailMessage) {
		// The cast selects the (String, Exception) constructor, so the string becomes the message
		// rather than the error code.
		super(detailMessage, (Exception) null);
	}
}
