/*
 * Callbacks that follow the chat connection from open, through the login result, to close, error
 * or reconnect. Stub only attaches itself under DESCRIPTOR and defines no transaction handling, so
 * a listener is handed over as the object itself and its methods are plain calls.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Chat connection state callbacks, called by ChatService on its handler thread.
 */
public interface IChatListener extends IInterface {

	/** The socket is open and the login frame was sent. */
	public void onOpen() throws RemoteException;

	public void onClose() throws RemoteException;

	public void onError() throws RemoteException;

	public void onReConnect() throws RemoteException;

	/** The server accepted the login. */
	public void onSuccess() throws RemoteException;

	public void onLoginError() throws RemoteException;

	public static abstract class Stub extends Binder implements IChatListener {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.app.IChatListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
