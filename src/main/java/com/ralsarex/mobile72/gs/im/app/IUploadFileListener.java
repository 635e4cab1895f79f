/*
 * Callbacks for a picture upload, keyed by the message row id that the sender passed to sendfile.
 * NewChatActivity filters them against its own set of pending ids.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress of a picture upload started with IChatService.sendfile; msgId is the id given there.
 */
public interface IUploadFileListener extends IInterface {

	public void onProgressUpdate(long msgId) throws RemoteException;

	/**
	 * NewChatActivity treats success and error as final: either one removes the id from its
	 * pending set.
	 */
	public void onUploadSuccess(long msgId) throws RemoteException;

	public void onUploadError(long msgId) throws RemoteException;

	public static abstract class Stub extends Binder implements IUploadFileListener {
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.app.IUploadFileListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
