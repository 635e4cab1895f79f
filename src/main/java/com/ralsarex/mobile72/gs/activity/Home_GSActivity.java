/*
 * Tab-based home screen with four child activities in a TabHost, switched by a radio group through
 * tab tags. Some radio buttons are hidden depending on user type and admin status. The header
 * shows the avatar, the user's name and a popup list of classes. When that list is empty and the
 * user is type 1, it is fetched from the server by FetchClassTask, saved to the xxtuser file and
 * then shown. An intent with ACTION_HOME_TOKEN_EXPIRES delivered to onNewIntent clears saved
 * credentials and returns to login. A double back press within 3 seconds exits the process.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.im.app.IChatService;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.widget.SimpleListPopupWindow;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.Group;
import com.telnenix.android.school.model.ParentClazz;
import com.telnenix.android.school.request.GetContactRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Home_GSActivity extends TabActivity implements Constants {
	/**
	 * Action checked in onNewIntent. An intent carrying it makes this activity sign out through
	 * relogin().
	 */
	public static final String ACTION_HOME_TOKEN_EXPIRES = "com.ralsarex.mobile72.gs.home.tokenexpires";

	private TabWidget mTabWidget;
	private TabHost mTabHost;

	private HomeReceiver homereceiver;

	private static Boolean isExit = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);

		RadioButton radio_bgdx = (RadioButton) findViewById(R.id.radio_bgdx);
		RadioButton radio_jlyd = (RadioButton) findViewById(R.id.radio_jlyd);

		mTabHost = getTabHost();

		// Copied to a static on ChmobileApplication, and -1 when the launching intent has no
		// "i_sq" extra.
		ChmobileApplication.i_sq = getIntent().getIntExtra("i_sq", -1);

		// The tag string given to each tab is what onCheckedChanged passes to setCurrentTabByTag,
		// so the two must stay identical.
		TabHost.TabSpec ts1 = mTabHost.newTabSpec("JXHD");
		ts1.setIndicator("JXHD");
		ts1.setContent(new Intent(this, Tab_JXHD.class));
		mTabHost.addTab(ts1);

		TabHost.TabSpec ts2 = mTabHost.newTabSpec("BGDX");
		ts2.setIndicator("BGDX");
		ts2.setContent(new Intent(this, Tab_BKDX.class));
		mTabHost.addTab(ts2);

		TabHost.TabSpec ts3 = mTabHost.newTabSpec("JLYD");
		ts3.setIndicator("JLYD");
		ts3.setContent(new Intent(this, Tab_JLYD.class));
		mTabHost.addTab(ts3);

		TabHost.TabSpec ts4 = mTabHost.newTabSpec("GRSZ");
		ts4.setIndicator("GRSZ");
		ts4.setContent(new Intent(this, Tab_GRSZ.class));
		mTabHost.addTab(ts4);

		// Only the radio buttons are hidden, and all four tabs are still added. Any exception from
		// the user checks is swallowed, leaving both buttons visible.
		try {
			if (ChmobileApplication.fetchMyselfType() != 1) {
				radio_bgdx.setVisibility(View.GONE);
			}

			if (ChmobileApplication.isAdmin()) {
				radio_jlyd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}

		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_jxhd:
					mTabHost.setCurrentTabByTag("JXHD");
					break;
				case R.id.radio_bgdx:
					mTabHost.setCurrentTabByTag("BGDX");
					break;
				case R.id.radio_jlyd:
					mTabHost.setCurrentTabByTag("JLYD");
					break;
				case R.id.radio_grsz:
					mTabHost.setCurrentTabByTag("GRSZ");
					break;

				default:
					break;
				}

			}
		});

		// The listener is attached first so that this check switches the TabHost to the JXHD tab
		// at start.
		radioGroup.check(R.id.radio_jxhd);

		profile_image = (ImageView) findViewById(R.id.profile_image);

		if (!ChmobileApplication.isAdmin) {
			profile_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening the profile needs a community login. Otherwise a text alert is shown
					// instead.
					if (!ChmobileApplication.shequLogined()) {
						AlertUtil.showText(Home_GSActivity.this, R.string.shequ_login_error);
					} else {
						startActivity(new Intent("com.ralsarex.mobile72.gs.userprofile.mine"));
					}

				}
			});
		}

		ImageDownloader.getinstace(getApplicationContext()).download(
				ChmobileApplication.fetchMyselfProfile(), profile_image);

		ImageDownloader.detelefile(ChmobileApplication.fetchMyselfProfile());

		ImageDownloader.getinstace(getApplicationContext()).download(
				ChmobileApplication.fetchMyselfProfile(), profile_image);

		homereceiver = new HomeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralsarex.mobile72.gs.changeavatar");
		registerReceiver(homereceiver, filter);

		name = (TextView) findViewById(R.id.name);
		summary = (TextView) findViewById(R.id.summary);
		name.setText(ChmobileApplication.mXxtUser.getName());
		if (!ChmobileApplication.isAdmin()) {
			summary.setText(ChmobileApplication.mXxtUser.getClazzname());

			mPopupWin = new SimpleListPopupWindow(this);
			mPopupWin.setOnItemClickListener(null);

			// clazzs starts empty and is filled here only when the saved user already holds
			// classes. Otherwise the click handler below may fetch them.
			if (ChmobileApplication.mXxtUser.getParentClazz() != null) {
				clazzs.addAll(ChmobileApplication.mXxtUser.getParentClazz());
			}

			proPopupWindows();

			summary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-empty list opens the popup. An empty list triggers a server fetch only
					// for type-1 users, and other types get no response.
					if (clazzs.size() > 0) {
						mPopupWin.show(summary);
					} else {
						if (ChmobileApplication.fetchMyselfType() == 1) {
							new FetchClassTask().execute();
						}
					}
				}
			});
		} else {
			summary.setVisibility(View.GONE);
		}
		// Unlike HomeActivity, the IM service is started only after a successful community login.
		if (ChmobileApplication.shequLogined()) {
			ChmobileApplication.getApplication().startImServiceIfNeed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homereceiver);
		// The cancelled timer no longer disarms a first back press, so it is disarmed here.
		tExit.cancel();
		// After the cancel, no pending task can clear the static flag, so it is reset here.
		isExit = false;
	}

	/**
	 * Binds a fresh adapter over the shared clazzs list. It is called again after the fetch adds
	 * rows, so the popup reflects the new contents.
	 */
	private void proPopupWindows() {

		mPopupWin.setAdapter(new SimpleListPopupWindow.PopupWinAdapter<ParentClazz>(this, clazzs) {
			@Override
			public void bindData(int position, TextView view, ParentClazz data) {
				// Each row shows the class name only, in 12sp text over the tab_bar_bg background.
				view.setBackgroundResource(R.drawable.tab_bar_bg);
				view.setText(data.getClazzname());
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
		});
	}

	private List<ParentClazz> clazzs = new ArrayList<ParentClazz>();
	private SimpleListPopupWindow mPopupWin;
	private TextView summary;
	private ProgressDialog pd;
	private ImageView profile_image;
	private RadioGroup radioGroup;
	private Button backHome;
	private TextView name;

	/**
	 * Adds a tab whose indicator is an inflated icon view rather than a text label. The tag works
	 * with setCurrentTabByTag in the same way as the tags above.
	 */
	private void setupTab(final View view, final String tag, int drawable,
			Intent intent) {
		View tabview = createTabView(mTabHost.getContext(), drawable);
		@SuppressWarnings("deprecation")
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(intent);
		mTabHost.addTab(tabSpec);
	}

	private static View createTabView(final Context context, int drawable) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.main_tabhost_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		iv.setImageResource(drawable);
		
		// View.setPadding takes pixels, so the 12 is not scaled for screen density.
		iv.setPadding(0, 12, 0, 0);
		
		return view;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (ACTION_HOME_TOKEN_EXPIRES.equals(intent.getAction())) {
			relogin();
		}
	}

	/**
	 * Disconnects the chat service if one is bound, and a RemoteException is only printed so that
	 * the rest of the sign-out still runs. It then stops the IM service, deletes all four saved
	 * token and user files, clears both in-memory users and replaces this screen with login.
	 */
	public void relogin() {
		try {
			IChatService chatService = ChmobileApplication.getApplication().getChatService();
			if (chatService != null) {
				chatService.disconnect();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		ChmobileApplication.getApplication().stopImService();
		FileUtil.deleteFile(getFilesDir() + "/token");
		FileUtil.deleteFile(getFilesDir() + "/user");
		FileUtil.deleteFile(getFilesDir() + "/xxttoken");
		FileUtil.deleteFile(getFilesDir() + "/xxtuser");

		ChmobileApplication.mUser = null;
		ChmobileApplication.mXxtUser = null;

		Intent login = new Intent("com.ralsarex.mobile72.gs.login");
		startActivity(login);
		finish();
	}

	/**
	 * One Timer per instance, cancelled in onDestroy; a TimerTask runs only once, so each first
	 * back press schedules a new one.
	 */
	Timer tExit = new Timer();

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same double-press scheme as HomeActivity. The first press arms the static flag, and
			// a second press within 3000 ms stops the IM service and kills the process.
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "点击两次退出", Toast.LENGTH_SHORT).show();
				tExit.schedule(new TimerTask() {

					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
			} else {
				ChmobileApplication.getApplication().stopImService();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		return false;
	}

	private class HomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ralsarex.mobile72.gs.changeavatar".equals(action)) {
				ImageDownloader.getinstace(getApplicationContext()).download(
						ChmobileApplication.fetchMyselfProfile(), profile_image);

			}
		}

	}

	private class FetchClassTask extends AsyncTask<Void, Void, List<Group>> {

		@Override
		protected void onPreExecute() {
			// The dialog is created once and then reused on later fetches.
			if (pd == null) {
				pd = ProgressDialog.show(Home_GSActivity.this, "提示", "正在请求服务器");
			}
			pd.show();
		}

		@Override
		protected List<Group> doInBackground(Void... params) {
			try {
				// Runs off the UI thread. On SchoolException the message is posted to the UI
				// thread as a toast, and null is returned so onPostExecute does nothing beyond
				// closing the dialog.
				return ChmobileApplication
						.getXxtApi()
						.getContacts(
								new GetContactRequest(
										GetContactRequest.Type.HOME,
										GetContactRequest.GroupType.ONLY_GROUP));
			} catch (final SchoolException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(Home_GSActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Group> result) {
			pd.dismiss();
			if (result != null) {
				// Each returned Group becomes a ParentClazz with the group's id and name. For
				// example, three groups give three popup rows.
				List<ParentClazz> cList = new ArrayList<ParentClazz>();
				for (Group g : result) {
					ParentClazz c = new ParentClazz();
					c.setClassid(g.getId());
					c.setClazzname(g.getName());
					cList.add(c);
				}
				ChmobileApplication.mXxtUser.setParentClazz(cList);
				try {
					// Saved so the classes survive a restart. A write failure is only printed, and
					// the in-memory list is still used.
					FileUtil.saveObject(ChmobileApplication.mXxtUser,
							getFilesDir() + "/xxtuser");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The task only starts when clazzs is empty, so appending here adds no duplicates
				// on that path.
				clazzs.addAll(ChmobileApplication.mXxtUser.getParentClazz());
				proPopupWindows();
				if (clazzs.size() > 0) {
					mPopupWin.show(summary);
				}
			}
		}
	}

}
