/*
 * Builds the schools command, which carries only its command type and, by the PostRequest default,
 * needs the token.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

/**
 * 获取管理员可见的学校
 */
public class GetContactSchoolsRequest extends PostRequest {

	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.GET_SHCHOOLS.stringValue());
	}
}
