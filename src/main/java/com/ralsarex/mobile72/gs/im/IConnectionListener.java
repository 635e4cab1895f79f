/*
 * Carries connection state changes across processes as a single one-way binder call. A sender
 * holding a Proxy writes the connection's binder, the state int and an optional ImErrorInfo into a
 * parcel. The receiving Stub reads them back in the same order, rebuilds the connection through
 * IImConnection.Stub.asInterface and calls its own onStateChanged. The write order in Proxy and
 * the read order in onTransact must stay in step.
 */
package com.ralsarex.mobile72.gs.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralsarex.mobile72.gs.im.engine.ImErrorInfo;

/**
 * Listener for IM connection state changes.
 */
public interface IConnectionListener extends IInterface {

	/**
	 * IM event
	 * 
	 * @param connection
	 *            IM connection
	 * @param state
	 *            Connection state
	 * @param error
	 *            Error information
	 */
	public void onStateChanged(IImConnection connection, int state,
			ImErrorInfo error) throws RemoteException;

	public static abstract class Stub extends Binder implements
			IConnectionListener {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.IConnectionListener";
		/**
		 * Transaction code for onStateChanged; Proxy and Stub must use the same value.
		 */
		static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IConnectionListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
			if (iIn != null && iIn instanceof IConnectionListener) {
				return (IConnectionListener) iIn;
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
			case TRANSACTION_onStateChanged: {
				// enforceInterface checks the token written by writeInterfaceToken and throws if
				// the parcel was built for another interface.
				data.enforceInterface(DESCRIPTOR);
				IImConnection _arg0;
				_arg0 = IImConnection.Stub.asInterface(data.readStrongBinder());
				int _arg1;
				_arg1 = data.readInt();
				ImErrorInfo _arg2;
				// The int before the error is a presence flag: 1 means an ImErrorInfo follows and
				// 0 means null, matching what Proxy writes.
				if (0 != data.readInt()) {
					_arg2 = ImErrorInfo.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}
				// No reply is written because the call arrives one-way.
				this.onStateChanged(_arg0, _arg1, _arg2);
				return true;
			}
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IConnectionListener {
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

			@Override
			public void onStateChanged(IImConnection connection,
					int reconnectionState, ImErrorInfo error)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((connection != null) ? connection
							.asBinder() : null);
					_data.writeInt(reconnectionState);
					if (error != null) {
						_data.writeInt(1);
						error.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// The call returns without waiting and gets no reply parcel, so the caller
					// never sees failures inside the listener.
					this.mRemote.transact(Stub.TRANSACTION_onStateChanged,
							_data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}
	}
}
