/*
 * Incoming bean whose constructor presets type to TYPE_ERROR, the string login.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

public class LoginError extends BaseIn {
	private static final long serialVersionUID = 1L;
	public LoginError(){
		this.type=BaseIn.TYPE_ERROR;
	}
	
	/**
	 * 消息描述
	 */
	public String msg;
	/**
	 * 错误码
	 */
	public int code;
}
