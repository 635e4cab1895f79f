/*
 * Builds the login command. The constructor stores the credentials and device details, setPWDDes
 * replaces the stored password with its DESPlus72 encryption, and prepareParams then copies every
 * field into the form as a string.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;
import com.telnenix.android.school.DESPlus72;
import com.telnenix.android.school.SchoolApi;

/**
 * 登录请求; the password goes DES-encrypted (setPWDDes, called by SchoolApi).
 */
public class AuthenticationRequest extends PostRequest {
	private String username;
	private String password;
	private long userid;
	private String model;
	private String sdkVersion;
	private String imei;
	private String loginTime;
	private int userType;

	public AuthenticationRequest(String username, String password, long userid, String model,
			String sdkVersion, String imei, String loginTime, int userType) {
		this.username = username;
		this.password = password;
		this.userid = userid;
		this.model = model;
		this.sdkVersion = sdkVersion;
		this.imei = imei;
		this.loginTime = loginTime;
		this.userType = userType;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.LOGIN.stringValue());
		params.putString("username", username);
		// Sends whatever password is held at this moment, which is the plain text if setPWDDes has
		// not run yet.
		params.putString("password", password);
		params.putString("userid", String.valueOf(userid));
		params.putString("model", model);
		params.putString("sdkversion", sdkVersion);
		params.putString("imei", imei);
		params.putString("logintime", loginTime);
		params.putString("usertype", String.valueOf(userType));
	}

	@Override
	public boolean needToken() {
		return false;
	}

	/**
	 * Must run before prepareParams for the encrypted password to be sent, and only once, since a
	 * second call encrypts text that is already encrypted. If getting the key or encrypting
	 * throws, the password becomes null.
	 */
	public void setPWDDes(SchoolApi.Config mConfig) {
		try {
			password = new DESPlus72(mConfig.getSecretKey()).encrypt(password);
		} catch (Exception e) {
			password = null;
			e.printStackTrace();
		}
	}
}
