/*
 * Shows one blog entry with its comments by filling in the blog-specific parts of
 * StreamTextDetailActivity. It supplies the API calls for the detail, the comment pages, posting a
 * comment, sharing and forwarding, and renders the content as HTML. The floating menu offers
 * comment, forward and share. The forward item is routed through a confirmation dialog that
 * refuses to forward the viewer's own blog.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;

import com.ralsarex.mobile72.gs.activity.base.FloatMenuItem;
import com.ralsarex.mobile72.gs.activity.base.StreamTextDetailActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.blog.BlogBean;
import com.telnenix.api.school.android.comment.CommentBean;

import java.util.List;

public class BlogDetail extends StreamTextDetailActivity<BlogBean> {
	
	public static void start(Context cxt , User user,long id) {
		Intent starter = new Intent(cxt, BlogDetail.class);
		starter.putExtra("stream_id", id);
		starter.putExtra("stream_user", user);
		
		cxt.startActivity(starter);
	}
	
	@Override
	protected int getFloatMenus() {
		// Menu flags are combined as bits, so each OR-ed constant adds one item.
		return FLOAT_MENU_COMMENT | FLOAT_MENU_FORWARD | FLOAT_MENU_SHARE;
	}

	@Override
	protected String getStreamType() {
		return "日志";
	}

	@Override
	protected List<CommentBean> getFirstPage() throws ClientException {
		// The first comment page is always page 1; getNextPage asks for the page after
		// getCurrentPage(), e.g. 3 when page 2 is current.
		return getApi().blogComments(this, mStreamId, 1);
	}

	@Override
	protected List<CommentBean> getNextPage() throws ClientException {
		return getApi().blogComments(this, mStreamId, getCurrentPage() + 1);
	}

	@Override
	protected BlogBean getDetail() throws ClientException {
		return getApi().blogDetail(this, mUser.id, mStreamId);
	}

	@Override
	protected Spanned formatContent(String content) {
		// The content is HTML, so its tags become styled spans.
		return Html.fromHtml(content);
	}
	
	@Override
	public void onFloatMenuSelected(FloatMenuItem item) {
		// The forward item goes through overloadAlert; all other items use the base handling.
		if (item.getItemId() == FLOAT_MENU_FORWARD) {
			overloadAlert();
		} else {
			super.onFloatMenuSelected(item);
		}
	}

	@Override
	protected com.ralsarex.mobile72.gs.data.model.Result sendComment(String content) throws ClientException {
		return getApi().addBlogComment(this, mUser.id, mStreamId, content);
	}

	@Override
	protected com.ralsarex.mobile72.gs.data.model.Result share(String content) throws ClientException {
		return getApi().shareBlog(this, mStreamId, content);
	}

	@Override
	protected com.ralsarex.mobile72.gs.data.model.Result overload() throws ClientException {
		return getApi().forwardBlog(BlogDetail.this,mUser.id, mStreamId);
	}
	
	private void overloadAlert() {
		// Forwarding is refused when the blog's user is the signed-in user; that dialog has only
		// an OK button with no action.
		if ( ChmobileApplication.fetchMyselfId() == mUser.id) {
			AlertUtil.showDialog(this , "提示" , "不能转载自己的日志!" , "确定" ,null, null, null);
		} else {
			// Otherwise the forward runs only after the user confirms; the cancel button does
			// nothing.
			AlertUtil.showDialog(this, "提示", "确定将此日志转载到自己的空间？", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doOverLoad();
						}
					}, "取消", null);
		}
	}

	
}
