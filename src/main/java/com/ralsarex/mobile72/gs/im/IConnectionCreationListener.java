/*
 * Defines an empty binder callback type for connection creation. Stub registers under DESCRIPTOR
 * in its constructor. asInterface maps a null binder to null, a local binder to itself and any
 * other binder to a Proxy holding it. onTransact replies with the descriptor to an interface
 * query, and other codes fall through to Binder.
 */
package com.ralsarex.mobile72.gs.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectionCreationListener extends IInterface {

	public static abstract class Stub extends Binder implements
			IConnectionCreationListener {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.IConnectionCreationListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IConnectionCreationListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
			if (iIn != null && iIn instanceof IConnectionCreationListener) {
				return (IConnectionCreationListener) iIn;
			}

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// With no calls declared, the descriptor query is the only transaction handled here;
			// Binder's own handling gets the rest.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IConnectionCreationListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
