/*
 * Holds an old and a new password and writes them with the SET_PWD command string. If setPWDDes is
 * used, it must run before prepareParams, so that the results of DESPlus72.encrypt are what gets
 * sent.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;
import com.telnenix.android.school.DESPlus72;
import com.telnenix.android.school.SchoolApi;

/**
 * 修改密码请求
 * 
 * 
 */
public class SetPwdRequest extends PostRequest {
	private String originalPwd;
	private String newPwd;

	/**
	 * 
	 * @param originalPwd
	 *            旧密码
	 * @param newPwd
	 *            新密码
	 */
	public SetPwdRequest(String originalPwd, String newPwd) {
		this.originalPwd = originalPwd;
		this.newPwd = newPwd;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.SET_PWD.stringValue());

		params.putString("original_pwd", originalPwd);
		params.putString("new_pwd", newPwd);
	}

	@Override
	public boolean needToken() {
		return true;
	}
	
	public void setPWDDes(SchoolApi.Config mConfig) {
		try {
			DESPlus72 mDESPlus = new DESPlus72(mConfig.getSecretKey());
			originalPwd = mDESPlus.encrypt(originalPwd);
			newPwd = mDESPlus.encrypt(newPwd);
		} catch (Exception e) {
			originalPwd = null;
			newPwd = null;
			e.printStackTrace();
		}

	}
}
