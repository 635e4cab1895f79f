package com.telnenix.android.school.exception;

/**
 * A failed school terminal call. The type is 1 or 2 below when no usable reply came back, else the
 * refusal code the server sent (3 or 4 below).
 */
public class SchoolException extends Exception {
	private static final long serialVersionUID = 1L;

	/** No network, or the server could not be reached. */
	public static final int TYPE_NETWORK = 1;
	/** The reply could not be read. */
	public static final int TYPE_BAD_REPLY = 2;
	/** The server refused the request (wrong password, bad parameters...). */
	public static final int TYPE_REFUSED = 3;
	/** The access token has expired or is unknown: the user must log in again. */
	public static final int TYPE_TOKEN_EXPIRED = 4;

	private int exceptionType;

	public SchoolException(int exceptionType, String message) {
		super(message);
		this.exceptionType = exceptionType;
	}

	public SchoolException(int exceptionType, String message, Throwable cause) {
		super(message, cause);
		this.exceptionType = exceptionType;
	}

	public int getExceptionType() {
		return exceptionType;
	}
}
