package com.telnenix.android.school.model;

/**
 * Outcome of a command that returns no data: result 1 means done; message is shown to the user.
 */
public class Result {
	private int result;
	private String message;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
