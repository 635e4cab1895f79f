/*
 * Maps each request kind to the command string a request sends under "commandtype"; the request
 * classes call stringValue() in their prepareParams. Only the string in parentheses is sent, so
 * editing it changes what every matching request puts on the wire.
 */
package com.telnenix.android.school;

public enum CommandType {
	/**
	 * The request classes refer to these constant names as they stand, so renaming one means
	 * updating those references too.
	 */
	LOGIN("login2"), SHOW_USER("getuserinfo"), UPDATE("uploadversion"), CONTACTS("getgroupinfo"), SMS_SEND(
			"sendmsg"), GET_DENTIFY("getdentify"), SMS_INBOX("receive_box"), SMS_OUTBOX("send_box"), SMS_FAVBOX(
			"fav_box"), SMS_CREATE_FAV("fav_msg"), SMS_DESTORY_FAV("cancelfav_msg"), FIND_PASSWORD("send_pwd"), GET_ALBUM_COMMENT(
			"getalbumcomment"), ADD_ALBUM_COMMENT("addalbumcomment"), GET_DISCUSS_LIST("getdiscusslist"), GET_UNREAD_NOTICE(
			"getunreadnotice"), GET_SMS_COUNT("getnoticenum"), GET_DISCUSS_COMMENT_LIST(
			"getdiscusscommentlist"), GET_DISCUSS_COMMENT_DETAIL("getdiscussdetail"), ADD_DISCUSS_COMMENT_DETAIL(
			"discusspic"), SENG_PHOTO("send_photo"), CLASS_DYNAMIC("getclassdycamic"), GET_ALBUMS("getalbums"), GET_ALBUM_DETAIL(
			"getalbumsdetail"), GET_DISCUS_REFORWARD_LIST("getdiscussreforwardlist"), ADD_DISCUSS("adddiscuss"), ADD_DISCUSS_COMM(
			"adddiscusscomment"), DELETE_DISCUSS("deletediscuss"), SET_PWD("setpwd"),QUERY_FAMILIARITY_NUMBER("query_familiarity_number"),
	TEACHER_P2P_DIAL("teacher_p2p_dial"),GET_P2PDIAL_CONTACTS("getstudentinfo"), EDIT_TEACHER_FAMILIARITYNUMBER("editteacherfamiliaritynumber"),
	GET_SHCHOOLS("getschools");

	private String command;

	private CommandType(String command) {
		this.command = command;
	}

	public String stringValue() {
		return command;
	}
}
