package com.ralsarex.mobile72.gs.im.common;

import com.ralsarex.mobile72.gs.im.engine.ConnectionConfig;

/**
 * <p>
 * Title: WsConnectionConfig
 * <p>
 * Description: websocket连接配置文件
 */
public class WsConnectionConfig extends ConnectionConfig{

	/**
	 * Marks this configuration as WebSocket; the name is always "WS".
	 */
	@Override
	public String getProtocolName() {
		return "WS";
	}

}
