/*
 * Lists the message query categories; intValue() gives the number QuerySmsRequest sends as
 * "query_type", from 1 to 7.
 */
package com.telnenix.android.school.request;

public enum QuerySmsType {
	JOB(1), 
    HOME_SCHOOL_INTERACT_ALL(2), 
    HOME_SCHOOL_INTERACT_NOTIFICATION(3), 
    HOME_SCHOOL_INTERACT_COMMENT(4), 
    HOME_SCHOOL_INTERACT_GRADE(5), 
    HOME_SCHOOL_INTERACT_HOMEWORK(6), 
    PING_AN_DUAN_XIN(7);
	
	private int intValue;

	private QuerySmsType(int intValue) {
		this.intValue = intValue;
	}

	public int intValue() {
		return intValue;
	}
}
