/*
 * Decides at startup whether to open the home screen or the login screen, and whether to show an
 * update prompt first. When a stored xxt user and access token exist, it waits half a second,
 * decrypts the saved name and password, and runs three background tasks: a client login, an xxt
 * login and a version check. Each task reports on the main thread through gotoShow. gotoShow
 * counts those calls and opens the home screen once all three flags are set; otherwise it falls
 * back to the login screen on the third call. Without a stored session, the login screen opens
 * after two seconds.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.SimpleCrypto;
import com.ralsarex.mobile72.gs.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.ParentClazz;
import com.telnenix.android.school.model.VersionInfo;
import com.telnenix.android.school.model._User;
import com.telnenix.android.school.request.AuthenticationRequest;
import com.telnenix.android.school.request.VersionRequest;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Token;

import java.io.IOException;
import java.util.Date;

/***
 * 欢迎界面
 * 
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Dialog ids passed to showDialog by the version check and matched in onCreateDialog.
	 */
	public static final int DIALOG_UPDATE_FORCE = 20;
	public static final int DIALOG_UPDATE_NOFORCE = 21;
	ImageView bgimage;
	private UpdateNewVer mUpdateNewVer;
	private LoginTask mLoginTask;
	private LoginTask_xxt mLoginTask_xxt;
	/**
	 * Holds the version result when an update is needed; update() reads its URL.
	 */
	private VersionInfo  app;
	/**
	 * Set true only after the xxt login succeeds with a usable class setup, and required by
	 * gotoShow for the home screen.
	 */
	private boolean b_xxt;
	/**
	 * Stays -1 until the version check finds no update or the user postpones it, then becomes 1.
	 */
	private int i_ver = -1;
	/**
	 * Counts gotoShow calls, and is set to 100 once a screen is opened so that later calls are
	 * ignored.
	 */
	private int i_gotopage = 0;
	private final int Max = 100;// 定义进度条的最大值
	private final int TaskNum = 3;// 定义开启任务的个数
	private int i_sq = -1;// int 0-登录失败(停留) 1-登录成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		MobclickAgent.onError(this);
		b_xxt = false;
		bgimage = (ImageView) findViewById(R.id.switcher);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		anim.setFillAfter(true);
		bgimage.startAnimation(anim);

		// 判断是否需要登陆
		delayed = new Handler();
		// A stored xxt user and token lead to auto-login; otherwise the login screen is shown.
		if(!isneedlogin()){
			delayed.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 半秒钟后,读取保存的用户名密码并自动登陆
					String name = "";
					String password = "";
					try {
						SharedPreferences sharedata = SplashActivity.this.getSharedPreferences("data", MODE_PRIVATE);
						// If decryption fails, the value not yet read stays empty, and the tasks
						// still run with it.
						name = SimpleCrypto.decrypt(sharedata.getString("name", ""));
						password = SimpleCrypto.decrypt(sharedata.getString("password", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 用户登陆 校讯通为管理员的 不需要单独登
					if(!ChmobileApplication.isAdmin()){
						mLoginTask = new LoginTask(name, password); // name/pass
						mLoginTask.execute();
					}else{
						i_sq = 0;
						gotoShow("");
					}
					// 校讯通登录必须获取用户个人信息
					mLoginTask_xxt = new LoginTask_xxt(name, password); // name/pass
					mLoginTask_xxt.execute();
					// 获取版本号
					mUpdateNewVer = new UpdateNewVer();
					mUpdateNewVer.execute();
				}
			}, 500);
		}else{
			delayed.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 两秒钟后,跳转到登陆页面
					browerLogin();
				}
			}, 2000);
		}

	}
	public void browerLogin() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}
	/**
	 * Passes i_sq so the home screen knows whether the client login succeeded (1) or not (0).
	 */
	public void browerHome() {
		Intent monitorIntent = new Intent(this, Home_GSActivity.class);
		monitorIntent.putExtra("i_sq", i_sq);
		startActivity(monitorIntent);
		finish();
	}

	/**
	 * True when there is no stored xxt user or the xxt API has no access token.
	 */
	public boolean isneedlogin() {
		 if (ChmobileApplication.mXxtUser == null || ChmobileApplication.mXxtApis.getAccessToken() == null
				) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the delay ended, the delayed login or navigation does not run.
		delayed.removeCallbacksAndMessages(null);
	}

	class LoginTask extends AsyncTask<Void, Void, User> {

		private String name;
		private String password;

		public LoginTask(String name, String password) {
			this.name = name;
			this.password = password;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// Either outcome is one of the three gotoShow calls; i_sq 0 still lets the home screen
			// open if the other two checks pass.
			if (result != null) {
				i_sq = 1;
				MobclickAgent.onEvent(SplashActivity.this, "login72ch");
			} else {
				i_sq = 0;
			}
			gotoShow("");
		}

		@Override
		protected User doInBackground(Void... params) {
			try {
				// The client account name is the saved name with a GS_ prefix; the token is
				// written to files/token before the user is fetched.
				Token token = ChmobileApplication.client.getOAuth2AccessToken(SplashActivity.this, "GS_" + name,
						password);
				FileUtil.saveToken(token, getFilesDir() + "/token");

				// A user that is already loaded is kept rather than fetched again.
				if (ChmobileApplication.mUser == null) {
					ChmobileApplication.mUser = ChmobileApplication.client.getUser(SplashActivity.this);
					FileUtil.saveUser(ChmobileApplication.mUser, getFilesDir() + "/user");
				}

			} catch (ClientException e) {
				// Any client error clears the user, so onPostExecute reports failure with i_sq 0.
				ChmobileApplication.mUser = null;
			}

			return ChmobileApplication.mUser;
		}
	}

	// 校讯通登陆
	class LoginTask_xxt extends AsyncTask<Void, Void, _User> {

		private String name;
		private String password;

		public LoginTask_xxt(String name, String password) {
			this.name = name;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(_User result) {
			// A null result does nothing here, because the exception path in doInBackground has
			// already posted gotoShow with the error text to the main thread.
			if (!isCancelled()) {
				if (result != null) {
					// Type 1 with class id 0 stops here and shows the class name text as the
					// message. Type 3 needs at least one linked child, whose first entry supplies
					// the id, class id and class name. Types 4 and 5 mark the app as admin.
					if (result.getType() == 1) {
						if (result.getClazzid() == 0) {
							b_xxt = false;
							gotoShow(result.getClazzname());
							return;
						}
					} else if (result.getType() == 3) {
						if (result.getParentClazz().size() == 0) {
							b_xxt = false;
							gotoShow("用户无关联孩子");
							return;
						}
						ChmobileApplication.mXxtUser.setId(result.getParentClazz().get(0).getParentid());
						ChmobileApplication.mXxtUser.setClazzid(result.getParentClazz().get(0).getClassid());
						ChmobileApplication.mXxtUser.setClazzname(result.getParentClazz().get(0).getClazzname());
					} else if (result.getType() == 4 || result.getType() == 5) {
						ChmobileApplication.isAdmin = true;// 身份为校长 / 管理员是通过校讯通用户来获取的
					}
					b_xxt = true;
					gotoShow("");
				}
			}
		}

		@Override
		protected _User doInBackground(Void... params) {
			try {
				// The request carries the type of the user stored before this login, because
				// mXxtUser is replaced only after authorization.
				ChmobileApplication.getXxtApi()._authorize(
						new AuthenticationRequest(name, password, 0, Build.MODEL, Build.VERSION.SDK, Chmobileutil
								.getIMEI(SplashActivity.this), DateFormatUtil.format6(new Date()),
								ChmobileApplication.mXxtUser.getType()));

				MobclickAgent.onEvent(SplashActivity.this, "login");
				ChmobileApplication.mXxtUser = ChmobileApplication.getXxtApi()._getUser();
				// Saving failures are only logged, and the login still counts as successful.
				try {
					FileUtil.saveObject(ChmobileApplication.getXxtApi().getAccessToken(), getFilesDir() + "/xxttoken");
					FileUtil.saveObject(ChmobileApplication.mXxtUser, getFilesDir() + "/xxtuser");
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return ChmobileApplication.mXxtUser;
			} catch (final SchoolException e) {
				// The error message goes through gotoShow on the main thread and counts as this
				// task's call; null is returned so onPostExecute adds nothing.
				b_xxt = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gotoShow(e.getMessage());
					}
				});
				return null;
			}
		}
	}

	// 获取版本号
	class UpdateNewVer extends AsyncTask<Void, Void, VersionInfo> {

		public UpdateNewVer() {
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(VersionInfo result) {
			try {

				// When an update is available, i_ver stays -1 and a dialog is shown instead of
				// calling gotoShow, so navigation waits for the user's choice.
				if (result != null && result.isUpdate()) {
					app = result;

					if (result.isForce()) {
						showDialog(DIALOG_UPDATE_FORCE);
					} else {
						showDialog(DIALOG_UPDATE_NOFORCE);
					}

				} else {
					// 不更新
					i_ver = 1;
					gotoShow("");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected VersionInfo doInBackground(Void... params) {
			try {
				// The province defaults to SN and is replaced by the client user's province when
				// that user is already loaded.
				String province = "SN";
				String version = "";
				String appId = "";

				PackageManager pm = getPackageManager();
				try {
					PackageInfo mPackageInfo = pm.getPackageInfo(getPackageName(), 0);

					version = String.valueOf(mPackageInfo.versionCode);

				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}

				// 由于登录信息不在当前activity，需要判断
				if (ChmobileApplication.mUser != null) {
					province = ChmobileApplication.mUser.province_add;
				}

				getApi();
				appId = Mobile72Client.APP_KEY_XXT;

				// Example: province SN and versionCode 12 give "SN,12," followed by the app key.
				VersionRequest request = new VersionRequest(province + "," + version + "," + appId);

				return ChmobileApplication.mXxtApis.checkUpdate(request);
			} catch (SchoolException e) {
				return null;
			}
		}
	}

	/** Runs the delayed start; cleared when the splash is destroyed. */
	private Handler delayed;

	/**
	 * Shows gotoShow messages as toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 0 is handled, which is the code gotoShow posts with.
			if (msg.what == 0) {
				AlertUtil.showText(SplashActivity.this, (String) msg.obj);
			}
		}
	};

	/* 移动到下一页 */
	private void gotoShow(String Result) {
		// Example: each of the three tasks calls once. If b_xxt, i_sq or i_ver is still unset at
		// the third call, the count reaches 3 and the login screen opens. Success sets the count
		// to 100, so later calls fall through.
		if (i_gotopage <= 3) {
			i_gotopage++;
			// 判断 70ch/校讯通用户名密码是否都正确
			// 条件1-用户存在班级
			if (b_xxt && i_sq != -1 && i_ver == 1) {
				i_gotopage = 100;
				browerHome();
			} else {
				if (i_gotopage == 3) {
					i_gotopage = 100;
					browerLogin();
				}
				// The message is still posted when the login screen was just opened on this same
				// call.
				if (!"".equalsIgnoreCase(Result)) {
					handler.sendMessage(handler.obtainMessage(0, Result));
				}
				// 停在当前页面,提示用户名密码错误
			}
		}
	}

	/* 选择对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomDialog customDialog;
		switch (id) {
		// 强制更新版本
		case DIALOG_UPDATE_FORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			// Both buttons end the process, so the app cannot be used without updating.
			customDialog.setCustomTitle("系统提示").setMessage("发现新版本,您需要后才能使用！")
					.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							update();
							finish();
							System.exit(0);
						}
					}).setNegativeButton("退出程序", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
							System.exit(0);
						}
					});
			// The dialog is not cancelable, so back cannot close it without a choice.
			customDialog.setCancelable(false);
			break;
		// 非强制更新
		case DIALOG_UPDATE_NOFORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog.setCustomTitle("系统提示").setMessage("发现新版本,您需要更新吗?")
					.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							update();
							finish();
							System.exit(0);
						}
					}).setNegativeButton("稍候再说", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Postponing counts as a passed version check and supplies the missing
							// gotoShow call.
							i_ver = 1;
							gotoShow("");
						}
					});
			customDialog.setCancelable(false);

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void update() {
		try{
			// A null URL or a missing viewer throws, which is caught and shown as a toast; the
			// dialog handlers still exit afterward.
			Uri uri = Uri.parse(app.getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SplashActivity.this, "打开URL失败，请确认链接正确", Toast.LENGTH_SHORT).show();
			return;
		}
		
	}

}
