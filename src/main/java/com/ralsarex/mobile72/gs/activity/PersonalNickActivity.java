/*
 * Edits the user's nickname. The submit button rejects empty text, then runs a background task
 * that sends the nickname through the shared client. On success the task updates the in-memory
 * user, saves it to the "user" file under the app files directory, and returns RESULT_OK. The
 * inherited task field is reassigned only when CleanUtil.isAsynctaskFinished accepts the current
 * task.
 */
package com.ralsarex.mobile72.gs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.telnenix.api.school.android.ClientException;

public class PersonalNickActivity  extends BasetaskActivity implements View.OnClickListener {
	private static final String TAG="PersonalNickActivity";
	private Button back_button;
	private Button submit_button;
	private EditText editText;
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_nick);
		back_button=(Button)findViewById(R.id.back_button);
		submit_button=(Button)findViewById(R.id.submit_button);
		editText=(EditText)findViewById(R.id.editText);
		back_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
	}

	
	private void editnickname() {
		// Kept in a field so that both the background call and onPostExecute use the value read at
		// submit time.
		nickname=editText.getText().toString();
		if(TextUtils.isEmpty(nickname)){
			AlertUtil.showText(PersonalNickActivity.this, "昵称不能为空");
		}
		else{
			if (CleanUtil.isAsynctaskFinished(task)) {
				task = new editnicknametask().execute();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.submit_button:
			editnickname();
			break;
		default:
			break;
		}
	}

	private class editnicknametask extends BasetaskActivity.submitTask{

		@Override
		protected Result doInBackground(Void... params) {
			// Stays null when the client throws after the exception is passed to doError;
			// onPostExecute then only dismisses the dialog.
			Result xResult=null;
			try {
				xResult=ChmobileApplication.client.editnickname(PersonalNickActivity.this, nickname);
			} catch (ClientException e) {
				PersonalNickActivity.this.doError(e);
			}
			return xResult;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Dismissed before the null check, so the dialog closes even when the request failed.
			mProgressDialog.dismiss();
			if (result!=null) {
				// A result of 1 means success; any other value shows the server-supplied desc and
				// keeps the screen open.
				if (result.result==1) {
					AlertUtil.showText(PersonalNickActivity.this, "修改成功!");
					ChmobileApplication.mUser.nickname=nickname;
					// Saved after mUser is changed, so the stored user file matches the new
					// in-memory nickname.
					FileUtil.saveUser(ChmobileApplication.mUser, PersonalNickActivity.this.getFilesDir() + "/user");
					// RESULT_OK is what makes PersonalDataActivity reread and show the nickname.
					PersonalNickActivity.this.setResult(RESULT_OK);
					PersonalNickActivity.this.finish();
				}
				else {
					AlertUtil.showText(PersonalNickActivity.this, result.desc);
				}
			}
		}
		
	}
}
