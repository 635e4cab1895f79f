/*
 * Shows a user's detail page. The user comes either from the signed-in user held by the
 * application or from the launching intent's "user" extra, and onCreate must resolve it before
 * initview and the fetch run, since both read it. The name and avatar are filled at once, while
 * getUserInfoTask fetches the full record in the background. When the record arrives, onSuccess
 * fills the remaining fields and, if the user has classes, shows the first and lets a tap open a
 * popup listing all of them.
 */
package com.ralsarex.mobile72.gs.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Clazz;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.data.model.UserInfo;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.TextUtil;
import com.ralsarex.mobile72.gs.widget.SimpleListPopupWindow;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class UserInfoActivity extends BasetaskActivity{
	private ImageView avatar;
	private TextView name;
	private TextView sex;
	private TextView age;
	private TextView constellation;
	private TextView tel;
	private TextView area;
	private TextView clazz;
	private TextView email;
	private TextView personsummary;
	private TextView titlebar_label;
	private Button back_button;
	private User user;
	
	/**
	 * Popup listing the user's classes; initview creates it with no item click handler, and
	 * onSuccess gives it an adapter only when the class list is not empty.
	 */
	SimpleListPopupWindow mPopupWin;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		// The "mine" action selects the signed-in user; any other launch must carry a User under
		// the "user" extra, which is what UserProfileActivity sends.
		if ("com.ralsarex.mobile72.gs.userinfo.mine".equals(getIntent().getAction())) {
			user = ChmobileApplication.mUser;
		} else {
			user = (User) getIntent().getExtras().get("user");
		}
		// With no user there is nothing to show or fetch, so a message is shown and the activity
		// closes without building its views.
		if (user == null) {
			AlertUtil.showText(this, "找不到信息.");
			finish();
		} else {
			initview();
			// Stored in the base class's task field.
			task = new getUserInfoTask().execute();
		}
	}

	private void initview() {
		constellation = (TextView) findViewById(R.id.constellation);
		// Selecting these text views lets them scroll as a marquee if their layout enables it; sex
		// and personsummary are not selected.
		constellation.setSelected(true);
		name = (TextView) findViewById(R.id.name);
		name.setSelected(true);
		tel = (TextView) findViewById(R.id.tel);
		tel.setSelected(true);
		back_button = (Button) findViewById(R.id.back_button);
		area = (TextView) findViewById(R.id.area);
		area.setSelected(true);
		sex = (TextView) findViewById(R.id.sex);
		avatar = (ImageView) findViewById(R.id.avatar);
		clazz = (TextView) findViewById(R.id.clazz);
		clazz.setSelected(true);
		age = (TextView) findViewById(R.id.age);
		age.setSelected(true);
		email = (TextView) findViewById(R.id.email);
		email.setSelected(true);
		titlebar_label = (TextView) findViewById(R.id.titlebar_label);
		personsummary = (TextView) findViewById(R.id.personsummary);
		// Name and avatar come from the passed user, so they appear before the fetch returns.
		name.setText(User.getName(user));
		ImageDownloader.getinstace(getApplicationContext())
				.download(user.profile_url, avatar);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		mPopupWin = new SimpleListPopupWindow(UserInfoActivity.this);
		mPopupWin.setOnItemClickListener(null);

	}

	/**
	 * Fetches the full info for user.id off the main thread; on ClientException the base class's
	 * doError handles the error and null is returned, which onSuccess ignores, so the fields keep
	 * their layout text.
	 */
	private class getUserInfoTask extends AsyncTask<Void, Void, UserInfo> {

		@Override
		protected UserInfo doInBackground(Void... params) {
			UserInfo userinfo = null;
			try {
				userinfo = ChmobileApplication.client.getUserInfo(
						UserInfoActivity.this, user.id);
			} catch (ClientException e) {
				doError(e);
			}
			return userinfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("loading");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the null check in onSuccess, so it closes on failure
			// too.
			mProgressDialog.dismiss();
			onSuccess(result);
		}
	}

	private void onSuccess(UserInfo result) {
		if (result != null) {
			sex.setText(TextUtil.checkstringnull(result.user.sex));
			age.setText(TextUtil.checkstringnull(result.age));
			constellation.setText(TextUtil
					.checkstringnull(result.constellation));
			tel.setText(TextUtil.checkstringnull(result.user.tel));
			String strArea;
			// An empty area and the literal "nullnull" both count as missing and show the
			// unknown-address placeholder.
			if(TextUtils.isEmpty(result.area) || result.area.equals("nullnull")){
				strArea = "地址不详";
			} else {
				strArea = result.area;
			}
			area.setText(strArea);
			List<Clazz> clazzs = result.user.clazz;
			// With an empty list the class line keeps its layout text and gets no click handler,
			// so the popup can never open without an adapter.
			if (clazzs.size() > 0) {
				final Clazz c = clazzs.get(0); // 暂时只显示第一个班级
				// Example: school name "A" and class name "B" give the text "A B".
				clazz.setText(c.school.name + " " + c.name);

				clazz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWin.show(clazz);
					}
				});

				// Each popup row uses the same "school class" text as the class line, drawn at
				// 12sp on the tab bar background.
				mPopupWin.setAdapter(new SimpleListPopupWindow.PopupWinAdapter<Clazz>(UserInfoActivity.this, clazzs) {
					@Override
					public void bindData(int index, TextView tv, Clazz d) {
						tv.setBackgroundResource(R.drawable.tab_bar_bg);
						tv.setText(d.school.name + " " + d.name);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
					}
				});
			}

			email.setText(TextUtil.checkstringnull(result.email));
			personsummary.setText(TextUtil.checkstringnull(result.summary));
		}
	}

}
