/*
 * Sends a text message. SmsRequest's prepareParams writes "msgtype" from the SmsType, then this
 * class adds the sender, mode, receivers, replied message id, time, content and the SMS_SEND
 * command string.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

public class TextSmsRequest extends SmsRequest {
	private long senderId;
	private int sendMode;
	private String receiverId;
	private String receiveClassId;
	private long replyedSmsId;
	private String sendTime;
	private String content;

	public TextSmsRequest(SmsType smsType, long senderId, int sendMode,
			String receiverId, String receiveClassId, long replyedSmsId,
			String sendTime, String content) {
		super(smsType);
		this.senderId = senderId;
		this.sendMode = sendMode;
		this.receiverId = receiverId;
		this.receiveClassId = receiveClassId;
		this.replyedSmsId = replyedSmsId;
		this.sendTime = sendTime;
		this.content = content;
	}

	@Override
	public void prepareParams(Bundle params) {
		super.prepareParams(params);

		params.putString("sendid", String.valueOf(senderId));
		params.putString("sendmode", String.valueOf(sendMode));
		// String.valueOf on these String fields turns a null into the text "null" rather than a
		// null entry. In contrast, sendtime and messagecontent are put exactly as given.
		params.putString("recivclassid", String.valueOf(receiveClassId));
		params.putString("recivid", String.valueOf(receiverId));
		params.putString("msgid", String.valueOf(replyedSmsId));
		params.putString("sendtime", sendTime);
		params.putString("messagecontent", content);
		params.putString("commandtype", CommandType.SMS_SEND.stringValue());
	}
}
