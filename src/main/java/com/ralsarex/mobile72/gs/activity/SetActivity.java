/*
 * Runs the settings list: each row opens another screen, starts a version check, or shows one of
 * two dialogs that onCreateDialog builds on demand. The logout dialog's confirm button clears the
 * chat tables through the content resolver, then sets RESULT_LOGOUT and finishes, leaving the
 * caller to act on that result. Any dialog id not handled here goes to CheckUpdateActivity's
 * onCreateDialog.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.gs.im.common.Ws;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.widget.CustomDialog;

/**
 * Settings of the older home (HomeActivity). The rows act as in Tab_GRSZ, except that logging
 * out returns RESULT_LOGOUT to HomeActivity, which signs out.
 */
public class SetActivity extends CheckUpdateActivity implements View.OnClickListener {

	/**
	 * Ids for showDialog. An id equal to one used by CheckUpdateActivity would be caught by this
	 * switch instead of reaching the superclass.
	 */
	private static final int DIALOG_ABOUT = 2;
	private static final int DIALOG_LOGOUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		findViewById(R.id.rl_myinfo).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.rl_update).setOnClickListener(this);
		findViewById(R.id.rl_loginout).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_myinfo:
			startActivity(new Intent(this, PersonalDataActivity.class));
			break;
		case R.id.rl_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.rl_update:
			checkversion(false);
			break;
		case R.id.rl_loginout:
			showDialog(DIALOG_LOGOUT);
			break;
		case R.id.rl_about:
			showDialog(DIALOG_ABOUT);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			String about = "校讯通android客户端甘肃版\n版本:v"
					+ Chmobileutil.getversionname(this)
					+ "\n开发商:示例工作室";
			dialog = new CustomDialog(this).setCustomTitle("关于")
					.setMessage(about)
					.setPositiveButton("确认", null)
					.setNegativeButton("取消", null);
			break;
		case DIALOG_LOGOUT:
			dialog = new CustomDialog(this).setCustomTitle("注销登录")
					.setMessage("您确认要退出当前账号吗?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// As in Tab_GRSZ the chat data goes; HomeActivity does the rest.
							final ContentResolver cr = getContentResolver();
							// Each delete passes a null where, so every row of the table goes, not
							// only the current account's.
							cr.delete(Ws.MessageTable.CONTENT_URI, null, null);
							cr.delete(Ws.AttachmentTable.CONTENT_URI, null, null);
							cr.delete(Ws.ThreadTable.CONTENT_URI, null, null);
							// The result is set before finish so that it reaches the activity that
							// started this one.
							setResult(RESULT_LOGOUT);
							finish();
						}
					}).setNegativeButton("取消", null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
