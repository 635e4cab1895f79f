/*
 * Shows the personal settings tab as a grid of image buttons, and both the set of buttons and what
 * each click does depend on ChmobileApplication.isAdmin. onCreate copies a slice of icon_t into
 * items. AdditionalGridAdapter turns each entry into a button whose click switch is keyed by grid
 * position, so the slice and the switch cases must stay aligned. Buttons open other activities,
 * run the inherited checkversion, show managed dialogs built in onCreateDialog, or start
 * clearCacheTask, which deletes the account's group, school and user rows off the main thread.
 * Logging out wipes the message, attachment and thread tables and then asks the hosting
 * Home_GSActivity to log in again.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.provider.UserContentProvider;
import com.ralsarex.mobile72.gs.db.ManagerDb;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class Tab_GRSZ extends CheckUpdateActivity {

	final String TAG = "Tab_GRSZ";
	private GridView grid;
	private AdditionalGridAdapter adapter;

	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_LOGOUT = 3;

	/**
	 * One entry per visible grid cell; the list index equals the adapter position that the click
	 * handler switches on.
	 */
	private List<ViewHolder> items = new ArrayList<ViewHolder>();

	private ManagerDb managerDb;
	/**
	 * Kept so clearCache can tell whether a previous run is still going.
	 */
	private clearCacheTask mclearCacheTask;

	/**
	 * Icons in display order; index 6, the clear-cache icon, is shown only to admins, while
	 * indexes 0 to 2 are shown only to other users.
	 */
	int[] icon_t = new int[] { R.drawable.tabgrid_lianxiren,
			R.drawable.tabgrid_ziliaoxiugai, R.drawable.tabgrid_yijianfankui,
			R.drawable.tabgrid_jianchagenxin, R.drawable.tabgrid_zhuxiao,
			R.drawable.tabgrid_guanyu,R.drawable.tabgrid_huanchun };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_jxhd);
		
		// accountid is set here, before any clean-up task can run, because clearCacheTask uses it
		// to pick which rows to delete.
		managerDb = ChmobileApplication.mManagerDb;
		accountid = ChmobileApplication.mXxtUser.getId();

		grid = (GridView) findViewById(R.id.grid);
		// Admins get icons 3 to 6, which makes four cells (update, logout, about, clear cache);
		// others get icons 0 to 5, which makes six cells, so the clear-cache cell exists only for
		// admins.
		if (ChmobileApplication.isAdmin) {
			//管理员
			for (int n = 3; n < icon_t.length; n++) {
				ViewHolder h = new ViewHolder();
				h.itemImage = icon_t[n];
				items.add(h);
			}
		} else {
			for (int n = 0; n < icon_t.length - 1; n++) {
				ViewHolder h = new ViewHolder();
				h.itemImage = icon_t[n];
				items.add(h);
			}
		}

		adapter = new AdditionalGridAdapter();
		grid.setAdapter(adapter);

	}
	/**
	 * Stays 0 until onCreate copies the logged-in user's id; field initializers run before
	 * onCreate, so this 0 never overwrites that id.
	 */
	private long accountid = 0;
	/**
	 * Deletes cached data for accountid on a worker thread, then shows a finish toast on the UI
	 * thread.
	 */
	private class clearCacheTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// 1. 删除分组信息
			managerDb.deleteGroup(String.valueOf(accountid));
			// 2. 删除学校信息
			managerDb.deleteSchool(String.valueOf(accountid));
			// 3. 删除该账号下的用户数据
			Uri delUri = Uri.withAppendedPath(
					UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI,
					String.valueOf(accountid));
			// The account id is appended as the last path segment of the provider URI, so the
			// delete is aimed at that account's user rows.
			getContentResolver().delete(delUri, null, null);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			AlertUtil.showText(Tab_GRSZ.this, R.string.clearcache_finished);
		}
		
	}
	/**
	 * Starts a new run only when none exists or the last one has finished, and taps during an
	 * active run are ignored without any message. For example, a second tap before the first run
	 * ends sees status RUNNING, so nothing happens.
	 */
	private void clearCache(){
		if(mclearCacheTask == null || mclearCacheTask.getStatus() == AsyncTask.Status.FINISHED){
			AlertUtil.showText(this, R.string.clearcache);
			mclearCacheTask = new clearCacheTask();
			mclearCacheTask.execute();
		}
	}

	class AdditionalGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell and wires its click to the position captured in num.
			View view = LayoutInflater.from(Tab_GRSZ.this).inflate(
					R.layout.tab_jxhd_grid_item, null);
			ViewHolder holder = items.get(position);
			ImageButton i = (ImageButton) view.findViewById(R.id.imageButton);
			i.setBackgroundResource(holder.itemImage);

			final int num = position;
			i.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same position means different actions for the two roles: for an admin,
					// position 0 is the update check because admin cells start at icon 3, while
					// for others position 0 opens contacts.
					if(ChmobileApplication.isAdmin ){
						//管理员
						switch (num) {
						case 0:
							//检查升级
							checkversion(false);
							break;
						case 1:
							//用户注销
							showDialog(DIALOG_LOGOUT);
							break;
						case 2:
							showDialog(DIALOG_ABOUT);
							break;
						case 3:
							//清除缓存
							clearCache();
							break;
						default:
							break;
						}
					
					}else{
						switch (num) {
						case 0:
							// Opened by an action string, so some activity must declare this
							// action for the start to succeed.
							startActivity(new Intent(
							"com.ralsarex.mobile72.gs.contacts.view"));
							break;
						case 1:
							startActivity(new Intent(Tab_GRSZ.this,PersonalDataActivity.class));
							break;
						case 2:
							startActivity(new Intent(Tab_GRSZ.this,FeedBackActivity.class));
							break;
						case 3:
							//检查升级
							checkversion(false);
							break;
						case 4:
							//用户注销
							showDialog(DIALOG_LOGOUT);
							break;
						case 5:
							showDialog(DIALOG_ABOUT);
							break;
						default:
							break;
						}
					}
					
				}
			});

			return view;
		}

	}

	class ViewHolder {
		public int itemImage;
	}

	/**
	 * Home and Back are reported as unhandled without reaching super, so the default Activity
	 * handling for them does not start here. Call, star, volume and sym keys are consumed and do
	 * nothing, and all other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			return false;
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Called by showDialog the first time each id is requested; the activity keeps the returned
	 * dialog, so the about text, including the version name, is built only once.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			String about = "校讯通android客户端甘肃版\n版本:v"
					+ Chmobileutil.getversionname(this)
					+ "\n开发商:示例工作室";
			CustomDialog aboutDialog = new CustomDialog(Tab_GRSZ.this);
			dialog = aboutDialog;
			aboutDialog.setCustomTitle("关于")
					.setMessage(about)
					.setMovementMethod(LinkMovementMethod.getInstance())
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						// Both buttons have empty handlers, so neither choice does any work.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		case DIALOG_LOGOUT:
			CustomDialog logoutDialog = new CustomDialog(this);
			dialog = logoutDialog;
			logoutDialog.setCustomTitle("注销登录")
					.setMessage("您确认要退出当前账号吗?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes message, attachment and thread rows with no selection before
							// relogin. The parent activity must be a Home_GSActivity, or the cast
							// below throws.
							final ContentResolver cr = Tab_GRSZ.this
									.getContentResolver();
							cr.delete(Ws.MessageTable.CONTENT_URI, null, null);
							cr.delete(Ws.AttachmentTable.CONTENT_URI, null, null);
							cr.delete(Ws.ThreadTable.CONTENT_URI, null, null);
							((Home_GSActivity) getParent()).relogin();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			break;
		
		
		default:
			// Other ids go to the inherited handling, so dialogs defined by the base class can
			// still be created.
			dialog = super.onCreateDialog(id);
			break;

		}
		return dialog;
	}

}
