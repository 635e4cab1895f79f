/*
 * Base list adapter that keeps its rows in an internal list and recycles row views through a view
 * holder of type H. Subclasses supply the layout id, build a holder from a new row view, and fill
 * the holder from one item in bindView.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Model View Adapter基类
 * 
 */
public abstract class AbstractStreamAdapter<T, H> extends BaseAdapter{
	
	protected Activity mCtx;
	
	protected OnUserProfileImageClick mUserImageClkListener;
	
	/**
	 * Receives copies of the elements passed to addNew and addMore; the caller's list is not kept.
	 */
	private List<T> mData = new ArrayList<T>();
	private LayoutInflater mLayoutInflater;


	public AbstractStreamAdapter(Activity ctx){
		this.mCtx = ctx;
		mLayoutInflater = mCtx.getLayoutInflater();
	}
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	/**
	 * Replaces the whole content. addMore appends instead, for loading further pages.
	 */
	public void addNew(List<T> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	public void addMore(List<T> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	public void setOnUserImageClickListener(OnUserProfileImageClick l){
		this.mUserImageClkListener = l;
	}
	
	public int getCount() {
		return mData.size();
	}
	public Object getItem(int position) {
		return mData.get(position);
	}
	/**
	 * The id is simply the position, so ids shift when items are replaced.
	 */
	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		H viewHolder = null;
		// A new row is inflated and its holder is stored as the view tag. A recycled row returns
		// its tag cast to H, which holds only when convertView was created by this adapter.
		if (convertView == null) {
			v = this.mLayoutInflater.inflate(getItemLayoutId(), parent, false);
			viewHolder = createHolder(v);
			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (H) convertView.getTag();
		}
		bindView(position,viewHolder,mData.get(position));
		
		return v;
	}
	
	public abstract int getItemLayoutId();
	public abstract H createHolder(View convertView);
	public abstract void bindView(int position,H holder,T item);
	
}
