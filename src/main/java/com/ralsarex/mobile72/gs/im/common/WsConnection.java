/*
 * ImConnection variant for a WebSocket transport that keeps the WsConnectionConfig it was built
 * with, alongside a WebSocketClient field from the Java-WebSocket library.
 */
package com.ralsarex.mobile72.gs.im.common;

import com.ralsarex.mobile72.gs.im.engine.ChatSessionManager;
import com.ralsarex.mobile72.gs.im.engine.ImConnection;
import com.ralsarex.mobile72.gs.im.engine.LoginInfo;

import org.java_websocket.client.WebSocketClient;

public class WsConnection extends ImConnection{
	private WsConnectionConfig config;

    private WebSocketClient mSocketClient;
	
	/**
	 * Only stores the config as given; no socket is created or opened here.
	 */
	public WsConnection(WsConnectionConfig config){
		this.config = config;
	}
	
	/**
	 * Package-private, so only classes in the common package can read the stored configuration.
	 */
	WsConnectionConfig getConfig(){
		return config;
	}

	@Override
	public int getCapability() {
		return 0;
	}

	@Override
	public void loginAsync(LoginInfo loginInfo) {
		
	}

	@Override
	public void logoutAsync() {
		
	}

	@Override
	public void suspend() {
		
	}

	@Override
	public ChatSessionManager getChatSessionManager() {
		return null;
	}

}
