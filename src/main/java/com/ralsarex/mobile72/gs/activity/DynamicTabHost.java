/*
 * Hosts two tabs, FriendDynamics and ClassDynamics, and switches between them from two radio
 * buttons in the layout. The "tab" extra picks which tab is shown first.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralsarex.mobile72.gs.R;

public class DynamicTabHost extends TabActivity{
	
	private TabHost mTabHost;
	
	/**
	 * Holds the value of the "tab" extra, read once in onCreate, or 1 when the extra is absent.
	 */
	private int tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_tabhost);
		tab = getIntent().getIntExtra("tab", 1);
		setupTabHost();
	}
	
	private void setupTabHost(){
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("好友").setIndicator("好友")
				.setContent(new Intent(this, FriendDynamics.class)));
		mTabHost.addTab(mTabHost.newTabSpec("班级").setIndicator("班级")
				.setContent(new Intent(this, ClassDynamics.class)));
		RadioButton radioBtn = (RadioButton)findViewById(R.id.tab_friend);
		radioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This callback also fires when the button is unchecked, so only the checked state
				// switches tabs.
				if(isChecked)
					mTabHost.setCurrentTab(0);
			}
		});
		
		RadioButton radioBtn1 = (RadioButton)findViewById(R.id.tab_class);
		radioBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					mTabHost.setCurrentTab(1);
			}
		});
		
		// Only 1 selects the first tab. Any other value, such as 0 or 2, opens the second tab.
		if(tab == 1){
			mTabHost.setCurrentTab(0);
		}else{
			mTabHost.setCurrentTab(1);
		}
	}
	
	
}
