/*
 * Feeds a ViewPager from a fixed list of prebuilt views. A page is added to the container when the
 * pager instantiates it and removed when the pager destroys it, and the view itself serves as the
 * page key.
 */
package com.ralsarex.mobile72.gs.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given views, in list order.
 */
public class ListPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public ListPagerAdapter(List<View> views) {
		// The list is kept, not copied, so changing it later needs notifyDataSetChanged.
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
