/*
 * Fills a grid with the emoticon images of the Face singleton, one cell per name in imagename.
 * getView looks each name up in Face.map to get its drawable resource.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsarex.mobile72.gs.util.Face;

/**
 * The faces as images, in the order of Face.imagename, so a grid position indexes that array.
 */
public class MoodAdapter extends BaseAdapter {

	private Context mContext;
	private Face mFace;

	public MoodAdapter(Context context) {
		mContext = context;
		mFace = Face.getinstance();
	}

	@Override
	public int getCount() {
		return mFace.imagename.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the face name, not its resource id.
		return mFace.imagename[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; only its image changes.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(mContext);
		}
		view.setImageResource(mFace.map.get(mFace.imagename[position]));
		return view;
	}
}
