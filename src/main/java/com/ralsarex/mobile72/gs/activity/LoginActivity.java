/*
 * Logs a user in against two back ends at once and moves on to the home screen only after both
 * have answered. Pressing the login button starts LoginTask, which gets an OAuth token and user
 * from ChmobileApplication.client, and LoginTask_xxt, which authorizes against the school API.
 * Each task records its outcome in shared fields, i_sq and b_xxt, and then calls gotoShow.
 * gotoShow opens Home_GSActivity once b_xxt is true and i_sq is no longer -1; b_gotopage makes
 * sure the home screen starts only once. Both tasks share one counting progress dialog, and saved
 * accounts from AccountDaoImpl can fill in the credential fields.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.gs.data.model.Account;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.SimpleCrypto;
import com.umeng.analytics.MobclickAgent;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.model._User;
import com.telnenix.android.school.request.AuthenticationRequest;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 用户登陆界面
 */
public class LoginActivity extends BaseActivity {

	/**
	 * 用户登陆输入面板
	 */
	private EditText mUsernameView, mPasswordView;
	private Button mLoginBtn;
	private TextView mAdminView;

	private ListView mAccountsView;
	private View mShowAccountsView;
	private LoginTask mLoginTask;
	private LoginTask_xxt mLoginTask_xxt;
	/**
	 * Shared by both login tasks; its show/dismiss counting keeps it visible until both have
	 * finished.
	 */
	private MyProgressDialog mPd;
	/**
	 * Set true only after LoginTask_xxt has saved its user and account; false after a failure or
	 * on a new attempt.
	 */
	private boolean b_xxt;
	/**
	 * Guards browerHome so the home screen is started and this screen finished only once.
	 */
	private boolean b_gotopage;
   
	/**
	 * 本地已保存的账户列表数据
	 */
	private AccountDaoImpl mAccountDaoImpl;
	
	/**
	 * 72ch登录结果: -1 未完成, 0 失败, 1 成功
	 */
	private int i_sq = -1;
	
	/**
	 * Posts text to the UI from any thread, since gotoShow may run inside doInBackground; only
	 * what == 0 is handled.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message message){
			switch (message.what) {
			case 0:
				AlertUtil.showText(LoginActivity.this, (String)message.obj);
			break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// Reset so a recreated screen waits for both logins again.
		b_xxt = false;
		b_gotopage = false;

		mUsernameView = (EditText) findViewById(R.id.input_username);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open and hides the saved-accounts list; returning false lets the
		// EditText still handle the touch itself.
		mUsernameView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bool = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED); //强制显示键盘
				if(bool){//成功后隐藏帐号列表
					if(mAccountsView.isShown()){
						mAccountsView.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		mPasswordView = (EditText) findViewById(R.id.input_password);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mAdminView = (TextView)findViewById(R.id.admin_login_view);
		mAdminView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,LoginAdminActivity.class);
				startActivity(intent);
				// Finishes this screen so back from the admin login does not return here.
				finish();
			}
		});
		
		mPd = new MyProgressDialog(this);
		mPd.setTitle(R.string.dialog_title);
		mPd.setMessage(getString(R.string.login_task_checking));
		// Cancelling resets MyProgressDialog's counter to 0, so a later dismiss cannot close a
		// newly shown dialog early.
		mPd.setCancelable(true);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		
		findViewById(R.id.find_pwd_view).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
			}
		});
		
		// 下面是对用户帐号列表功能的设置
		mAccountsView = (ListView) findViewById(R.id.accounts_list);
		mAccountDaoImpl = new AccountDaoImpl(this);
		// The list adapter and the toggle button are wired only when at least one account is
		// saved; otherwise mShowAccountsView stays null.
		final List<Account> accounts = mAccountDaoImpl.find();
		if (accounts != null && accounts.size() > 0) {
			final AccountAdapter adapter = new AccountAdapter(getLayoutInflater(), accounts);
			mAccountsView.setAdapter(adapter);
			mAccountsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Any failure while filling the fields from the tapped account is ignored, and
					// the list stays as it was.
					try {
						Account item = (Account) parent.getAdapter()
								.getItem(position);
						updateWidge(item);
						toggleAccountsList();
					} catch (Exception e) {

					}
				}
			});

			mShowAccountsView = findViewById(R.id.show_accounts_image);
			mShowAccountsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleAccountsList();
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁后关闭加载对话框
		try {
			mPd.dismiss();
			CleanUtil.cancelTask(mLoginTask);
			CleanUtil.cancelTask(mLoginTask_xxt);
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first closes the open accounts list and only leaves the screen when the list is
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK && mAccountsView.isShown()) {
			mAccountsView.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 切换用户帐号的显示状态
	 */
	private void toggleAccountsList() {
		if (!mAccountsView.isShown()) {
			mAccountsView.setVisibility(View.VISIBLE);
		} else {
			mAccountsView.setVisibility(View.GONE);
		}
	}

