/*
 * Sends the client's local version information under "clientinfo" with the UPDATE command string;
 * needToken returns false, so no token is asked for.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

/**
 * 检测版本更新的请求
 * 
 * 
 */
public class VersionRequest extends PostRequest {
	private String localInfo;

	/**
	 * 
	 * @param localInfo
	 *            本地客户端的版本信息
	 */
	public VersionRequest(String localInfo) {
		this.localInfo = localInfo;
	}

	@Override
	public boolean needToken() {
		return false;
	}

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.UPDATE.stringValue());
		params.putString("clientinfo", localInfo);
	}

}
