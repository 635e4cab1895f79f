/*
 * Carries a message or a cause and, only when it is built with one, a status code.
 */
package com.telnenix.api.school.android;

/**
 * Failure of a call to the platform. getStatusCode is the HTTP status of the reply, or -1 when
 * the call failed before a reply was read.
 */
public class ClientException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 for every constructor except the one taking a status, so a wrapped IOException
	 * reports -1.
	 */
	private int statusCode = -1;

	public ClientException(String msg) {
		super(msg);
	}

	public ClientException(Exception cause) {
		super(cause);
	}

	public ClientException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public ClientException(String msg, Exception cause) {
		super(msg, cause);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
