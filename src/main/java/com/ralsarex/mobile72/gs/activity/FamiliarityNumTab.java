/*
 * Hosts two tabs and switches between them from two radio buttons in the layout. The first tab is
 * a contacts screen started by an intent action. The second tab is FamiliarityNumActivity.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralsarex.mobile72.gs.R;

/**
 * 亲情号码
 */
public class FamiliarityNumTab extends TabActivity{
	
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familiaritynumtab);
		setupTabHost();
	}
	
	
	private void setupTabHost(){
		mTabHost = getTabHost();
		// The first tab is resolved by intent action rather than by class, so whichever activity
		// declares that action fills the tab.
		mTabHost.addTab(mTabHost.newTabSpec("联系人").setIndicator("联系人")
				.setContent(new Intent("com.ralsarex.mobile72.gs.contacts.p2p")));
		mTabHost.addTab(mTabHost.newTabSpec("亲情号码").setIndicator("亲情号码")
				.setContent(new Intent(this, FamiliarityNumActivity.class)));
		RadioButton radioBtn = (RadioButton)findViewById(R.id.tab_contacts);
		radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a newly checked button switches tabs; the uncheck callback does nothing.
				if(isChecked)
					mTabHost.setCurrentTab(0);
			}
		});
		
		RadioButton radioBtn1 = (RadioButton)findViewById(R.id.tab_familiaritynum);
		radioBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mTabHost.setCurrentTab(1);
			}
		});
	}

}
