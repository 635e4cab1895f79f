/*
 * Runs an app update check off the UI thread and offers the user a download. checkversion reads
 * the installed versionCode and starts a FetchUpdateTask, keeping it in checktask. The task calls
 * the school API and stores a VersionInfo in app when an update exists. onCreateDialog then builds
 * either a forced or an optional update dialog, and both call update() to open the download URL.
 * onStop cancels any running check.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.widget.CustomDialog;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.VersionInfo;
import com.telnenix.android.school.request.VersionRequest;
import com.telnenix.api.school.android.Mobile72Client;

public class CheckUpdateActivity extends BasetaskActivity {

	/**
	 * Set in onPostExecute just before an update dialog is shown, and read by update() when the
	 * user taps the update button.
	 */
	private VersionInfo app;
	/**
	 * Kept so a new check starts only when CleanUtil says the previous one is finished, and so
	 * onStop can cancel it.
	 */
	protected AsyncTask<?, ?, ?> checktask;

	protected void checkversion(boolean background) {
		// If the check still running, the call does nothing, so repeated calls never start
		// overlapping tasks.
		if (CleanUtil.isAsynctaskFinished(checktask)) {
			PackageManager pManager = this.getPackageManager();
			PackageInfo pinfo;
			String version;
			try {
				pinfo = pManager.getPackageInfo(this.getPackageName(), 0);
				version = String.valueOf(pinfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the method returns quietly: no task starts and no
				// progress dialog or error is shown.
				return;
			}
			// When no user is logged in, the province falls back to "SN".
			String province = ChmobileApplication.mUser != null ? ChmobileApplication.mUser.province_add
					: "SN";
			// The argument order must match params[0..2] in doInBackground, which joins them with
			// commas, e.g. "SN,57,<app key>" for versionCode 57.
			checktask = new FetchUpdateTask(background).execute(province,
					version, Mobile72Client.APP_KEY_XXT);
		}
	}

	/**
	 * Ids passed to showDialog in onPostExecute and matched in onCreateDialog. The Activity
	 * creates each managed dialog once and then reuses it.
	 */
	public static final int DIALOG_UPDATE_FORCE = 20;
	public static final int DIALOG_UPDATE_NOFORCE = 21;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		CustomDialog customDialog;
		switch (id) {
		case DIALOG_UPDATE_FORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog.setCustomTitle("系统提示")
					.setMessage("发现新版本,您需要后才能使用！")
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							update();
						}
					}).setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CheckUpdateActivity.this.finish();
							// The forced dialog cannot be cancelled. Declining it finishes this
							// activity and ends the whole process.
							System.exit(0);
						}
					});
			customDialog.setCancelable(false);
			break;
		case DIALOG_UPDATE_NOFORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog.setCustomTitle("系统提示")
					.setMessage("发现新版本,您需要更新吗?")
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							update();
						}
					}).setNegativeButton("稍候再说", new DialogInterface.OnClickListener() {
						// The listener is empty, so choosing "later" leaves the app usable without
						// updating.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			customDialog.setCancelable(false);
			break;
		}
		// Any other id goes to the superclass, so subclasses' dialogs keep working.
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here stops onPostExecute from showing dialogs on a stopped activity.
		CleanUtil.cancelTask(checktask);
	}

	public class FetchUpdateTask extends AsyncTask<String, Void, VersionInfo> {
		/**
		 * When true, the progress dialog, the error report and the up-to-date notice are
		 * suppressed. Update dialogs are still shown.
		 */
		boolean background;
		/**
		 * Written on the worker thread in doInBackground and read on the UI thread in
		 * onPostExecute. It is only set when the result stays null.
		 */
		private SchoolException error;

		public FetchUpdateTask(boolean background) {
			this.background = background;
		}

		@Override
		protected VersionInfo doInBackground(String... params) {
			String province = params[0];
			String version = params[1];
			String appId = params[2];
			// Stays null when the request throws. onPostExecute then shows the error in a
			// foreground check.
			VersionInfo versionInfo = null;
			try {
				Log.e("=========", province + "," + version + "," + appId);
				versionInfo = getXxtApi().checkUpdate(
						new VersionRequest(province + "," + version + ","
								+ appId));
			} catch (SchoolException e) {
				error = e;
			}
			return versionInfo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!background) {
				mProgressDialog.setMessage("正在检查...");
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(VersionInfo result) {
			super.onPostExecute(result);
			// Dismissed in both modes, even though the dialog is only shown in foreground checks.
			mProgressDialog.dismiss();
			// app must be assigned before showDialog, because the dialog buttons call update(),
			// which dereferences app.
			if (result != null && result.isUpdate()) {
				app = result;
				if (result.isForce()) {
					showDialog(DIALOG_UPDATE_FORCE);
				} else {
					showDialog(DIALOG_UPDATE_NOFORCE);
				}
			} else if (!background && error != null) {
				doError(error);
			} else if (!background) {
				AlertUtil.showText(CheckUpdateActivity.this, "已经是最新版本");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Once cancelled in onStop, onPostExecute never runs, so the dialog is dismissed here.
			mProgressDialog.dismiss();
		}
	}

	private void update() {
		try {
			// Any exception from parsing the URL or starting the viewer is caught and reported
			// with a toast instead of crashing.
			Uri uri = Uri.parse(app.getUrl());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(CheckUpdateActivity.this, "打开URL失败，请确认链接正确", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
