/*
 * Holds process-wide state in static fields. onCreate builds the API client, user, school API and
 * database from files saved under getFilesDir(), and the static helpers read them back, so they
 * mean nothing before onCreate has run. It also owns two service bindings. The chat service is
 * started and bound on demand, and callers' callbacks wait in mQueue until its binder arrives. The
 * refresh-token service is bound when dorefreshtoken finds it unbound, and it refreshes once
 * connected; onTerminate releases both bindings.
 */
package com.ralsarex.mobile72.gs.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.db.ManagerDb;
import com.ralsarex.mobile72.gs.im.app.ChatService;
import com.ralsarex.mobile72.gs.im.app.IChatService;
import com.ralsarex.mobile72.gs.services.RefreshTokenService;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.telnenix.android.school.SchoolApi;
import com.telnenix.android.school.model._User;
import com.telnenix.api.school.android.Mobile72Client;

import java.io.File;
import java.util.ArrayList;

/**
 * 全局环境，维护Config信息
 * 
 */
public class ChmobileApplication extends Application {
	public static final String LOG_TAG = "Mobile72";

	public static Context mContext;
	public static User mUser;
	public static ManagerDb mManagerDb;
	public static Mobile72Client client;
	public static _User mXxtUser;
	public static SchoolApi mXxtApis;
	public static String version = "";
	/**
	 * Set in onCreate and returned by getApplication; null until the application object has been
	 * created.
	 */
	private static ChmobileApplication mApp;
	/**
	 * shequLogined reports true only while this equals 1; any other value, including the default
	 * 0, counts as not logged in.
	 */
	public static int i_sq = 0;
	public static boolean isAdmin = false;

	/**
	 * Set in onServiceConnected and cleared on disconnect and in stopImService;
	 * callWhenServiceConnected treats non-null as connected.
	 */
	IChatService mImService;
	boolean mIsImServiceStarted;
	/**
	 * Callbacks waiting for the chat binder, in arrival order; the list is also the lock shared by
	 * callWhenServiceConnected and the drain in onServiceConnected.
	 */
	ArrayList<Message> mQueue = new ArrayList<Message>();
	private RefreshTokenService refreshtokenservice;
	
	/**
	 * True only between onServiceConnected and onServiceDisconnected of refreshTokenConnection;
	 * onTerminate and dorefreshtoken check it together with refreshtokenservice.
	 */
	private boolean mIsBind ;
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mApp = this;
		refreshtokenservice = null;
		mIsBind = false;
		// Token and user are read before the try below, so a failure in the school API setup
		// cannot leave client or mUser unset.
		client = new Mobile72Client(FileUtil.loadToken(getFilesDir() + "/token"));
		mUser = FileUtil.loadUser(getFilesDir() + "/user");
		File pictureFile = new File(FileUtil.PHOTO);
		if (!pictureFile.exists()) {
			pictureFile.mkdirs();
		}
		// Any exception from building the school API or loading its saved token and user is
		// printed and swallowed, so mXxtApis or mXxtUser may stay unset; the database below is
		// created regardless.
		try {
			mXxtApis = new SchoolApi(this, mXxtApiConfig);
			// A saved object that is not a String throws ClassCastException here, and the catch
			// absorbs it.
			mXxtApis.setAccessToken((String) FileUtil
					.loadObject(getFilesDir() + "/xxttoken"));
			mXxtUser = (_User) FileUtil.loadObject(getFilesDir() + "/xxtuser");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mManagerDb = new ManagerDb(this);
	}

	@Override
	public void onTerminate() {
		stopImService();
		// unbindService on a connection that is not bound throws, so unbinding happens only while
		// the refresh-token binding is live.
		if (refreshtokenservice != null && mIsBind) {
			unbindService(refreshTokenConnection);
		}
		super.onTerminate();
	}

	public static ChmobileApplication getApplication() {
		return mApp;
	}
	/**
	 * Field initializers run when the application object is constructed, before onCreate, so this
	 * config exists when onCreate passes it to SchoolApi; getAccessToken returns null, and the
	 * stored token is supplied afterwards through setAccessToken.
	 */
	private  SchoolApi.Config mXxtApiConfig = new SchoolApi.Config() {
		public boolean isDebugable() {
			return true;
		}

		public String getOrigin() {
			return Constants.ORIGIN;
		}

		public String getHost() {
			return Constants.XXTHOST;
		}

		public String getSecretKey() {
			return Constants.SECRETKEY;
		}

		public String getAccessToken() {
			return null;
		}

	};

