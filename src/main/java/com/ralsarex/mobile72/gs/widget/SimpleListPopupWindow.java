package com.ralsarex.mobile72.gs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;

import java.util.List;

/**
 * A one-line-per-item list dropped below an anchor, as wide as the anchor. A click closes it and
 * then reaches the item listener, if one is set.
 */
public class SimpleListPopupWindow extends PopupWindow {

	private ListView mListView;
	private AdapterView.OnItemClickListener mListener;

	public SimpleListPopupWindow(Context context) {
		super(context);
		View content = LayoutInflater.from(context).inflate(R.layout.popup_listview, null);
		mListView = (ListView) content.findViewById(R.id.class_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(parent, view, position, id);
				}
			}
		});
		setContentView(content);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void show(View anchor) {
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}

	/**
	 * Rows are popup_listview_item text views; bindData fills one. A null list shows nothing.
	 */
	public static abstract class PopupWinAdapter<T> extends BaseAdapter {
		private Context mContext;
		private List<T> mData;

		public PopupWinAdapter(Context context, List<T> data) {
			mContext = context;
			mData = data;
		}

		public abstract void bindData(int position, TextView view, T data);

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.popup_listview_item, parent, false);
			}
			bindData(position, tv, mData.get(position));
			return tv;
		}
	}
}
