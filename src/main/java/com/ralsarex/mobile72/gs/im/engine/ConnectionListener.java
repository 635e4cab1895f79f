/*
 * Callback receiving a connection's new state code with accompanying error information.
 */
package com.ralsarex.mobile72.gs.im.engine;

public interface ConnectionListener {
    public void onStateChanged(int state, ImErrorInfo error);
}
