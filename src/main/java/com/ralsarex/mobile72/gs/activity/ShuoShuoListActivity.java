/*
 * Pages through one user's status posts, 20 per request, and opens ShuoShuoDetail for a tapped
 * post. getList always asks for page 1, and getMore asks for mCurrentPage + 1. Because every post
 * belongs to mUser, each row shows that user's avatar and nickname beside the post's own text,
 * time and comment count.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.gs.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.gs.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.gs.data.model.ShuoShuo;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.telnenix.api.school.android.ClientException;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

public class ShuoShuoListActivity extends SimpleListActivity<ShuoShuo> {
	
	public static void start(Context ctx, User user) {
		Intent i = new Intent(ctx, ShuoShuoListActivity.class);
		i.putExtra("user", user);
		ctx.startActivity(i);
	}
	
	@Override
	public CommonListAdapter<ShuoShuo> getAdapter() {
		return new ShuoShuoListAdapter(this);
	}
	
	@Override
	public List<ShuoShuo> getList() throws ClientException {
		return getApi().getShuoShuoList(this, mUser.id,1, 20);
	}

	@Override
	public List<ShuoShuo> getMore() throws ClientException {
		return getApi().getShuoShuoList(this, mUser.id,mCurrentPage + 1, 20);
	}
	
	@Override
	public void onListItemClick(ShuoShuo t) {
		ShuoShuoDetail.start(this, mUser, t.id);
	}
	
	@Override
	public String getSuffix() {
		return "说说";
	}
	
	private class ShuoShuoListAdapter  extends CommonListAdapter<ShuoShuo> {

		public ShuoShuoListAdapter(Activity ctx) {
			super(ctx);
		}

		@Override
		public void bindView(int position,CommonViewHolder holder, ShuoShuo data) {
			// The avatar and nickname come from mUser rather than from the post, so they are the
			// same on every row.
			mImageLoader.download(mUser.profile_url, holder.profileView);
			holder.titleView.setText(mUser.nickname);
			holder.contentView.setText(mFace.replaceFace(data.message,getResources()));
			try {
				// Times in yyyy-MM-dd HH:mm:ss are shown as a relative date; if parsing throws
				// ClientException, the raw time string is shown instead.
				Date date = DateFormatUtil.parseDate(data.time, "yyyy-MM-dd HH:mm:ss");
				holder.dateView.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				holder.dateView.setText(data.time);
			}
			holder.commentCountView.setText(MessageFormat.format("评论({0})", data.comment_count));
		}
	}
}
