/*
 * Thin wrapper that converts a DynamicGetDynamicRequestParam with getParams and forwards it to the
 * Api given at construction. Any ClientException passes through unchanged.
 */
package com.telnenix.api.school.android.dynamic;

import android.content.Context;

import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.telnenix.api.school.android.Api;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class DynamicHelper {
	private Api api;
	
	public DynamicHelper(Api api) {
		this.api = api;
	}

	public List<Dynamic> getDynamic(Context context, DynamicGetDynamicRequestParam params) throws ClientException {
		return api.getDynamic(context, params.getParams());
	}
}
