/*
 * Implements the IImConnection binder without doing any work: the listener, login, logout, cancel
 * and invitation calls return at once, getChatSessionManager returns null and getChatSessionCount
 * returns 0. As a Stub it can be handed out as a binder, so callers in other processes get these
 * same empty results.
 */
package com.ralsarex.mobile72.gs.im.adapter;

import android.os.RemoteException;

import com.ralsarex.mobile72.gs.im.IChatSessionManager;
import com.ralsarex.mobile72.gs.im.IConnectionListener;
import com.ralsarex.mobile72.gs.im.IImConnection;
import com.ralsarex.mobile72.gs.im.IInvitationListener;
import com.ralsarex.mobile72.gs.im.engine.ImConnection;

/**
 * IM connection light dummy implementation
 * 
 */
public class ImConnectionAdapter extends IImConnection.Stub {
	/**
	 * Implementation interface
	 */
	private ImConnection mImConnection = null;

	@Override
	public void registerConnectionListener(IConnectionListener listener)
			throws RemoteException {
	}

	@Override
	public void unregisterConnectionListener(IConnectionListener listener)
			throws RemoteException {
	}

	@Override
	public void setInvitationListener(IInvitationListener listener)
			throws RemoteException {
	}

	@Override
	public IChatSessionManager getChatSessionManager() throws RemoteException {
		// Callers must handle a null manager; no session manager is ever supplied.
		return null;
	}

	@Override
	public void login(String password) throws RemoteException {
	}

	@Override
	public void logout() throws RemoteException {
	}

	@Override
	public void cancelLogin() throws RemoteException {
	}

	@Override
	public int getChatSessionCount() throws RemoteException {
		// Always zero, whatever has been called before.
		return 0;
	}

	@Override
	public void acceptInvitation(String contact) throws RemoteException {
	}

	@Override
	public void rejectInvitation(String contact) throws RemoteException {
	}
}
