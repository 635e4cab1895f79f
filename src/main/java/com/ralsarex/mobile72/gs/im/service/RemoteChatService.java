/*
 * Android service that exposes a remote chat interface to bound clients, keeps a list of
 * connection adapters and follows the system background-data setting. Clients get the binder from
 * onBind and use it to list active connections, ask for a new connection and register or
 * unregister creation listeners. onCreate builds the connection vector that getActiveConnections
 * reads, and it reads the initial background-data flag. A receiver registered in onCreate and
 * removed in onDestroy refreshes that flag whenever the system setting changes.
 */
package com.ralsarex.mobile72.gs.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ralsarex.mobile72.gs.im.IConnectionCreationListener;
import com.ralsarex.mobile72.gs.im.IImConnection;
import com.ralsarex.mobile72.gs.im.IRemoteChatService;
import com.ralsarex.mobile72.gs.im.adapter.ImConnectionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RemoteChatService extends Service {
    static final String TAG = "RemoteChatService";

    
    /**
     * Connection adapters whose binders getActiveConnections hands out; created in onCreate.
     */
    Vector<ImConnectionAdapter> mCons;
    /**
     * RemoteCallbackList tracks listeners by their binder and drops any whose hosting process
     * dies.
     */
    final RemoteCallbackList<IConnectionCreationListener> mRemoteListeners = 
      new RemoteCallbackList<IConnectionCreationListener>();

    private boolean mNeedCheckAutoLogin;

    private Handler mServiceHandler;

    private boolean mBackgroundDataEnabled;

    private SettingsMonitor mSettingsMonitor;
    
    private IRemoteChatService.Stub mBinder = new IRemoteChatService.Stub() {

        @Override
        public void removeConnectionCreatedListener(
                IConnectionCreationListener listener) throws RemoteException {
            // A null listener is ignored rather than passed to the callback list.
            if (listener != null) {
                mRemoteListeners.unregister(listener);
            }
        }

        @Override
        public List getActiveConnections() throws RemoteException {
            // The list is presized to the current count, and each adapter goes out as its IBinder
            // so it can cross the process boundary.
            ArrayList<IBinder> connections = new ArrayList<IBinder>(mCons.size());
            for (ImConnectionAdapter con : mCons) {
                connections.add(con.asBinder());
            }
            return connections;
        }

        @Override
        public void dismissNotifications() throws RemoteException{
        }

        @Override
        public void dismissChatNotification(long contactId) throws RemoteException{
        }

        @Override
        public IImConnection createConnection() throws RemoteException {
            return RemoteChatService.this.createConnection();
        }

        @Override
        public void addConnectionCreatedListener(
                IConnectionCreationListener listener) throws RemoteException {
            if (listener != null) {
                mRemoteListeners.register(listener);
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "ChatService Start");

        mCons = new Vector<ImConnectionAdapter>();

        mServiceHandler = new ServiceHandler();

        mSettingsMonitor = new SettingsMonitor();
        IntentFilter iFilter = new IntentFilter();
        // Only the background-data setting broadcast is admitted, and SettingsMonitor checks the
        // action again before acting.
        iFilter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
        registerReceiver(mSettingsMonitor, iFilter);

        ConnectivityManager connMgr =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The setting is read once at startup so the flag is right before any change broadcast
        // arrives.
        boolean flag = connMgr.getBackgroundDataSetting();
        setBackgroundData(flag);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w(TAG, "ChatService Stoped.");

        // Balances the registerReceiver call in onCreate; a receiver left registered after the
        // service is destroyed would leak.
        unregisterReceiver(mSettingsMonitor);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance.
        return mBinder;
    }

    private void setBackgroundData(boolean enabled) {
        mBackgroundDataEnabled = enabled;
    }
    
    void handleBackgroundDataSettingChange() {
    }
    
    
    IImConnection createConnection() {
        
        
        return null;
    }
    
    private class SettingsMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
                // getSystemService here resolves against the enclosing service's context.
                ConnectivityManager connMgr =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean flag = connMgr.getBackgroundDataSetting();
                // The new flag is stored before handleBackgroundDataSettingChange runs, so that
                // method sees the updated value.
                setBackgroundData(flag);
                handleBackgroundDataSettingChange();
            }
        }
    }
    
    private final class ServiceHandler extends Handler {
    }


}
