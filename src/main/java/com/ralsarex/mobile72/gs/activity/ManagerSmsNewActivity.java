/*
 * Compose screen for a text message to contacts picked in ManageContactsActivity. The launching
 * intent's receiver_type decides whether the picked ids are sent as receiver ids (0) or as a class
 * id (any other value), and its content prefills the edit box. The picker returns a count, display
 * names and ids through onActivityResult. sendsms checks these and runs sendsmstask, which sends a
 * TextSmsRequest, shows the server message, and finishes when the result is 1. The edit box and
 * LIMIT are handed to BaseEditActivity through getedittext and getlimit.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseEditActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model.Result;
import com.telnenix.android.school.request.SmsRequest;
import com.telnenix.android.school.request.TextSmsRequest;

import java.util.Date;

public class ManagerSmsNewActivity extends BaseEditActivity implements View.OnClickListener {
	/** 联系人 */
	private TextView contact_label;
	/** 收件人 */
	private TextView contact_name;
	/** 已选人数 */
	private TextView contact_num;
	/** 短信编辑框 */
	private EditText sms_edit;
	/** 插入模板 */
	private Button inserttemplate;
	/** 添加 */
	private Button contact_add;
	/** 取消 */
	private Button titlebtn_cancel;
	/** 提交 */
	private Button titlebtn_send;
	/**
	 * Only the latest send task is held; it is cancelled before a new one starts and in onStop.
	 */
	private AsyncTask<?, ?, ?> task;
	/** 当前Activity的请求码 */
	private static final int REQUESTCODE_ADDCONTACTS = 11;

	/**
	 * The ids string from the picker; it stays null until a pick returns.
	 */
	private String contact_id;
	private int receiver_type = 0;
	/**
	 * The picked-contact count; sendsms refuses to send while it is 0 or less.
	 */
	private int num = 0;
	private int query_type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsnew);
		contact_add = (Button) findViewById(R.id.contact_add);
		titlebtn_send = (Button) findViewById(R.id.titlebtn_send);
		contact_name = (TextView) findViewById(R.id.contact_name);
		contact_num = (TextView) findViewById(R.id.contact_num);
		contact_label = (TextView) findViewById(R.id.contact_label);
		inserttemplate = (Button) findViewById(R.id.inserttemplate);
		titlebtn_cancel = (Button) findViewById(R.id.titlebtn_cancel);
		// tv_text_limit is not declared here, so it comes from BaseEditActivity; it and sms_edit
		// are bound before initedittext runs.
		tv_text_limit = (TextView) findViewById(R.id.tv_text_limit);
		sms_edit = (EditText) findViewById(R.id.sms_edit);
		initedittext();
		contact_add.setOnClickListener(this);
		inserttemplate.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_send.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to 0, the individual-receiver mode, when the extra is missing.
			receiver_type = intent.getIntExtra("receiver_type", 0);
			sms_edit.setText(intent.getStringExtra("content"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		case R.id.titlebtn_send:
			sendsms();
			break;
		case R.id.contact_add:
			startActivityForResult(ManageContactsActivity.getIntent(this, receiver_type), REQUESTCODE_ADDCONTACTS);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_ADDCONTACTS || resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// num defaults to 0 when absent, so sendsms keeps refusing until a pick with
				// contacts arrives.
				num = data.getIntExtra("num", 0);
				contact_num.setText("\u5df2\u9009:" + num + "\u4eba");
				contact_name.setText(data.getStringExtra("contacts"));
				contact_id = data.getStringExtra("ids");
			}
		}
	}

	@Override
	public EditText getedittext() {
		return sms_edit;
	}

	/**
	 * Checks run in order (count, then text, then ids), and only the first failure is shown.
	 */
	private void sendsms() {
		if (num <= 0)
			AlertUtil.showText(this, "\u8bf7\u9009\u62e9\u8054\u7cfb\u4eba");
		else if (TextUtils.isEmpty(sms_edit.getText().toString())) {
			AlertUtil.showText(this, "\u4e0d\u80fd\u53d1\u9001\u7a7a\u6d88\u606f");
		} else if (TextUtils.isEmpty(contact_id)) {
			AlertUtil.showText(this, "\u8bf7\u9009\u62e9\u8054\u7cfb\u4eba");
		} else {
			CleanUtil.cancelTask(task);
			task = new sendsmstask().execute();
		}
	}

	@Override
	protected void onStop() {
		CleanUtil.cancelTask(task);
		super.onStop();
	}

	@Override
	public int getlimit() {
		return LIMIT;
	}

	private class sendsmstask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			try {
				String receiver = "";
				String classid = "";
				// Trace: with receiver_type 0, receiver holds contact_id and classid is ""; with
				// any other value the two are swapped.
				if (receiver_type == 0) {
					receiver = contact_id;
				} else {
					classid = contact_id;
				}
				// The type is fixed to home-school homework, the sender is the global user's id,
				// and the time is formatted by format2.
				TextSmsRequest request = new TextSmsRequest(SmsRequest.SmsType.HOME_SCHOOL_INTERACT_HOMEWORK,
						ChmobileApplication.mXxtUser.getId(), 
						receiver_type, 
						receiver,
						classid, 
						0L,
						DateFormatUtil.format2(new Date()), 
						sms_edit.getText().toString());
				return getXxtApi().sendSms(request);
			} catch (SchoolException e) {
				// doError is inherited; the null return then makes onPostExecute show the failure
				// text.
				doError(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// mProgressDialog is inherited and was shown in onPreExecute.
			mProgressDialog.dismiss();
			if (result != null) {
				AlertUtil.showText(ManagerSmsNewActivity.this, result.getMessage());
				// The server message is shown either way, but only result 1 closes the screen, so
				// other results leave the text in place for another try.
				if (result.getResult() == 1) {
					finish();
				}
			} else {
				AlertUtil.showText(ManagerSmsNewActivity.this, "\u53d1\u9001\u5931\u8d25\uff01");
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("\u6b63\u5728\u63d0\u4ea4...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * The text-length limit returned to the base class through getlimit.
	 */
	static final int LIMIT = 210;
}
