/*
 * Admin login screen: it checks the typed username and password, takes user type 4 or 5 from a
 * pair of linked checkboxes, and runs LoginTask_xxt in the background to authorize against the
 * school API and fetch the user. When the returned user has type 4 or 5, the task saves the access
 * token and user object to files and stores the account in the local account table. It then opens
 * Home_GSActivity through gotoShow and browerHome. The b_xxt flag, set by the task, decides
 * whether gotoShow navigates or only shows an error through the handler. Saved accounts fill a
 * drop-down list that refills both input fields.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * 用户登陆页
 */
public class LoginAdminActivity extends BaseActivity  {
	private EditText mUsernameView, mPasswordView;

	private Button mLoginBtn;

	private LoginTask mLoginTask;

	/**
	 * Created by doLogin; kept so onDestroy can cancel it.
	 */
	private LoginTask_xxt mLoginTask_xxt;

	/**
	 * Shared by both task classes: each onPreExecute show is paired with one dismiss in
	 * onPostExecute.
	 */
	private MyProgressDialog mPd;

	/**
	 * Found and wired only when saved accounts exist; otherwise it stays null.
	 */
	private View mShowAccountsView;

	private ListView mAccountsView;

	private AccountDaoImpl mAccountDaoImpl;

	private CheckBox mChkSchool;
	private CheckBox mChkAgent;
	/**
	 * 4 when the school checkbox is checked, otherwise 5; set in doLogin before the task reads it
	 * for AuthenticationRequest.
	 */
	private int mUserType;

	/**
	 * Makes browerHome start the home screen and finish this one at most once, even if it is
	 * reached twice.
	 */
	private boolean b_gotopage;

