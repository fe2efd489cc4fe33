/*
 * A ServerException subtype that ViewHelper reports with the generic server-error message.
 */
package net.pridera.framework.exception;

/**
 * 于josn返回的错误，根据sorry code.
 */
public class JsonServerException extends ServerException {

	private static final long serialVersionUID = 1L;

}
