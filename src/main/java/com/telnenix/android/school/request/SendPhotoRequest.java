/*
 * Holds the fields of a photo upload and writes them in prepareParams, together with the
 * SENG_PHOTO command string and the inherited androidSendOrigin under "sendorigin". needToken
 * returns true.
 */
package com.telnenix.android.school.request;

import android.os.Bundle;

import com.telnenix.android.school.CommandType;

public class SendPhotoRequest extends PostRequest{
	private String fileupload;
	private String clazzid;
	private String caption;
	private String aid;
	private String username;
	
	public SendPhotoRequest(String fileupload,String clazzid,String caption,String aid,String username){
		this.fileupload = fileupload;
		this.clazzid = clazzid;
		this.caption = caption;
		this.aid = aid;
		this.username = username;		
	}
	
	@Override
	public void prepareParams(Bundle params) {
		params.putString("commandtype", CommandType.SENG_PHOTO.stringValue());
		// Each value is put as given, so a null argument becomes a null entry.
		params.putString("fileupload", fileupload);
		params.putString("clazz_id", clazzid);
		params.putString("sendorigin",androidSendOrigin);
		params.putString("caption",caption);
		params.putString("aid",aid);
		params.putString("username",username);
	}

	@Override
	public boolean needToken() {
		return true;
	}

}
