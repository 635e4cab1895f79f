/*
 * Changes the login password. onCreate looks up the locally stored account row for the current
 * user. The submit button checks that all three fields are filled and that both new entries match,
 * then a background task sends the old and new password through the shared client. On an error
 * value of "1", the account row is replaced with one holding the new password, and the encrypted
 * new password is written to the "data" preferences. Any other error value is shown to the user as
 * it is.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.gs.data.model.Account;
import com.ralsarex.mobile72.gs.data.model.ResultError;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.SimpleCrypto;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

public class PersonalPasswordActivity  extends BasetaskActivity implements View.OnClickListener {
	private Button back_button;
	private Button submit_button;
	private EditText old_password_input;
	private EditText new_password_input;
	private EditText new_password_second_input;
	private Account account;
	private AccountDaoImpl accountdao;
	private String oldpsw;
	private String newpsw;
	private String newpswsecond;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountdao = new AccountDaoImpl(this);
		 // Only the first matching row is used; when there is none, account stays null and the
		 // local update after a successful change is skipped.
		 List<Account> la = accountdao.rawQuery("select * from account where userid = ?", new String[] { String.valueOf(ChmobileApplication.mXxtUser.getId()) });
	        if (la != null && la.size() > 0) {
	        	account = la.get(0);
	        } 
        setContentView(R.layout.personal_password);
        old_password_input=(EditText)findViewById(R.id.old_password_input);
        back_button=(Button)findViewById(R.id.back_button);
        new_password_input=(EditText)findViewById(R.id.new_password_input);
        submit_button=(Button)findViewById(R.id.submit_button);
        new_password_second_input=(EditText)findViewById(R.id.new_password_second_input);
		back_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
	}
	
	private void pwdset() {
		oldpsw=old_password_input.getText().toString();
		newpsw=new_password_input.getText().toString();
		newpswsecond=new_password_second_input.getText().toString();
		// Blank fields are rejected before the match check, so the mismatch message never appears
		// for blank input.
		if (TextUtils.isEmpty(oldpsw)||TextUtils.isEmpty(newpsw)||TextUtils.isEmpty(newpswsecond)) {
			AlertUtil.showText(this, "信息不完整");
		}
		else {
			if (!newpsw.equals(newpswsecond)) {
				AlertUtil.showText(this, "新密码不一致，请重新输入");
			}
			else {
				if (CleanUtil.isAsynctaskFinished(task)) {
					task = new pwdsettask().execute();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_button:
			pwdset();
			break;
		default:
			break;
		}
	}
	
	/**
	 * This task extends AsyncTask directly and shows mProgressDialog itself in onPreExecute before
	 * the request runs.
	 */
	private class pwdsettask extends AsyncTask<Void, Void, ResultError>{

		@Override
		protected ResultError doInBackground(Void... params) {
			// Null when the client throws, after the exception is passed to doError; onPostExecute
			// then only dismisses the dialog.
			ResultError result = null;
			try {
				result = ChmobileApplication.client.pwdset(PersonalPasswordActivity.this, oldpsw, newpsw);
			} catch (ClientException e) {
	        	doError(e);
			}
			return result;
			
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultError result) {
			mProgressDialog.dismiss();
			// A null result or a null error field leads to nothing beyond dismissing the dialog.
			if (result!=null&&result.error!=null) {
				if ("1".equals(result.error)) {
					AlertUtil.showText(PersonalPasswordActivity.this, "修改成功!");
					if (account!=null) {
						account.passwords = newpsw;
						account.prepare();
						// Deleting by userid and then inserting replaces every row for this user
						// with the single updated one.
						accountdao.execSql("delete from account where userid = ?", new String[] { String.valueOf(account.userid) });
						accountdao.insert(account);
						SharedPreferences sharedata = getSharedPreferences("data",MODE_PRIVATE);
						SharedPreferences.Editor data = sharedata.edit();
						try {
							// If encryption throws, the stack trace is printed and commit still
							// runs with no change, so the previously saved password stays as it
							// was.
							data.putString("password", SimpleCrypto.encrypt(newpsw));
						} catch (Exception e) {
				        	e.printStackTrace();
						}
						data.commit();
					}
					// RESULT_OK is set even when no local account row existed to update.
					setResult(RESULT_OK);
					finish();
				}
				else {
					AlertUtil.showText(PersonalPasswordActivity.this, result.error);
				}
			}
		}
		
	}
}
