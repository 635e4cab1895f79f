/*
 * Displays one contact taken from the launching intent: avatar, name, sex, type and school.
 * onCreate fills the views and registers the activity as the click listener of the SMS and call
 * rows, and onClick then hands the contact's tel to IntentUtil for the tapped row.
 */
package com.ralsarex.mobile72.gs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.IntentUtil;

/**
 * Shows the contact passed as the "user" extra, with rows to send it an SMS or call it.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user extra the screen closes before the layout is set. The row listeners are
		// only registered after this check, so onClick never runs with user null.
		user = (User) getIntent().getSerializableExtra("user");
		if (user == null) {
			AlertUtil.showText(this, "找不到信息.");
			finish();
			return;
		}
		setContentView(R.layout.contactdetail);
		// The downloader gets the application context rather than the activity.
		ImageDownloader.getinstace(getApplicationContext()).download(user.profile_url,
				(ImageView) findViewById(R.id.avatar));
		((TextView) findViewById(R.id.name)).setText(User.getName(user));
		((TextView) findViewById(R.id.sex)).setText(user.sex);
		((TextView) findViewById(R.id.type)).setText(User.getType(user.type));
		((TextView) findViewById(R.id.school)).setText(user.school);
		// Both rows report to onClick, which picks the action by view id.
		findViewById(R.id.rl_sms).setOnClickListener(this);
		findViewById(R.id.rl_call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sms:
			IntentUtil.startsmsIntent(this, user.tel);
			break;
		case R.id.rl_call:
			IntentUtil.startcallIntent(this, user.tel);
			break;
		default:
			break;
		}
	}
}
