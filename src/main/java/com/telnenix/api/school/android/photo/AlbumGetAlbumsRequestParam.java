/*
 * Turns a page number and a user id into parameters, both always sent as decimal strings.
 */
package com.telnenix.api.school.android.photo;

import com.telnenix.api.school.android.ClientParameters;

/**
 * Parameters of photo.getalbums: the page and the user whose albums are listed.
 */
public class AlbumGetAlbumsRequestParam {
	private int page;
	private long uid;

	public AlbumGetAlbumsRequestParam(int page, long uid) {
		this.page = page;
		this.uid = uid;
	}

	public ClientParameters getParams() {
		ClientParameters params = new ClientParameters();
		// Page comes first and is never left out, not even at 0 or below.
		params.add("page", String.valueOf(page));
		params.add("uid", String.valueOf(uid));
		return params;
	}
}
