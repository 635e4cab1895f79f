package com.ralsarex.mobile72.gs.im.bean;

/**
 * 消息工厂
 * 
 */
public class MessageFactory {
	
}
