/*
 * Maps a received message row in recvbox with sender name, content and timestamp, all stored as
 * text.
 */
package com.ralsarex.mobile72.gs.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "recvbox")
public class RecvBox extends Base {
	@Column(name = "sendername")
	public String sendername;
	@Column(name = "content")
	public String content;
	@Column(name = "timestamp")
	public String timestamp;
}
