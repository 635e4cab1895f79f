package com.ralsarex.mobile72.gs.im.engine;

/**
 * Subclasses name their protocol, and ConnectionFactory picks the connection type by that name.
 */
public abstract class ConnectionConfig {
	/**
	 * The name of the protocol used for connection
	 */
	public abstract String getProtocolName();
}
