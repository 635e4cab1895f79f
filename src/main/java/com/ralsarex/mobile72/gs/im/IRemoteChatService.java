/*
 * Declares the commands of the remote chat service: creating connections and listing open ones,
 * listening for new connections, and dismissing notifications. Its Stub attaches itself under
 * DESCRIPTOR, so queryLocalInterface on its binder with that string returns the object itself.
 */
package com.ralsarex.mobile72.gs.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Commands of RemoteChatService. In-process only: asInterface returns the local object.
 */
public interface IRemoteChatService extends IInterface {

	public IImConnection createConnection() throws RemoteException;

	/** The binders of the open connections. */
	public List getActiveConnections() throws RemoteException;

	public void addConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException;

	public void removeConnectionCreatedListener(IConnectionCreationListener listener) throws RemoteException;

	public void dismissNotifications() throws RemoteException;

	/**
	 * contactId names the contact whose chat notice is removed.
	 */
	public void dismissChatNotification(long contactId) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemoteChatService {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.IRemoteChatService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
