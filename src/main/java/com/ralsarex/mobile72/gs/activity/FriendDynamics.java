/*
 * Lists friend activity fetched from the school API under a fixed title; getList loads the first
 * page and getMore asks for the page after mCurrentPage.
 */
package com.ralsarex.mobile72.gs.activity;

import android.widget.TextView;

import com.ralsarex.mobile72.gs.activity.base.DynamicBaseListActivity;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class FriendDynamics extends DynamicBaseListActivity {

	@Override
	public List<Dynamic> getList() throws ClientException {
		return getApi().getFriendDynamic(this);
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		// For example, with mCurrentPage at 2 this requests page 3.
		return getApi().getFriendDynamic(this, mCurrentPage + 1);
	}

	@Override
	protected void onSetupTitle(TextView titleView) {
		titleView.setText("好友动态");
	}

	@Override
	protected boolean checkSomething() {
		return true;
	}

}
