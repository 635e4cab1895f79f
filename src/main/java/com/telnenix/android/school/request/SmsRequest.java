/*
 * Base for message-sending requests. It stores the SmsType, and its prepareParams writes only
 * "msgtype", so subclasses call super first and then add their own fields and command string.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

public abstract class SmsRequest extends PostRequest {
	private SmsType smsType;

	public enum SmsType {
		/**
		 * The numbers are not consecutive: HOME_SCHOOL_INTERACT_HOMEWORK sends "10".
		 */
		JOB(1), HOME_SCHOOL_INTERACT_NOTIFICATION(2), HOME_SCHOOL_INTERACT_COMMENT(
				3), HOME_SCHOOL_INTERACT_GRADE(4), HOME_SCHOOL_INTERACT_HOMEWORK(
				10), REPLY_BY_PARENT(6), REPLY_BY_TEACHER(7), SEND_BY_PARENT(8), VERIFICATION_CODE(
				11);

		private int intVal;

		private SmsType(int intVal) {
			this.intVal = intVal;
		}

		public int intValue() {
			return intVal;
		}
	}

	SmsRequest(SmsType smsType) {
		super();
		this.smsType = smsType;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("msgtype", String.valueOf(smsType.intValue()));
	}
}
