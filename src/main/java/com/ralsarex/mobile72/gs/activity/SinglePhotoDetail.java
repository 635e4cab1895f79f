/*
 * Detail screen for one photo, built on StreamTextDetailActivity, which calls these hooks to fetch
 * the photo and its comment pages and to send a new comment. The template shows the user, title,
 * date at the top, content and comments, and the float menu offers commenting only. Both the
 * comment fetch and the comment send include the owner's id with the photo id.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.gs.activity.base.StreamTextDetailActivity;
import com.ralsarex.mobile72.gs.data.model.User;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.List;

public class SinglePhotoDetail extends StreamTextDetailActivity<PhotoBean> {

	public static void start(Context ctx, User user, long id) {
		Intent intent = new Intent(ctx, SinglePhotoDetail.class);
		intent.putExtra("stream_id", id);
		intent.putExtra("stream_user", user);
		ctx.startActivity(intent);
	}

	@Override
	protected String getStreamType() {
		return "照片";
	}

	@Override
	protected List<CommentBean> getFirstPage() throws ClientException {
		// Comment pages are requested with both the owner id and the photo id, starting at page 1;
		// getNextPage asks for getCurrentPage() + 1.
		return getApi().photoComments(this, mUser.id, mStreamId, 1);
	}

	@Override
	protected List<CommentBean> getNextPage() throws ClientException {
		return getApi().photoComments(this, mUser.id, mStreamId, getCurrentPage() + 1);
	}

	@Override
	protected PhotoBean getDetail() throws ClientException {
		return getApi().photoSingle(this, mStreamId);
	}

	@Override
	protected String getTemplate() {
		return "user;title;top_date;content;comment";
	}

	@Override
	protected int getFloatMenus() {
		return FLOAT_MENU_COMMENT;
	}

	@Override
	protected com.ralsarex.mobile72.gs.data.model.Result sendComment(String content) throws ClientException {
		return getApi().addPhotoComment(this, mUser.id, mStreamId, content);
	}

}
