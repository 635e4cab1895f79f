/*
 * Shows a paged list of blog entries for the user passed in the "user" extra, and opens the detail
 * screen for a tapped entry. The overrides give SimpleListActivity the first page, the next page,
 * the row adapter and the tap action. The inherited mUser, mCurrentPage, getApi and mImageLoader
 * supply the owner, the paging position, the server calls and image loading.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralsarex.mobile72.gs.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.gs.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.gs.data.model.Blog;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlogListActivity extends SimpleListActivity<Blog> {
	
    /**
     * Needs any Context and the blog owner; the owner goes under the "user" key, and the same user
     * is later passed on to BlogDetail.
     */
    public static void start(Context context, User user) {
    	Intent intent = new Intent(context, BlogListActivity.class);
    	intent.putExtra("user", user);
    	context.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public List<Blog> getList() throws ClientException {
		// The first load always asks for page 1 with 20 entries, so pages are numbered from 1.
		return getApi().getBlogs(this, mUser.id, 1, 20);
	}

	@Override
	public List<Blog> getMore() throws ClientException {
		// Asks for the page after mCurrentPage with the same size of 20, e.g. page 3 when
		// mCurrentPage is 2.
		return getApi().getBlogs(this, mUser.id, mCurrentPage + 1, 20);
	}

	@Override
	public String getSuffix() {
		return "日志";
	}

	@Override
	public void onListItemClick(Blog t) {
		// The detail screen gets the list owner plus the tapped entry's blog_id, not the whole
		// Blog object.
		BlogDetail.start(this, mUser, t.blog_id);
	}
	
	@Override
	public CommonListAdapter<Blog> getAdapter() {
		return new BlogListAdapter(this);
	}
	
	/**
	 * Binds one Blog into the shared CommonViewHolder row that CommonListAdapter supplies.
	 */
	private class BlogListAdapter extends CommonListAdapter<Blog> {
		public BlogListAdapter(Activity ctx) {
			super(ctx);
		}
		
		@Override
		public void bindView(int p, final CommonViewHolder holder, Blog data) {
			// Every row shows the list owner's profile picture, because entries are all by that
			// one user.
			mImageLoader.download(mUser.profile_url, holder.profileView);
			holder.titleView.setText(data.blog_title);
			holder.contentView.setText(data.blog_summary);
			try {
				// The timestamp must match "yyyyMMdd,HH:mm:ss", e.g. "20120605,12:00:00", to be
				// shown as a relative date. If parsing throws ClientException, the raw timestamp
				// string is shown instead.
				Date create = DateFormatUtil.parseDate(data.timestamp, "yyyyMMdd,HH:mm:ss");
				holder.dateView.setText(DateFormatUtil.getRelativeDate(create));
			} catch (ClientException e) {
				holder.dateView.setText(data.timestamp);
			}
			
			// MessageFormat puts the count in place of {0} in each label.
			holder.commentCountView.setText(MessageFormat.format("评论({0})", data.comment_count));
			holder.shareCountView.setText(MessageFormat.format("分享({0})", data.share_count));
		}
	}

	List<Blog> create() {
		ArrayList<Blog> blogs = new ArrayList<Blog>();
		for (int i = 0; i < 1; i++) {
			Blog b = new Blog();
			b.blog_title = "萨克的肌肤凯撒的减肥";
			b.content = "\u963f\u514b\u8428\u89c9\u5f97\u8054\u98de\u979a\u6492\u5a07\u7684\u75af\u72c2\u6492\u5a07\u7684\uff1b\u5f00\u53d1\u4e86\u89e3\u6492\uff1b\u5bbd\u5e26\u8ba1\u8d39\uff1b\u77f3\u52d2\u5580\u7684\u51cf\u80a5\uff1b\u51ef\u6492\u7684\u51cf\u80a5\uff1b\u96f7\u514b\u8428\u7126\u70b9\u623f\uff1b\u77f3\u52d2\u5580\u51b3\u5b9a\u5206\u5f00\uff1b\u6492\u5a07\u5730\u65b9\uff1b\u53ef\u6492\u5a07\u5730\u65b9\uff1b\u4e1c\u76db\u79d1\u6280";
			b.timestamp = i + "分钟";
			blogs.add(b);
		}
		return blogs;
	}
}