	/**
	 * Passed to the home screen as an extra. It stays -1 until a task finishes; LoginTask sets 1
	 * or 0 and LoginTask_xxt sets 0 after an admin login.
	 */
	private int i_sq =-1;
	/**
	 * Becomes true only after LoginTask_xxt accepts an admin user; doLogin and the failure path
	 * reset it to false.
	 */
	private boolean b_xxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_admin);
		b_xxt = false;
		b_gotopage = false;
		mUsernameView = (EditText) findViewById(R.id.input_username);

		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A touch forces the keyboard open and hides the account list if the keyboard appeared;
		// returning false lets the EditText still take focus and place the cursor.
		mUsernameView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bool = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if (bool && mAccountsView.isShown()) {
					mAccountsView.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mPasswordView = (EditText) findViewById(R.id.input_password);
		mLoginBtn = (Button) findViewById(R.id.btn_login);

		mChkSchool = (CheckBox) findViewById(R.id.checkbox_schooladmin);
		mChkAgent = (CheckBox) findViewById(R.id.checkbox_agentadmin);
		// The two listeners make the boxes act as a radio pair. Checking school calls
		// agent.setChecked(false); the agent listener then calls school.setChecked(true), which is
		// already set, so no further event fires and the chain stops.
		mChkSchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mChkAgent.setChecked(false);
				} else {
					mChkAgent.setChecked(true);
				}
			}
		});
		mChkAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mChkSchool.setChecked(false);
				} else {
					mChkSchool.setChecked(true);
				}
			}
		});
		mPd = new MyProgressDialog(this);
		mPd.setTitle(R.string.dialog_title);
		mPd.setMessage(getString(R.string.login_task_checking));
		// A cancel by back press goes through MyProgressDialog.cancel, which resets its count to
		// zero.
		mPd.setCancelable(true);

		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		
		findViewById(R.id.find_pwd_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginAdminActivity.this, FindPasswordActivity.class));
			}
		});
	
		mAccountsView = (ListView) findViewById(R.id.accounts_list);
		mAccountDaoImpl = new AccountDaoImpl(this);
		// If find returns null or an empty list, no adapter or item listener is set and the arrow
		// view gets no click handler, so the list cannot be opened.
		final List<Account> accounts = mAccountDaoImpl.find();
		if (accounts != null && accounts.size() > 0) {
			AccountAdapter adapter = new AccountAdapter(getLayoutInflater(), accounts);
			mAccountsView.setAdapter(adapter);
			mAccountsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Any failure reading the item is swallowed, and the fields and list are left
					// as they were.
					try {
						Account account = (Account) parent.getAdapter().getItem(position);
						updateWidge(account);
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
		// Dismiss runs before the task cancels; any exception from either is ignored.
		try {
			mPd.dismiss();
			CleanUtil.cancelTask(mLoginTask);
			CleanUtil.cancelTask(mLoginTask_xxt);
		} catch (Exception e) {
		}
	}

	/**
	 * Back returns explicitly to LoginActivity and finishes this screen; the event is still passed
	 * to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 如果是返回键 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(LoginAdminActivity.this, LoginActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateWidge(Account account) {
		mUsernameView.setText(account.username);
		// The password text comes from getPasswords, not from the raw passwords field that
		// LoginTask_xxt sets before setPasswordsencode.
		mPasswordView.setText(account.getPasswords());
	}

	private void toggleAccountsList() {
		// isShown is also false when an ancestor is hidden; in that case the list is made visible.
		if (!mAccountsView.isShown()) {
			mAccountsView.setVisibility(View.VISIBLE);
		} else {
			mAccountsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists saved accounts by username and reuses convertView rows. getItemId returns 0 for every
	 * row, so the click handler reads the Account through getItem instead.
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
				convertView = mLayoutInflater.inflate(R.layout.account_item, parent, false);
			}
			Account account = getItem(position);
			TextView accountNameView = (TextView) convertView.findViewById(R.id.TextViewAccountName);
			accountNameView.setText(account.username);
			return convertView;
		}
	}

	/**
	 * Password login with the name prefixed by "GS_". The token and user are saved to files, and
	 * the global user is returned, or null on ClientException. Its onPostExecute calls gotoShow
	 * with an empty message, which navigates only if b_xxt is already true and otherwise shows
	 * nothing.
	 */
	class LoginTask extends AsyncTask<Void, Void, User> {
		private String name;

		private String password;

		public LoginTask(String name, String password) {
			this.name = name;
			this.password = password;
		}

		protected void onPreExecute() {
			if (mPd != null) {
				mPd.show();
			}
		};

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);

			if (mPd != null) {
				mPd.dismiss();
			}
			if (result != null) {
				i_sq = 1;
				MobclickAgent.onEvent(LoginAdminActivity.this, "login72ch");
			}else{
				i_sq = 0;
			}
			gotoShow("");
		}

		@Override
		protected User doInBackground(Void... params) {
			try {
				Token token = ChmobileApplication.client.getOAuth2AccessToken(LoginAdminActivity.this, "GS_" + this.name, this.password);
				// 保存token
				FileUtil.saveToken(token, getFilesDir() + "/token");
				// 登录成功后获取用户资料信息
				ChmobileApplication.mUser = ChmobileApplication.client.getUser(LoginAdminActivity.this);
				// 保存用户
				FileUtil.saveUser(ChmobileApplication.mUser, getFilesDir() + "/user");
			} catch (ClientException e) {
				// The global user is cleared so that the null return and later readers agree.
				ChmobileApplication.mUser = null;
			}
			return ChmobileApplication.mUser;
		}
	}

	/**
	 * Admin login against the school API. It uses mUserType as the requested type and checks the
	 * returned user's type before saving anything or navigating.
	 */
	class LoginTask_xxt extends AsyncTask<Void, Void, _User> {
		private String name;
		private String password;

		public LoginTask_xxt(String name, String password) {
			this.name = name;
			this.password = password;
		}

		protected void onPreExecute() {
			if (mPd != null) {
				mPd.show();
				// Name and password are stored encrypted in the "data" preferences before the
				// request runs, and only when the dialog exists. If encryption fails, the error is
				// logged and the editor is still committed.
				SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
				try {
					sharedata.putString("name", SimpleCrypto.encrypt(name));
					sharedata.putString("password", SimpleCrypto.encrypt(password));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sharedata.commit();
			}
		};

		@Override
		protected void onPostExecute(_User result) {
			if (mPd != null) {
				mPd.dismiss();
			}

			if (result != null) {
				// Other types show the no-admin notice and return without saving the account or
				// navigating; b_xxt stays false.
				if(result.getType() == 4|| result.getType() == 5 ){
					try {
						// An IOException while saving is only logged, and the login still
						// continues.
						FileUtil.saveObject(ChmobileApplication.getXxtApi().getAccessToken(), getFilesDir() + "/xxttoken");
						FileUtil.saveObject(ChmobileApplication.mXxtUser, getFilesDir() + "/xxtuser");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					AlertUtil.showText(LoginAdminActivity.this, R.string.login_check_noadmin);
					return;
				}
				Account account = new Account();
				account.username = name;
				account.passwords = password;
				account.userid = result.getId();
				account.setPasswordsencode();

				// This is an upsert keyed by the server user id. A first login inserts a row, and
				// a later login for the same id updates it, for example with a changed password.
				if (!mAccountDaoImpl.isExist("select * from account where userid = ?", new String[] { String.valueOf(result.getId()) })) {
					mAccountDaoImpl.insert(account);
				} else {
					mAccountDaoImpl.update(account);
				}
				// Set before gotoShow so that it takes the navigation branch.
				b_xxt = true;
				i_sq = 0;
				
				gotoShow("");
			}

		}

		@Override
		protected _User doInBackground(Void... params) {
			try {
				// The request carries the device model, SDK version, IMEI, the current time
				// formatted by format6, and the chosen user type.
				ChmobileApplication.getXxtApi()._authorize(
						new AuthenticationRequest(name, password, 
								0L,
								Build.MODEL,
								Build.VERSION.SDK,
								Chmobileutil.getIMEI(LoginAdminActivity.this),
								DateFormatUtil.format6(new Date()),
								mUserType));
				MobclickAgent.onEvent(LoginAdminActivity.this, "login");
				ChmobileApplication.mXxtUser = ChmobileApplication.getXxtApi()._getUser();
				return ChmobileApplication.mXxtUser;
			} catch (SchoolException e) {
				// This runs on the worker thread, so gotoShow can only reach the UI through the
				// handler. The null return makes onPostExecute just dismiss the dialog.
				b_xxt = false;
				gotoShow(e.getMessage());
				return null;
			}
		}
	}

	private void doLogin() {
		// The empty checks run in order, so only the first missing field is reported.
		closeSoftInputKeyBoard();

		String username = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();

		if (TextUtils.isEmpty(username)) {
			AlertUtil.showText(this, R.string.username_cant_null);
		} else if (TextUtils.isEmpty(password)) {
			AlertUtil.showText(this, R.string.password_cant_null);
		} else {
			b_xxt = false;
			 if (mChkSchool.isChecked()) {
				 mUserType = 4;
			 } else {
				 mUserType = 5;
			 }
				mLoginTask_xxt = new LoginTask_xxt(username, password);
				mLoginTask_xxt.execute();
			
		}
	}

	private void closeSoftInputKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token in this window works for hiding the keyboard.
		inputMethodManager.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
	}

	/**
	 * Counts show calls against dismiss calls and closes only when the count returns to zero.
	 * Every show needs exactly one matching dismiss. A cancel closes it at once and clears the
	 * count, so the dismiss of a task that ends later keeps it at zero.
	 */
	private class MyProgressDialog extends ProgressDialog {

		private int count = 0;

		public MyProgressDialog(Context context) {
			super(context);
		}

		@Override
		public void show() {
			count++;
			super.show();
		}

		@Override
		public void cancel() {
			count = 0;
			super.cancel();
		}

		@Override
		public void dismiss() {
			// Trace: two shows make the count 2; the first dismiss leaves it at 1 and the dialog
			// stays open; the second drops it to 0 and closes it. A dismiss at 0 still closes the
			// dialog.
			if (count > 0) {
				count--;
			}
			if (count == 0) {
				super.dismiss();
			}
		}
	}

	/**
	 * Sets the global admin flag before starting Home_GSActivity with i_sq, then finishes this
	 * screen.
	 */
	public void browerHome() {

		if (!b_gotopage) {
			b_gotopage =true;
			Intent intent = new Intent(LoginAdminActivity.this, Home_GSActivity.class);
			intent.putExtra("i_sq", i_sq);
			ChmobileApplication.isAdmin= true;
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Can be called from the worker thread (LoginTask_xxt.doInBackground) or from onPostExecute.
	 * The worker path always has b_xxt false, so only the message branch runs off the main thread.
	 * An empty Result shows nothing.
	 */
	private void gotoShow(String Result) {
		if (b_xxt) {
			browerHome();
		} else {
			if(! "".equalsIgnoreCase(Result)){
				handler.sendMessage(handler.obtainMessage(0, Result));
			}
		}
	}
	/**
	 * Created in a field initializer while the activity is built, so it is bound to the main
	 * thread's looper; only what 0 is handled, showing obj as text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AlertUtil.showText(LoginAdminActivity.this, (String) msg.obj);
				break;
			}
		}
	};
}
