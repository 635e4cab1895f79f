/*
 * Outgoing send request and its JSON builders. Each static factory wraps the recipient in a
 * Sendto, picks a content type constant, and serializes with a default Gson, which writes the
 * private fields under their declared names along with the inherited action.
 */
package com.ralsarex.mobile72.gs.data.chatbean;

import com.google.gson.Gson;

public class SendMsg extends BaseOut {
	
	public static final String TYPE_TEXT="txt";
	public static final String TYPE_PIC="picture";
	public static final String TYPE_AUDIO="audio";

	private Sendto to;
	private String content;
	private String msg_type;
	private String content_type;

	/**
	 * One-to-one text: the long id goes through the single-argument Sendto constructor.
	 */
	public static String createTextMsg(long sendto, String desp) {
		SendMsg sendmsg = new SendMsg(sendto, desp, SendMsg.TYPE_TEXT);
		Gson gson = new Gson();
		return gson.toJson(sendmsg);
	}
	
	public static String createGroupTextMessage(long gid, String desp){
		// Group variant: the Sendto gets the group id, an empty second argument and
		// Sendto.TYPE_GROUP.
		SendMsg sendmsg = new SendMsg(new Sendto(gid,"",Sendto.TYPE_GROUP), desp, SendMsg.TYPE_TEXT);
		Gson gson = new Gson();
		return gson.toJson(sendmsg);
	}
	public static String createGroupPicMessage(long gid, String desp){
		SendMsg sendmsg = new SendMsg(new Sendto(gid,"",Sendto.TYPE_GROUP), desp, SendMsg.TYPE_PIC);
		Gson gson = new Gson();
		return gson.toJson(sendmsg);
	}

	public static String createPicMsg(long sendto, String desp) {
		SendMsg sendmsg = new SendMsg(sendto, desp, SendMsg.TYPE_PIC);
		Gson gson = new Gson();
		return gson.toJson(sendmsg);
	}

	public SendMsg(Sendto to, String content, String contenttype) {
		this.to = to;
		this.content = content;
		this.content_type = contenttype;
		// Every constructor path leaves msg_type empty; setMsgType can change it afterwards.
		this.msg_type = "";
		// Setting the action makes decodechatout reparse this JSON as SendMsg.
		this.action = ACTION_SEND;
	}

	public SendMsg(long sendto, String content, String contenttype) {
		this(new Sendto(sendto), content, contenttype);
	}

	public Sendto getTo() {
		return to;
	}

	public void setTo(Sendto to) {
		this.to = to;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMsgType() {
		return msg_type;
	}

	public void setMsgType(String msgType) {
		this.msg_type = msgType;
	}
	public void setContentType(String contentType){
		this.content_type=contentType;
	}
	public String getContentType(){
		return content_type;
	}
	/**
	 * Lists to, content and msg_type, each on a CRLF-ended line; content_type and action are left
	 * out.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("to:").append(this.to).append("\r\n");
		sb.append("content:").append(this.content).append("\r\n");
		sb.append("msg_type:").append(this.msg_type).append("\r\n");
		return sb.toString();
	}

}
