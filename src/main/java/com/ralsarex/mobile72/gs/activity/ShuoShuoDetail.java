/*
 * Detail screen for one status post, built on StreamTextDetailActivity, which calls these hooks to
 * load and show it. getDetail fetches the post and the comment pages are fetched by page number.
 * The template string lists the sections to show, and post content goes through Face.replaceFace
 * to become a Spanned. Comments and forwards are sent through getApi, and the float menu offers
 * both.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;

import com.ralsarex.mobile72.gs.activity.base.StreamTextDetailActivity;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.Face;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.shuoshuo.ShuoShuoBean;

import java.util.List;

public class ShuoShuoDetail extends StreamTextDetailActivity<ShuoShuoBean> {

	private static final String FORWARD_PREFIX = "转发:";

	/**
	 * The base activity reads the post id and owner from the stream_id and stream_user extras set
	 * here.
	 */
	public static void start(Context ctx, User user, long id) {
		Intent intent = new Intent(ctx, ShuoShuoDetail.class);
		intent.putExtra("stream_id", id);
		intent.putExtra("stream_user", user);
		ctx.startActivity(intent);
	}

	@Override
	protected String getStreamType() {
		return "说说";
	}

	/**
	 * Sections separated by semicolons: user, content, date at the bottom, then comments.
	 */
	@Override
	protected String getTemplate() {
		StringBuilder sb = new StringBuilder();
		sb.append("user").append(";");
		sb.append("content").append(";");
		sb.append("bottom_date").append(";");
		sb.append("comment");
		return sb.toString();
	}

	@Override
	protected List<CommentBean> getFirstPage() throws ClientException {
		return getApi().shuoShuoComments(this, mStreamId, 1, 9002L);
	}

	@Override
	protected List<CommentBean> getNextPage() throws ClientException {
		// Asks for the page after getCurrentPage(), so the first page must be loaded before this
		// is called.
		return getApi().shuoShuoComments(this, mStreamId, getCurrentPage() + 1, 9002L);
	}

	@Override
	protected ShuoShuoBean getDetail() throws ClientException {
		return getApi().shuoShuoDetail(this, mStreamId);
	}

	@Override
	protected int getFloatMenus() {
		// Menu flags are bit values combined with OR, so this enables both comment and forward.
		return FLOAT_MENU_COMMENT | FLOAT_MENU_FORWARD;
	}

	@Override
	protected Spanned formatContent(String content) {
		return Face.getinstance().replaceFace(content, getResources());
	}

	@Override
	protected Result sendComment(String content) throws ClientException {
		return getApi().addSSComment(this, mUser.id, mStreamId, content, 9002L);
	}

	@Override
	protected Result forward(String comment) throws ClientException {
		// The forwarded text is the comment with FORWARD_PREFIX put in front of it.
		return getApi().forwardSS(this, FORWARD_PREFIX + comment);
	}

}
