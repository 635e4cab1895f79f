/*
 * Builds a TEACHER_P2P_DIAL request from a Type, a phone number and an optional student id, and
 * sends the type as its number.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

public class Teacherp2pDialRequest extends PostRequest {
	

	public static enum Type {
		/**亲情号码*/
		FAMILIARYNUM(0),
		/**教师通讯录*/
		CONTACT(1);
		
		private int intVal;

		Type(int intVal) {
			this.intVal = intVal;
		}

		public int intValue() {
			return intVal;
		}
	}
	

	private Type type;	
	private long studentid=0;
	private String tel;
	
	
	public Teacherp2pDialRequest(Type type,String tel) {
		// Without a student id it passes 0, so "studentid" is always sent, as "0" in this case.
		this(type,tel,0);
	}
	
	
	
	/**
	 * @param type
	 * @param tel
	 * @param studentid 教师的学生id
	 */
	public Teacherp2pDialRequest(Type type,String tel,long studentid) {
		this.type = type;
		this.tel = tel;
		this.studentid = studentid;
	}


	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.TEACHER_P2P_DIAL.stringValue());
		// FAMILIARYNUM sends "0" and CONTACT sends "1"; a null type throws here.
		params.putString("type", String.valueOf(this.type.intValue()));
		params.putString("tel", this.tel);
		params.putString("studentid", String.valueOf(this.studentid));
	}

	
}