	private void updateWidge(Account account) {
		mUsernameView.setText(account.username);
		// Uses getPasswords() rather than the raw field to fill the password box.
		mPasswordView.setText(account.getPasswords());
	}

	private void doLogin() {
		closeSoftInputKeyBoard();
		String username = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();
		if (TextUtils.isEmpty(username)) {
			AlertUtil.showText(this, R.string.username_cant_null);
		} else if (TextUtils.isEmpty(password)) {
			AlertUtil.showText(this, R.string.password_cant_null);
		} else {
			// Both fields must be non-empty; b_xxt is cleared and then both tasks start
			// concurrently, each bumping the dialog count.
			b_xxt = false;
			mLoginTask = new LoginTask(username, password);
			mLoginTask.execute();
			mLoginTask_xxt = new LoginTask_xxt(username, password);
			mLoginTask_xxt.execute();
		}
	}

	private void closeSoftInputKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mPasswordView.getWindowToken(), 0);
	}

	class LoginTask extends AsyncTask<Void, Void, User> {

		private String name;
		private String password;

		public LoginTask(String name, String password) { 
			this.name = name;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			if (mPd != null) {
				mPd.show();
			}
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}
			// Success sets i_sq to 1 and failure to 0; either way gotoShow("") may now navigate,
			// because the empty string means there is no message to show.
			if (result != null) {
				i_sq = 1;
				// 统计
				MobclickAgent.onEvent(LoginActivity.this, "login72ch");
			} else {
				i_sq = 0;
			}
			gotoShow("");
		}

		@Override
		protected User doInBackground(Void... params) {
			try {
				// Prefixes the user name with "GS_", stores the token and user under the files
				// directory, and on any ClientException clears mUser, so the method returns null.
				Token token = ChmobileApplication.client
						.getOAuth2AccessToken(LoginActivity.this, "GS_"+name, password);
				FileUtil.saveToken(token, getFilesDir() + "/token");
				ChmobileApplication.mUser = ChmobileApplication.client
						.getUser(LoginActivity.this);
				FileUtil.saveUser(ChmobileApplication.mUser, getFilesDir() + "/user");
			} catch (ClientException e) {
				ChmobileApplication.mUser = null;
			}
			return ChmobileApplication.mUser;
		}
	}
	class LoginTask_xxt extends AsyncTask<Void, Void, _User> {

		private String name;
		private String password;

		public LoginTask_xxt(String name, String password) {
			this.name = name;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			if (mPd != null) {
				mPd.show();
				// 加密后存入SharedPreferences
				SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedata.edit();
				try {
					editor.putString("name", SimpleCrypto.encrypt(name));
					editor.putString("password", SimpleCrypto.encrypt(password));
				} catch (Exception e) {
					e.printStackTrace();
				}
				editor.commit();
			}
		}

		@Override
		protected void onPostExecute(_User result) {
			if (mPd != null) { 
				mPd.dismiss();
			}
			// A null result does nothing here, because the failure was already reported from
			// doInBackground.
			if (result != null) {
				// For type 1, a clazzid of 0 shows the returned class name and stops, so b_xxt
				// stays false and navigation never happens.
				if (result.getType() == 1) {
					if (result.getClazzid() == 0) {
						// 教师用户没有班级时提示返回的班级信息
						handler.sendMessage(handler.obtainMessage(0,
								result.getClazzname()));
						return;
					}

				} else {
					// Any other type needs at least one parent class; the first entry supplies the
					// id, class id and class name copied into mXxtUser.
					if (result.getParentClazz().size() == 0) {
						handler.sendMessage(handler.obtainMessage(0,
								"用户无关联孩子"));
						return;
					} else {
						ChmobileApplication.mXxtUser.setId(result.getParentClazz().get(0)
								.getParentid());
						ChmobileApplication.mXxtUser.setClazzid(result.getParentClazz().get(0)
								.getClassid());
						ChmobileApplication.mXxtUser.setClazzname(result.getParentClazz()
								.get(0).getClazzname());
					}
				}

				// Token and user are written to xxttoken and xxtuser; an IO failure is only logged
				// and login continues.
				try {
					FileUtil.saveObject(ChmobileApplication.getXxtApi()
							.getAccessToken(), getFilesDir() + "/xxttoken");
					FileUtil.saveObject(ChmobileApplication.mXxtUser, getFilesDir()
							+ "/xxtuser");
				} catch (IOException e) {
					e.printStackTrace();
				}

				Account account = new Account();
				account.username = name;
				account.passwords = password;
				account.userid = result.getId();
				account.setPasswordsencode();
				// Deletes any earlier row with the same userid before inserting, so each user
				// keeps a single saved account.
				mAccountDaoImpl.execSql("delete from account where userid = ?",
						new String[] { String.valueOf(result.getId()) });
				mAccountDaoImpl.insert(account);
				b_xxt = true;
				gotoShow("");

			} 
		}

		@Override
		protected _User doInBackground(Void... params) {
			// On SchoolException, b_xxt is cleared and the exception message goes to gotoShow,
			// which posts it through handler.
			try {
				ChmobileApplication.getXxtApi()
						._authorize(new AuthenticationRequest(name, password,
								0l, Build.MODEL,
								Build.VERSION.SDK, Chmobileutil
										.getIMEI(LoginActivity.this), DateFormatUtil
										.format6(new Date()), 0));
				// 统计
				MobclickAgent.onEvent(LoginActivity.this, "login");

				ChmobileApplication.mXxtUser = ChmobileApplication.getXxtApi()._getUser();
				return ChmobileApplication.mXxtUser;
			} catch (SchoolException e) {
				b_xxt = false;
				gotoShow(e.getMessage());
				return null;
			}
		}
	}
	
	/**
	 * Passes the first login's outcome as i_sq and clears isAdmin before opening the home screen.
	 */
	public void browerHome()
	{
		if (!b_gotopage)
		{
			b_gotopage = true;
			Intent intent = new Intent(this, Home_GSActivity.class);
			intent.putExtra("i_sq", i_sq);
			ChmobileApplication.isAdmin = false;
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Navigates only when b_xxt is true and i_sq is not -1. For example, with b_xxt true and i_sq
	 * 0 the home screen still opens with i_sq 0, while with i_sq -1 it waits for LoginTask.
	 * Otherwise a non-empty Result is shown.
	 */
	private void gotoShow(String Result)
	{
		if (b_xxt && i_sq != -1)
		{
			browerHome();
		}
		else
		{
			if (!"".equalsIgnoreCase(Result))
				handler.sendMessage(handler.obtainMessage(0,
						Result));
		}
			
	}

	/**
	 * Shows only each saved account's username and reuses convertView rows; every item id is 0.
	 */
	private static class AccountAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<Account> mAccounts;

		AccountAdapter(LayoutInflater inflater, List<Account> accounts) {
			mLayoutInflater = inflater;
			mAccounts = accounts;
		}

		@Override
		public int getCount() {
			return mAccounts.size();
		}

		@Override
		public Account getItem(int position) {
			return mAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.account_item,
						parent, false);
			}
			Account account = getItem(position);
			TextView accountNameView = (TextView) convertView
					.findViewById(R.id.TextViewAccountName);
			accountNameView.setText(account.username);
			return convertView;
		}

	}

	/**
	 * 避免ProgressDialog多次show与多次dismiss引起的bug
	 */
	private class MyProgressDialog extends ProgressDialog {
		/**
		 * Number of outstanding show calls that have not yet been matched by a dismiss.
		 */
		private int count = 0;

		public MyProgressDialog(Context context) {
			super(context);
		}

		public void show() {
			count++;
			super.show();
		}

		public void cancel() {
			count = 0;
			super.cancel();
		}

		/**
		 * Closes only when the count reaches 0: two tasks show, giving 2, the first dismiss leaves
		 * 1 and keeps the dialog up, and the second dismiss closes it.
		 */
		public void dismiss() {
			if (count > 0) {
				count--;
			}
			if (count == 0) {
				super.dismiss();
			}
		}
	}
}
