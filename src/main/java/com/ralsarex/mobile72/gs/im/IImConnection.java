/*
 * Declares what an IM connection offers: connection listeners, login and logout, invitations, and
 * access to the chat session manager. Stub registers itself as a Binder under DESCRIPTOR.
 * asInterface recovers that object only through queryLocalInterface, so no proxy exists for
 * another process.
 */
package com.ralsarex.mobile72.gs.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * An IM connection as handed out by RemoteChatService. In-process only: asInterface returns the
 * local object.
 */
public interface IImConnection extends IInterface {

	public void registerConnectionListener(IConnectionListener listener) throws RemoteException;

	public void unregisterConnectionListener(IConnectionListener listener) throws RemoteException;

	public void setInvitationListener(IInvitationListener listener) throws RemoteException;

	public IChatSessionManager getChatSessionManager() throws RemoteException;

	public void login(String password) throws RemoteException;

	public void logout() throws RemoteException;

	public void cancelLogin() throws RemoteException;

	public int getChatSessionCount() throws RemoteException;

	public void acceptInvitation(String contact) throws RemoteException;

	public void rejectInvitation(String contact) throws RemoteException;

	public static abstract class Stub extends Binder implements IImConnection {
		/**
		 * attachInterface and queryLocalInterface both read this string, so the two sides always
		 * agree on it.
		 */
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.IImConnection";

		public Stub() {
			// Registering this object as its own local interface is what lets asInterface find it
			// later.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null unless the binder is a connection living in this process.
		 */
		public static IImConnection asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process has no local interface, so the result is null there,
			// not a proxy.
			IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
			if (iIn instanceof IImConnection) {
				return (IImConnection) iIn;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