	public static SchoolApi getXxtApi() {
		return mXxtApis;
	}

	/**
	 * Runs callback on threadHandler once the chat service is bound. It runs at once if already
	 * bound; otherwise it starts the service and queues the message until onServiceConnected. The
	 * check and the add hold the lock the drain holds, so no message is queued after the drain.
	 */
	public void callWhenServiceConnected(Handler threadHandler,
			Runnable callback) {
		Message m = Message.obtain(threadHandler, callback);
		synchronized (mQueue) {
			if (serviceConnected()) {
				m.sendToTarget();
			} else {
				startImServiceIfNeed();
				mQueue.add(m);
			}
		}
	}

	private boolean serviceConnected() {
		return mImService != null;
	}

	public IChatService getChatService() {
		return mImService;
	}

	/**
	 * startService before bindService keeps the service running after an unbind until
	 * stopImService calls stopService. The flag stops repeated start and bind calls, and tells
	 * stopImService that the binding is to be released, connected or not.
	 */
	public void startImServiceIfNeed() {
		if (!mIsImServiceStarted) {
			Intent intent = new Intent();
			intent.setClass(this, ChatService.class);
			startService(intent);
			bindService(intent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
			mIsImServiceStarted = true;
		}
	}

	public void stopImService() {
		if (mIsImServiceStarted) {
			// An explicit unbind does not trigger onServiceDisconnected, so mImService is cleared
			// by hand; later callWhenServiceConnected calls then queue and start the service
			// again.
			unbindService(mServiceConnection);
			mImService = null;
			Intent intent = new Intent();
			intent.setClass(this, ChatService.class);
			stopService(intent);
			mIsImServiceStarted = false;
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mImService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// mImService is set before the lock is taken. A caller already holding the lock queues
			// its message and this drain sends it, while a later caller sees a non-null service
			// and sends directly, so no message is lost; queued callbacks go out in the order they
			// were added.
			mImService = IChatService.Stub.asInterface(service);
			synchronized (mQueue) {
				for (Message m : mQueue) {
					m.sendToTarget();
				}
				mQueue.clear();
			}
		}
	};

	public static boolean isWifiType(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network this is null, which reports false instead of throwing.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getVersionInfo() {
		// Joins three parts with hyphens; while version is still empty, province P and key K give
		// P--K.
		return Mobile72Client.getSERVER().PROVINCE + "-" + version + "-"
				+ Mobile72Client.getAppKey();
	}

	public static long fetchMyselfId() {
		return mUser.id;
	}

	public static int fetchMyselfType() {
		return mXxtUser.getType();
	}

	/**
	 * False when no school user was loaded; otherwise true only for user types 4 and 5.
	 */
	public static boolean isAdmin() {
		return mXxtUser != null
				&& (mXxtUser.getType() == 4 || mXxtUser.getType() == 5);
	}

	public static String fetchMyselfProfile() {
		// Empty string, not null, when no user was loaded.
		return mUser != null ? mUser.profile_url : "";
	}

	public static boolean shequLogined() {
		return i_sq == 1;
	}

	// 刷新token
	private final ServiceConnection refreshTokenConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to RefreshTokenService.LocalBinder to reach the service object;
			// the refresh requested by dorefreshtoken runs here once binding completes.
			refreshtokenservice = ((RefreshTokenService.LocalBinder)service).getService();
			mIsBind = true;
			if (refreshtokenservice != null) {
				refreshtokenservice.dorefresh();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			refreshtokenservice = null;
			mIsBind = false;
		}
	};

	/**
	 * When already bound, the refresh runs at once; otherwise the service is started and bound,
	 * and onServiceConnected performs the refresh after this method has returned.
	 */
	public void dorefreshtoken(){
		if (refreshtokenservice != null && mIsBind) {
			refreshtokenservice.dorefresh();
		}else{
			Intent intent = new Intent(getApplicationContext(),
					RefreshTokenService.class);
			startService(intent);
			bindService(intent, refreshTokenConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

}
