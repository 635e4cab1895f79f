/*
 * Adapter for a feed of Dynamic entries drawn with dynamic_listview_item. For each row, bindView
 * fills avatar, name, type prefix, relative date, title and text or images, a comment count and up
 * to two comment previews. Because AbstractStreamAdapter reuses row views, every branch sets
 * visibility and content both ways so that no state from an earlier row is left behind. getPrefix
 * turns the feed type into the label, and createHolder looks up the views once per inflated row.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Attachment;
import com.ralsarex.mobile72.gs.data.model.Comment;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.util.Face;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.Date;
import java.util.List;

public class DynamicListAdapter extends AbstractStreamAdapter<Dynamic, DynamicViewHolder> {

	private ImageDownloader mImageLoader;	
	private Face mFace;
	
	public DynamicListAdapter(Activity context) {
		super(context);
		mImageLoader = ImageDownloader.getinstace(mCtx);
		mFace = Face.getinstance();
	}

	@Override
	public void bindView(int position, DynamicViewHolder holder,final Dynamic item) {
		// With no profile url, no download is started for this row and the default avatar is shown.
		if(!TextUtils.isEmpty(item.user.profile_url)){
			mImageLoader.download(item.user.profile_url, holder.mProfileView);
		}else{
			mImageLoader.download(null, holder.mProfileView);
			holder.mProfileView.setImageResource(R.drawable.defaultavatar);
		}
		
		// A new listener is attached on each bind so that it captures this row's item. The tap is
		// forwarded only if a listener was set through setOnUserImageClickListener.
		holder.mProfileView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mUserImageClkListener != null){
					mUserImageClkListener.onClick(v, item.user);
				}
			}
		});
		
		holder.mNameText.setText(User.getName(item.user));
		
		// An empty prefix both hides the view and clears its text, so a recycled row does not keep
		// an earlier label.
		String prefixText = getPrefix(item.feed_type,item.prefix);
		if(!TextUtils.isEmpty(prefixText)){
			holder.mPrefixText.setVisibility(View.VISIBLE);
			holder.mPrefixText.setText(prefixText);
		}else{
			holder.mPrefixText.setVisibility(View.GONE);
			holder.mPrefixText.setText("");
		}
		
		// If parsing throws, the raw update_time string is shown instead of the relative date.
		try {
			Date date = DateFormatUtil.parseDate(item.update_time, "yyyy-MM-dd HH:mm:ss");
			holder.mDateText.setText(DateFormatUtil.getRelativeDate(date));
		} catch (ClientException e) {
			holder.mDateText.setText(item.update_time);
		}
		
		if(item.feed_type == 1 || item.feed_type == 4 ){ // 日志和照片类型有标题
			holder.mContentTitleText.setVisibility(View.VISIBLE);
			holder.mContentTitleText.setText(item.title);
		}else{
			holder.mContentTitleText.setVisibility(View.GONE);
		}
		
		// Type 4 rows show the launcher icon as a placeholder here. The attachment block below
		// then sets the image views again.
		if(item.feed_type == 4){
			holder.mContentText.setVisibility(View.GONE);
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mImageView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.ic_launcher));
		}else{
			holder.mImageView.setVisibility(View.GONE);
			holder.mContentText.setVisibility(View.VISIBLE);	
			final String description ; 
			// A null or empty description becomes "" before replaceFace runs.
			if(TextUtils.isEmpty(item.description)){
				description = "";
			}else
				description = item.description;
			holder.mContentText.setText(mFace.replaceFace(description, ChmobileApplication.mContext.getResources()));
		}
		
		// The count comes from comments.count, not from the size of the preview list; the share
		// count is always formatted with 0.
		holder.mCmtNumberView.setText(String.format("评论(%d)", item.comments.count));
		holder.mShareView.setText(String.format("分享(%d)", 0));
		
		// The preview uses the first one or two items of comments.comment. The second slot is
		// filled when there are two or more.
		int cmtSize = item.comments.comment.size();
		if(cmtSize > 0){
			if(cmtSize == 1){
				holder.mCommentView1.setVisibility(View.VISIBLE);
				holder.mCommentView2.setVisibility(View.GONE);
				Comment c = item.comments.comment.get(0);
				holder.mCmtorNameView.setText(c.user.nickname);
				try {
					Date date = DateFormatUtil.parseDate(c.time, "yyyy-MM-dd HH:mm:ss");
					holder.mCmtDateView.setText(DateFormatUtil.getRelativeDate(date));
				} catch (ClientException e) {
					holder.mCmtDateView.setText(c.time);
				}
				holder.mCmtContent.setText(mFace.replaceFace(c.text, ChmobileApplication.mContext.getResources()));
			}else{
				holder.mCommentView1.setVisibility(View.VISIBLE);
				holder.mCommentView2.setVisibility(View.VISIBLE);
				Comment c = item.comments.comment.get(0);
				holder.mCmtorNameView.setText(c.user.nickname);
				try {
					Date date = DateFormatUtil.parseDate(c.time, "yyyy-MM-dd HH:mm:ss");
					holder.mCmtDateView.setText(DateFormatUtil.getRelativeDate(date));
				} catch (ClientException e) {
					holder.mCmtDateView.setText(c.time);
				}
				holder.mCmtContent.setText(mFace.replaceFace(c.text, ChmobileApplication.mContext.getResources()));
				
				// Comments after the second are not shown; a list of five still fills only the two
				// preview slots.
				c = item.comments.comment.get(1);
				holder.mCmtorNameView2.setText(c.user.nickname);
				try {
					Date date = DateFormatUtil.parseDate(c.time, "yyyy-MM-dd HH:mm:ss");
					holder.mCmtDateView2.setText(DateFormatUtil.getRelativeDate(date));
				} catch (ClientException e) {
					holder.mCmtDateView2.setText(c.time);
				}
				holder.mCmtContent2.setText(mFace.replaceFace(c.text, ChmobileApplication.mContext.getResources()));
			}
		}else{
			// With no comments both slots are hidden, so a recycled row drops its earlier
			// previews.
			holder.mCommentView1.setVisibility(View.GONE);
			holder.mCommentView2.setVisibility(View.GONE);
			
		}
		
		
		List<Attachment> pics = item.attachment;
		// This runs after the content branch and overrides its visibility. For example, a type 4
		// entry with no attachments ends with mContentText and mImageContent hidden.
		if(item.feed_type == 4 && pics!=null && pics.size()>0){ //多张图片
			int pic_number = pics.size();
			holder.mImageContent.setVisibility(View.VISIBLE);
			holder.mContentText.setVisibility(View.GONE);
			// One picture shows only the first view, and two show the first two. For example, five
			// pictures fill all three views with pictures 0, 1 and 2.
			if(pic_number==1){
				holder.mImageView.setVisibility(View.VISIBLE);
				mImageLoader.download(pics.get(0).scr, holder.mImageView);
				holder.mImageView2.setVisibility(View.GONE);
				holder.mImageView3.setVisibility(View.GONE);
			}else if(pic_number==2){
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				mImageLoader.download(pics.get(0).scr, holder.mImageView);
				mImageLoader.download(pics.get(1).scr, holder.mImageView2);
				holder.mImageView3.setVisibility(View.GONE);
			}else{ // the first three
				holder.mImageView.setVisibility(View.VISIBLE);
				holder.mImageView2.setVisibility(View.VISIBLE);
				holder.mImageView3.setVisibility(View.VISIBLE);
				mImageLoader.download(pics.get(0).scr, holder.mImageView);
				mImageLoader.download(pics.get(1).scr, holder.mImageView2);
				mImageLoader.download(pics.get(2).scr, holder.mImageView3);
			}
		}else{
			holder.mImageContent.setVisibility(View.GONE);
			holder.mContentText.setVisibility(item.feed_type == 4 ? View.GONE : View.VISIBLE);
		}
	}
	/**
	 * Types 1 to 5 each map to a label, and type 1 uses the forwarded variant when forward equals
	 * "1". Any other type returns "", which bindView treats as no prefix and hides.
	 */
	private String getPrefix(int type,String forward){
		String text = "";
		switch (type) {
		case 1:
			if("1".equals(forward)){
				text = "发表日志(转)";
			}else
				text = "发表日志";
			break;
		case 2:
			text = "发表说说";
			break;
		case 3:
			text = "发表留言";
			break;
		case 4:
			text = "发布照片";
			break;
		case 5:
			text = "发表班级留言";
			break;
		}
		return text;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.dynamic_listview_item;
	}

	@Override
	public DynamicViewHolder createHolder(View convertView) {
		DynamicViewHolder holder = new DynamicViewHolder();
		holder.mProfileView = (ImageView) convertView.findViewById(R.id.profile_image);
		holder.mNameText = (TextView)convertView.findViewById(R.id.name_text);
		holder.mPrefixText = (TextView)convertView.findViewById(R.id.prefix_text);
		holder.mDateText = (TextView)convertView.findViewById(R.id.date_text);
		holder.mContentTitleText = (TextView)convertView.findViewById(R.id.content_title_text);
		holder.mContentText = (TextView)convertView.findViewById(R.id.content_text);
		holder.mImageView = (ImageView)convertView.findViewById(R.id.imageView1);
		holder.mCmtNumberView = (TextView)convertView.findViewById(R.id.comment_number_text);
		holder.mShareView = (TextView)convertView.findViewById(R.id.share_number_text);
		
		// Both comment blocks use the same child ids. Their views are therefore looked up inside
		// each block, since a search from convertView would return the first block's views for
		// both.
		holder.mCommentView1 = convertView.findViewById(R.id.comment_item_1);
		holder.mCommentView2 = convertView.findViewById(R.id.comment_item_2);
		holder.mCmtorNameView = (TextView)holder.mCommentView1.findViewById(R.id.cmtor_name);
		holder.mCmtContent = (TextView)holder.mCommentView1.findViewById(R.id.cmt_content);
		holder.mCmtDateView = (TextView)holder.mCommentView1.findViewById(R.id.cmt_date_text);
		
		holder.mCmtorNameView2 = (TextView)holder.mCommentView2.findViewById(R.id.cmtor_name);
		holder.mCmtContent2 = (TextView)holder.mCommentView2.findViewById(R.id.cmt_content);
		holder.mCmtDateView2 = (TextView)holder.mCommentView2.findViewById(R.id.cmt_date_text);
		
		holder.mImageContent = (LinearLayout)convertView.findViewById(R.id.image_content);
		holder.mImageView2 = (ImageView)convertView.findViewById(R.id.imageView2);
		holder.mImageView3= (ImageView)convertView.findViewById(R.id.imageView3);
		
		return holder;
	}



	

}
