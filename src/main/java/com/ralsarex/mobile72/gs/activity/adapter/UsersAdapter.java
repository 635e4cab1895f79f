/*
 * Lists users as rows of avatar, display name and a summary line whose content depends on the type
 * given at construction. Friend lists show getDetailInfo2. Guest lists show the visit timestamp as
 * a relative date. Other types leave the summary as it is. Users are appended through either add
 * overload, and each call refreshes the view; nothing here clears the list.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.app.Constants;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsersAdapter extends BaseAdapter {
	
	/**
	 * Compared against Constants.TYPE_USERS_FRIEND and Constants.TYPE_USERS_GUEST to pick the
	 * summary text.
	 */
	private int mtype;
	private Context context;
	List<User> data;
	private LayoutInflater mLayoutInflater;
	
	public UsersAdapter(Context context, int type) {
		this.context = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mtype = type;
		data = new ArrayList<User>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ids are positions. Users are only ever appended here, so an existing row keeps its
		// id.
		return position;
	}
	
	public void add(List<User> list){
		data.addAll(list);
		this.notifyDataSetChanged();
	}
	
	public void add(User user){
		data.add(user);
		this.notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Userviewhold viewhold = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.user_list_item, null);

			viewhold = new Userviewhold();
			viewhold.profile = (ImageView) convertView.findViewById(R.id.profile_image);
			viewhold.name = (TextView) convertView.findViewById(R.id.name);
			viewhold.summary = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(viewhold);
		}else {
			viewhold = (Userviewhold) convertView.getTag();
		}
		User user = data.get(position);
		
		// Runs on every bind, including recycled rows, so the ImageView is pointed at the current
		// user's URL.
		ImageDownloader.getinstace(context).download(user.profile_url , viewhold.profile);
		viewhold.name.setText(User.getName(user));
		if (mtype == Constants.TYPE_USERS_FRIEND) {
			viewhold.summary.setText(user.getDetailInfo2());
		}else if (mtype == Constants.TYPE_USERS_GUEST) {
			try {
				// The timestamp must match yyyy-MM-dd HH:mm:ss before it is turned into a relative
				// label.
				Date date = DateFormatUtil.parseDate(user.timestamp, "yyyy-MM-dd HH:mm:ss");
				viewhold.summary.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				// When parsing fails, the raw timestamp text is shown instead.
				viewhold.summary.setText(user.timestamp);
			}
		}
		return convertView;
	}
	
	/**
	 * The row's cached views, kept in the row's tag.
	 */
	private class Userviewhold{
		TextView name;
		TextView summary;
		ImageView profile;
	}
}
