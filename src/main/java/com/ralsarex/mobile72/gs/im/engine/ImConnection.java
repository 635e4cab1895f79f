/*
 * Declares what every protocol connection offers: asynchronous login and logout, suspension, a
 * capability bit set, and its ChatSessionManager.
 */
package com.ralsarex.mobile72.gs.im.engine;

/**
 * A connection to an IM server for one protocol; ConnectionFactory creates it from a
 * ConnectionConfig.
 */
public abstract class ImConnection {

	/**
	 * Bit set of the features this connection supports.
	 */
	public abstract int getCapability();

	public abstract void loginAsync(LoginInfo loginInfo);

	public abstract void logoutAsync();

	public abstract void suspend();

	public abstract ChatSessionManager getChatSessionManager();
}
