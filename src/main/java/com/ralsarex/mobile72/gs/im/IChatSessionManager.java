/*
 * Declares a binder interface with no calls of its own beyond those of IInterface. Stub attaches
 * itself under DESCRIPTOR so that a lookup in the same process finds it. asInterface returns that
 * local object, or wraps a remote binder in Proxy. onTransact answers only the descriptor query
 * and passes every other code to Binder.
 */
package com.ralsarex.mobile72.gs.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChatSessionManager extends IInterface {

	public static abstract class Stub extends Binder implements
			IChatSessionManager {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.IChatSessionManager";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IChatSessionManager asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			// queryLocalInterface finds the Stub only when the binder lives in this process, so
			// callers there skip marshalling; a binder from another process gets a Proxy instead.
			IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
			if (iIn != null && iIn instanceof IChatSessionManager) {
				return (IChatSessionManager) iIn;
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
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IChatSessionManager {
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
