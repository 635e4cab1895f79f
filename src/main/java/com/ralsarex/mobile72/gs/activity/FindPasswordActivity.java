/*
 * Resets a forgotten password in two steps through the SchoolApi held by ChmobileApplication.
 * First the user asks for an SMS verification code for a username. That disables the code button,
 * and on success a 30-second countdown runs before the button can be tapped again. Then the
 * username, code, matching new passwords and a user type chosen by radio button are checked and
 * sent in one request, with a blocking progress dialog while it runs. Each server reply's message
 * is shown as a toast.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.telnenix.android.school.SchoolApi;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.request.VerificationSmsRequest;
import com.telnenix.android.school.request._FindPasswordRequest;

/**
 * <p>标题: 找回密码</p>
 */
public class FindPasswordActivity extends BaseActivity
implements View.OnClickListener{
	
	/**
	 * Length in seconds of the countdown before another code can be requested.
	 */
	private static final int DISABLE_TIME = 30;
	
	private RadioGroup mRadioGroup;
	
	private Button mRequireVCodeBtn;
	
	private Button mSubmitBtn;
	
	private EditText mUsernameEdit;
	
	private EditText mVCodeEdit;
	
	private EditText mNewpwdEdit;
	
	private EditText mRenewpwdEdit;
	
	private SchoolApi mXxtApis;
	
	private ProgressDialog mPd;
	
	/**
	 * Runs on mHanlder once per second. With times at 30 it shows 30, 29, down to 1, posting
	 * itself again after each. The next run finds 0, resets times to DISABLE_TIME for the next
	 * request and enables the button again, about 30 seconds after the first post.
	 */
	private Runnable mEnableVCodeBtn = new Runnable(){
		
		int times = DISABLE_TIME;
		
		@Override
		public void run() {
			if(times > 0){
				mRequireVCodeBtn.setText("获取验证码(" + (times--) + "秒)");
				mHanlder.postDelayed(this, 1000);
			}else{
				times = DISABLE_TIME;
				mRequireVCodeBtn.setText("获取验证码");
				mRequireVCodeBtn.setEnabled(true);
			}
		}
		
	};
	
	/**
	 * The Runnable above reads this field only when it runs, which is after construction, so the
	 * declaration order does not matter.
	 */
	private Handler mHanlder = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mUsernameEdit = (EditText) findViewById(R.id.find_password_username_edit);
		mRequireVCodeBtn = (Button) findViewById(R.id.find_password_get_vcode_btn);
		mRequireVCodeBtn.setOnClickListener(this);
		mVCodeEdit = (EditText) findViewById(R.id.find_password_vcode_edit);
		mNewpwdEdit = (EditText) findViewById(R.id.find_password_newpwd_edit);
		mRenewpwdEdit = (EditText) findViewById(R.id.find_password_renewpwd_edit);
		mSubmitBtn = (Button) findViewById(R.id.find_password_submit_btn);
		mSubmitBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.find_password_radiogroup);
		// Cannot be cancelled, so the user cannot dismiss it while SubmitTask runs; onPostExecute
		// hides it.
		mPd = new ProgressDialog(this);
		mPd.setCancelable(false);
		mPd.setMessage("正在提交数据...");
		
		// This may be null; both requests check it and show an error instead of sending.
		mXxtApis = ChmobileApplication.mXxtApis;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.find_password_get_vcode_btn:
			requestVCode();
			break;
		case R.id.find_password_submit_btn:
			submit();
			break;
		}
	}
	
	private void requestVCode(){
		String username = mUsernameEdit.getEditableText().toString();
		if(TextUtils.isEmpty(username)){
			AlertUtil.showText(this, "用户名不能为空");
			return;
		}
		if(mXxtApis == null){
			AlertUtil.showText(this, "校讯通接口初始化失败");
			return;
		}
		VerificationSmsRequest request = new VerificationSmsRequest(username);
		new RequireVCodeTask(request).execute();
	}
	
	private void submit(){
		String username = mUsernameEdit.getEditableText().toString();
		String newpwd = mNewpwdEdit.getEditableText().toString();
		String renewpwd = mRenewpwdEdit.getEditableText().toString();
		if(TextUtils.isEmpty(username)){
			AlertUtil.showText(this, "用户名不能为空");
			return;
		}
		// The checks run in this order, and the first failure shows its message and stops, so each
		// tap reports only one problem.
		if(TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(renewpwd)){
			AlertUtil.showText(this, "新密码和确认密码不能为空");
			return;
		}
		if(!newpwd.equals(renewpwd)){
			AlertUtil.showText(this, "新密码和确认密码不一致");
			return;
		}
		String vcode = mVCodeEdit.getEditableText().toString();
		if(TextUtils.isEmpty(vcode)){
			AlertUtil.showText(this, "验证码不能为空");
			return;
		}
		int radioId = mRadioGroup.getCheckedRadioButtonId();
		if(radioId == -1){
			AlertUtil.showText(this, "请选择用户类型");
			return;
		}
		String userType;
		// The teacher radio sends "1"; any other checked button sends "3".
		if(radioId == R.id.find_password_teacher_radio){
			userType = String.valueOf(1);
		}else{
			userType = String.valueOf(3);
		}
		
		if(mXxtApis == null){
			AlertUtil.showText(this, "校讯通接口初始化失败");
			return;
		}
		// renewpwd is sent; it equals newpwd after the check above.
		_FindPasswordRequest request = new _FindPasswordRequest(username, userType, vcode, renewpwd);
		new SubmitTask(request).execute();
	}
	
	class RequireVCodeTask extends 
	AsyncTask<Void, Void, com.telnenix.android.school.model.Result>{
		
		private VerificationSmsRequest request;
		
		public RequireVCodeTask(VerificationSmsRequest request) {
			super();
			this.request = request;
		}

		@Override
		protected com.telnenix.android.school.model.Result doInBackground(Void... params) {
			com.telnenix.android.school.model.Result result = null;
			try {
				result = mXxtApis.sendSms(request);
			} catch (SchoolException e) {
				e.printStackTrace();
				doError(e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(
				com.telnenix.android.school.model.Result result) {
			// Null means the call threw an exception. The button comes back at once with a failure
			// label.
			if(result == null){
				mRequireVCodeBtn.setText("获取验证码失败");
				mRequireVCodeBtn.setEnabled(true);
			}else{
				Toast.makeText(FindPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				// Only a result of 1 starts the countdown, which keeps the button disabled until
				// it ends. Any other result enables the button again right away.
				if(result.getResult() == 1)
					mHanlder.post(mEnableVCodeBtn);
				else{
					mRequireVCodeBtn.setText("获取验证码");
					mRequireVCodeBtn.setEnabled(true);
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			// The button stays disabled from here until the reply is handled, so only one code
			// request runs at a time.
			mRequireVCodeBtn.setText("正在获取验证码...");
			mRequireVCodeBtn.setEnabled(false);
		}
		
	}
	
	class SubmitTask extends 
	AsyncTask<Void, Void, com.telnenix.android.school.model.Result>{
		
		private _FindPasswordRequest request;
		
		public SubmitTask(_FindPasswordRequest request) {
			super();
			this.request = request;
		}

		@Override
		protected void onPreExecute() {
			mPd.show();
		}
		
		@Override
		protected com.telnenix.android.school.model.Result doInBackground(Void... params) {
			com.telnenix.android.school.model.Result result = null;
			try {
				result = mXxtApis.getBackPassword(request);
			} catch (SchoolException e) {
				e.printStackTrace();
				doError(e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(com.telnenix.android.school.model.Result result) {
			mPd.dismiss();
			if(result == null){
				Toast.makeText(FindPasswordActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(FindPasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending countdown so it does not touch the button after the activity is
		// destroyed.
		mHanlder.removeCallbacks(mEnableVCodeBtn);
	}
	
}
