/*
 * Resets a password using the user name, user type and received code, with the FIND_PASSWORD
 * command string and no token. Only the new password goes through setPWDDes, which must be called
 * before prepareParams for the DESPlus72.encrypt result to be sent.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;
import com.telnenix.android.school.DESPlus72;
import com.telnenix.android.school.SchoolApi;

/**
 * 找回密码请求
 * 
 * 
 */
public class _FindPasswordRequest extends PostRequest {
	private String username;
	private String userType;
	private String dentifyCode;
	private String newPassword;

	/**
	 * 
	 * @param username
	 *            　用户的登录名称
	 * @param userType
	 *            用户的类型
	 * @param dentifyCode
	 *            　用户收到的验证码
	 * @param newPassword
	 *            　重置的新密码
	 */
	public _FindPasswordRequest(String username, String userType,
			String dentifyCode, String newPassword) {
		this.username = username;
		this.userType = userType;
		this.dentifyCode = dentifyCode;
		this.newPassword = newPassword;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype",
				CommandType.FIND_PASSWORD.stringValue());

		params.putString("username", this.username);
		params.putString("usertype", this.userType);
		params.putString("dentify", this.dentifyCode);
		params.putString("newpassword", this.newPassword);
	}

	@Override
	public boolean needToken() {
		return false;
	}
	
	public void setPWDDes(SchoolApi.Config mConfig) {
		try {
			DESPlus72 mDESPlus = new DESPlus72(mConfig.getSecretKey());
			this.newPassword = mDESPlus.encrypt(this.newPassword);
		} catch (Exception e) {
			this.newPassword = null;
			e.printStackTrace();
		}

	}
}
