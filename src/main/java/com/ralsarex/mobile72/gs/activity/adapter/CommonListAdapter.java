/*
 * Partial adapter for rows in base_listview_item. It fixes the row layout and a holder with views
 * for avatar, prefix, title, date, content, reply icon and comment and share counts. It also
 * prepares an image loader and a face helper for subclasses, which still implement bindView.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.util.Face;
import com.ralsarex.mobile72.gs.util.ImageDownloader;

public abstract class CommonListAdapter<T> extends AbstractStreamAdapter<T,CommonListAdapter.CommonViewHolder> {

	protected ImageDownloader mImageLoader;
	protected Face mFace;
	
	public CommonListAdapter(Activity ctx){
		super(ctx);
		mImageLoader = ImageDownloader.getinstace(ctx);
		mFace = Face.getinstance();
	}
	
	@Override
	public int getItemLayoutId() {
		return R.layout.base_listview_item;
	}
	
	@Override
	public CommonViewHolder createHolder(View convertView) {
		// Runs once per inflated row; AbstractStreamAdapter stores the holder as the row's tag, so
		// later binds skip these lookups.
		CommonViewHolder holder = new CommonViewHolder();
		holder.profileView = (ImageView) convertView.findViewById(R.id.profile_image);
		holder.prefixView = (TextView)convertView.findViewById(R.id.prefix_text);
		holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
		holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
		holder.contentView = (TextView)convertView.findViewById(R.id.content_text);
		holder.commentCountView = (TextView)convertView.findViewById(R.id.comment_count);
		holder.shareCountView = (TextView)convertView.findViewById(R.id.share_count);
		holder.replyIcon = (TextView)convertView.findViewById(R.id.reply_icon);
		return holder;
	}
	

	/**
	 * Static so it holds no reference to the adapter that created it.
	 */
	static public class CommonViewHolder {
		public ImageView profileView;
		public TextView titleView;
		public TextView dateView;
		public TextView prefixView;
		public TextView contentView;
		public TextView replyIcon;
		public TextView commentCountView;
		public TextView shareCountView;
	}
}
