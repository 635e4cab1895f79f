/*
 * Maps a sent message row in sendbox: receivers, content and timestamp, kept as text beside the
 * inherited _id.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "sendbox")
public class SendBox extends Base {
	/**
	 * 接收人，多人时以","或";"分隔
	 */
	@Column(name = "receiver")
	public String receiver;
	@Column(name = "content")
	public String content;
	@Column(name = "timestamp")
	public String timestamp;
}
