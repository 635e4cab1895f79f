/*
 * Declares a public class that has no fields or methods.
 */
package com.ralsarex.mobile72.gs.im.engine;

public class ChatSessionManager {

}
