/*
 * Declares what the chat screen can ask of the chat service: connecting, sending text frames and
 * pictures, setting the active buddy, checking readiness, and registering connection and upload
 * listeners. Only the in-process path exists. Stub attaches itself under DESCRIPTOR, and
 * asInterface returns it through queryLocalInterface.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Commands of ChatService. The service runs in the app's own process, so callers get the
 * Stub itself back from asInterface; no calls are marshalled.
 */
public interface IChatService extends IInterface {

	public void connect() throws RemoteException;

	public void disconnect() throws RemoteException;

	/** Sends a ready-made JSON frame (see SendMsg). */
	public void sendtextmsg(String text) throws RemoteException;

	/** Uploads a picture, then sends it to the active buddy or group. */
	public void sendfile(long id, String filepath, boolean group) throws RemoteException;

	/**
	 * NewChatActivity sends nothing and stores no row unless this returns true.
	 */
	public boolean isready() throws RemoteException;

	/**
	 * NewChatActivity passes -1 while its window is not in front.
	 */
	public void setActiveBuddyId(long uid) throws RemoteException;

	public void registerChatListener(IChatListener listener) throws RemoteException;

	public void unregistenerChatListener(IChatListener listener) throws RemoteException;

	public int getPid() throws RemoteException;

	public void registerUploadListener(IUploadFileListener listener) throws RemoteException;

	public void unregisterUploadListener(IUploadFileListener listener) throws RemoteException;

	public static abstract class Stub extends Binder implements IChatService {
		/**
		 * asInterface finds the object under this exact string, so it must match the one used in
		 * attachInterface.
		 */
		private static final String DESCRIPTOR = "com.ralsarex.mobile72.gs.im.app.IChatService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local service object, or null when the binder is not from this process.
		 */
		public static IChatService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
			if (iIn instanceof IChatService) {
				return (IChatService) iIn;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
