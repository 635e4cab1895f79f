/*
 * Defines a binder interface for invitation callbacks that declares no calls. Stub attaches under
 * DESCRIPTOR so that queryLocalInterface finds it in-process. asInterface returns null for a null
 * binder, the local object when the cast succeeds, and otherwise a new Proxy that only reports its
 * binder and descriptor. onTransact handles just the interface query and defers the rest to
 * Binder.
 */
package com.ralsarex.mobile72.gs.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInvitationListener extends IInterface {

	public static abstract class Stub extends Binder implements
			IInvitationListener {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.IInvitationListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IInvitationListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
			if (iIn != null && iIn instanceof IInvitationListener) {
				return (IInvitationListener) iIn;
			}

			// Each call builds a fresh Proxy; none is cached.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IInvitationListener {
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
