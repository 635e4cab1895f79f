/*
 * Supplies the class feed to the shared dynamic-list screen: a first page, a following page, a
 * fixed title, and a check that always passes.
 */
package com.ralsarex.mobile72.gs.activity;

import android.widget.TextView;

import com.ralsarex.mobile72.gs.activity.base.DynamicBaseListActivity;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/**
 * Class dynamics list, the class tab of DynamicTabHost. Paging is driven by the base class through
 * mCurrentPage.
 */
public class ClassDynamics extends DynamicBaseListActivity {

	@Override
	public List<Dynamic> getList() throws ClientException {
		return getApi().getClassDynamic(this);
	}

	@Override
	public List<Dynamic> getMore() throws ClientException {
		// Passes mCurrentPage + 1 as the page to load, for example 3 when mCurrentPage is 2.
		return getApi().getClassDynamic(this, mCurrentPage + 1);
	}

	@Override
	protected void onSetupTitle(TextView titleView) {
		titleView.setText("班级动态");
	}

	@Override
	protected boolean checkSomething() {
		return true;
	}

}
