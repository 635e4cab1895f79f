package com.ralsarex.mobile72.gs.im.engine;

/**
 * What a connection logs in with (WsConnection.loginAsync reads nothing of it yet).
 */
public class LoginInfo {
}
