/*
 * Base of the request-error hierarchy; it carries an optional error code that stays null unless a
 * constructor taking errCode sets it, and ViewHelper reads it through getErrorCode.
 */
package net.pridera.framework.exception;

/**
 *  Base exception during sending request to server and parsing the response.
 */
public class NetworkException extends IException {

	private static final long serialVersionUID = 1L;
	
	protected String errCode = null;
	
	public NetworkException() {
		super();
	}
	public NetworkException(String detailMessage, Exception exception) {
		super(detailMessage, exception);
	}
	public NetworkException(Exception exception) {
		super(exception);
	}
	/**
	 * Argument order: code first, then message, whereas the (String, Exception) form takes the
	 * message first.
	 */
	public NetworkException(String errCode, String detailMessage) {
		super(detailMessage);
		this.errCode = errCode;
	}
	public NetworkException(String errCode) {
		super();
		this.errCode = errCode;
	}
	
	public String getErrorCode() {
		return errCode;
	}

}
