/*
 * Server-side failure, with constructors that pass straight to NetworkException; ViewHelper shows
 * its own message and error code.
 */
package net.pridera.framework.exception;

/**
 *  In this case, error occurs within server.
 */
public class ServerException extends NetworkException {

	private static final long serialVersionUID = 1L;
	
	public ServerException() {
		super();
	}
	public ServerException(Exception exception) {
		super(exception);
	}
	/**
	 * A lone string is taken as the error code and leaves the message unset.
	 */
	public ServerException(String errCode) {
		super(errCode);
	}
	public ServerException(String errCode, String detailMessage) {
		super(errCode, detailMessage);
	}
	public ServerException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}

}
