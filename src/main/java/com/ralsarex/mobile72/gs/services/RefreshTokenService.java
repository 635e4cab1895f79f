/*
 * Bound service that refreshes the OAuth2 access token of the shared API client on a background
 * thread and saves the new token under the app's files directory. Callers bind, get the service
 * through LocalBinder.getService and call dorefresh. A running flag keeps at most one refresh
 * thread active at a time.
 */
package com.ralsarex.mobile72.gs.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Token;

public class RefreshTokenService extends Service implements
		Constants {

	private static final String TAG = "RefreshTokenService";
	private final IBinder binder = new LocalBinder();
	/**
	 * Volatile because the worker thread clears it while dorefresh reads and sets it under the
	 * service's lock.
	 */
	private volatile boolean running;

	public class LocalBinder extends Binder {
		public RefreshTokenService getService() {
			return RefreshTokenService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {

		return binder;
	}

	public synchronized void dorefresh() {
		LogUtil.d(TAG, "dorefresh");
		if (!running) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.d(TAG, "dorefresh run");
					Mobile72Client client = ChmobileApplication.client;
					// With no client, access token or refresh token the refresh is skipped, but
					// running is still cleared below.
					if (client != null && client.getAccessToken() != null
							&& client.getAccessToken().getRefreshToken() != null) {
						try {
							Token token = ChmobileApplication.client
									.refreshOAuth2AccessToken(
											RefreshTokenService.this,
											client.getAccessToken()
													.getRefreshToken());
							FileUtil.saveToken(token, getFilesDir() + "/token");
						} catch (ClientException e) {
							// A failed refresh is only logged; the saved token file stays as it
							// was.
							LogUtil.e(TAG, e.getMessage());
						}
					}
					running = false;
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
	}

}
