package com.ralsarex.mobile72.gs.im.engine;

import com.ralsarex.mobile72.gs.im.common.WsConnection;
import com.ralsarex.mobile72.gs.im.common.WsConnectionConfig;

/**
 * Creates a connection instance for a specified protocol.
 * Currently the only supported one is "WS".
 *
 */
public class ConnectionFactory {

    private static ConnectionFactory mInstance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ConnectionFactory getInstance() {
        if (mInstance == null) {
            mInstance = new ConnectionFactory();
        }
        return mInstance;
    }

    public ImConnection createConnection(ConnectionConfig config) {
        
        if ("WS".equals(config.getProtocolName())) {
            // A config named "WS" must be a WsConnectionConfig, or this cast throws
            // ClassCastException.
            return new WsConnection((WsConnectionConfig) config);
        }
        // Any other protocol name, null included, yields null rather than an exception.
        return null;
    }
    
}
