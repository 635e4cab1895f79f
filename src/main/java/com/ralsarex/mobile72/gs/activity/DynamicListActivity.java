/*
 * Shows a paged list of Dynamic items for one user by filling the list, load-more and click hooks
 * that BaseListActivity calls. The first page and later pages come from the same getDynamic call
 * and differ only in the page number sent. A click hands the tapped item to
 * Chmobileutil.launchActivity.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.gs.activity.adapter.AbstractStreamAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.DynamicViewHolder;
import com.ralsarex.mobile72.gs.activity.base.BaseListActivity;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.dynamic.DynamicGetDynamicRequestParam;

import java.util.List;

public class DynamicListActivity extends BaseListActivity<Dynamic, DynamicViewHolder>{
	
	
	/**
	 * Callers open this screen here so that the user travels with the intent as the "user" extra.
	 */
	public static void start(Context ctx, User user){
		Intent intent = new Intent(ctx, DynamicListActivity.class);
		intent.putExtra("user", user);
		ctx.startActivity(intent);
	}
	
	@Override
	public AbstractStreamAdapter<Dynamic, DynamicViewHolder> getAdapter() {
		return new DynamicListAdapter(this);
	}

	@Override
	public List<Dynamic> getList() throws ClientException {
		DynamicGetDynamicRequestParam params = new DynamicGetDynamicRequestParam(mUser.id);
		return getApi().getDynamic(this, params.getParams());
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		// Asks for the page after mCurrentPage, so page 3 when two pages are loaded. The
		// first-page query in getList sends no page number.
		DynamicGetDynamicRequestParam params = new DynamicGetDynamicRequestParam(mUser.id, mCurrentPage + 1);
		return getApi().getDynamic(this, params.getParams());
	}


	@Override
	public void onListItemClick(Dynamic t) {
		
		Chmobileutil.launchActivity(this, t);
	}

	@Override
	public String getSuffix() {
		return "动态";
	}



}
