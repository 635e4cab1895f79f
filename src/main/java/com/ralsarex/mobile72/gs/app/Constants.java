/*
 * Shared constants: preference keys, intent action names, the values returned by
 * ChmobileApplication's SchoolApi config, and small integer codes for photo sources, activity
 * requests, user lists and message boxes. Because these are declared in an interface, every field
 * is implicitly public, static and final.
 */
package com.ralsarex.mobile72.gs.app;

public interface Constants {

	// preference相关
	public static final String USER_ACCESSTOKEN = "access_token";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_REFRESH_TOKEN = "refresh_token";
	public static final String FLAG_REMEBER_PASSWORD = "remeber_password";
	public static final String LAST_GETTOKEN = "last_gettoken";
	public static final String USER_EXPIRESIN = "expires_in";
	public static final String USER_PROVINCE = "user_province";
	/**
	 * Intent action names, each formed from the package name plus a dotted suffix.
	 */
	public static final String ACTION_LOGIN = "com.ralsarex.mobile72.gs.login";
	public static final String ACTION_USERPROFILE_MINE = "com.ralsarex.mobile72.gs.userprofile.mine";
	public static final String ACTION_USERINFO_MINE = "com.ralsarex.mobile72.gs.userinfo.mine";
	public static final String ACTION_WRITE_GUESTBOOK = "com.ralsarex.mobile72.gs.write.guestbook";
	public static final String ACTION_WRITE_SHUOSHUO = "com.ralsarex.mobile72.gs.write.shuoshuo";
	public static final String ACTION_CHANGE_AVATAR = "com.ralsarex.mobile72.gs.changeavatar";
	public static final String ACTION_PHOTO_AVATAR = "com.ralsarex.mobile72.gs.photo.avatar";
	public static final String ACTION_SMS_NEW = "com.ralsarex.mobile72.gs.sms.new";
	public static final String ACTION_SMS_FORWARD = "com.ralsarex.mobile72.gs.sms.forward";
	public static final String ACTION_SMS_REPLY = "com.ralsarex.mobile72.gs.sms.reply";
	
	public static final String ACTION_CONTACTS_VIEW = "com.ralsarex.mobile72.gs.contacts.view";

	public static final String ACTION_CONTACTS_SELECT = "com.ralsarex.mobile72.gs.contacts.select";

	public static final String ACTION_CONTACTS_CHAT = "com.ralsarex.mobile72.gs.contacts.chat";

	public static final String ACTION_CONTACTS_P2P = "com.ralsarex.mobile72.gs.contacts.p2p";
	
	public static final String ACTION_PHOTO_ALBUM = "com.ralsarex.mobile72.gs.photo.album";
	
	public static final String ACTION_PHOTO_SELECTALBUM = "com.ralsarex.mobile72.gs.photo.selectalbum";

	public static final String USER_PREFERENCES = "user";

	/**
	 * Returned by getOrigin in ChmobileApplication's SchoolApi config.
	 */
	public static final String ORIGIN = "p01a01v1.2.0";

	/**
	 * Read once, when the interface is initialized. A JVM system property named server.xxt
	 * overrides the built-in endpoint, and getHost returns the result.
	 */
	public static final String XXTHOST = System.getProperty("server.xxt", "http://203.0.113.10:8080/xxtbus5/terminal/terminal.do");
	/**
	 * Returned by getSecretKey in the same config.
	 */
	public static final String SECRETKEY = "YOUR_SECRET_KEY";
	
	/**
	 * Three choices, numbered 0 to 2.
	 */
	public static final int TYPE_TAKE_PHOTO = 0;
	public static final int TYPE_LOCAL_PHOTO = 1;
	public static final int TYPE_CANCLE = 2;
	
	/**
	 * Distinct request codes, numbered 1 to 3.
	 */
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_LIBRARY_PHOTO = 2;
	public static final int REQUEST_SELECT_ALBUMS = 3;
	
	public static final int REQUEST_SINGLEORDER=0;
	public static final int REQUEST_MULTIPLEORDER=1;
	
	public static final int TYPE_USERS_FRIEND=0;
	public static final int TYPE_USERS_GUEST=1;

	/**
	 * Box tags numbered 0 to 2.
	 */
	public static final int TAG_REVBOX=0;
	public static final int TAG_SENDBOX=1;
	public static final int TAG_FAVBOX=2;
}
