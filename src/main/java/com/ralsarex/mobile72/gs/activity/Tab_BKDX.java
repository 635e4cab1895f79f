/*
 * Shows a grid of four image buttons, each opening a messaging screen. onCreate builds one
 * ViewHolder per drawable in icon_t, and the adapter serves them by position. For each position it
 * inflates a fresh item view and wires a click that picks the target screen by that position.
 * Every target receives query_type 2, and the key handler also consumes several hardware keys.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.widget.SimpleListPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class Tab_BKDX extends BaseActivity {
	final String TAG = "Tab_BKDX";

	private TextView name;

	private TextView summary;

	private ImageView profile_image;

	private SimpleListPopupWindow mPopupWin;

	private GridView grid;

	private AdditionalGridAdapter adapter;

	private List<ViewHolder> items = new ArrayList<ViewHolder>();

	/**
	 * The order matters: each drawable's index is the grid position that the click switch in
	 * getView maps to a screen.
	 */
	int[] icon_t = {R.drawable.tabgrid_faduanxin, R.drawable.tabgrid_shoujianjiang, R.drawable.tabgrid_yifajian,
			R.drawable.tabgrid_shoucangjia };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_jxhd);

		grid = (GridView) findViewById(R.id.grid);

		for (int n = 0; n < icon_t.length; n++) {
			ViewHolder h = new ViewHolder();
			h.itemImage = icon_t[n];
			items.add(h);
		}

		adapter = new AdditionalGridAdapter();
		grid.setAdapter(adapter);

	}

	class AdditionalGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int arg0) {

			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {

			// The recycled view arg1 is ignored, so every call inflates a new item view.
			View view = LayoutInflater.from(Tab_BKDX.this).inflate(R.layout.tab_jxhd_grid_item, null);
			ViewHolder holder = items.get(arg0);

			ImageButton i = (ImageButton) view.findViewById(R.id.imageButton);

			i.setBackgroundResource(holder.itemImage);
			i.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (arg0) {
					case 0:
						// Position 0 starts the new-message screen through an implicit action;
						// positions 1 to 3 open SmsActivity with tab_page 1, 2 and 3.
						Intent newsms = new Intent("com.ralsarex.mobile72.gs.sms.new");
						newsms.putExtra("query_type", 2);
						startActivity(newsms);
						// 发短信
						break;
					case 1:
						// 家长短信 查看老师收件夹
						Intent intent = new Intent(Tab_BKDX.this, SmsActivity.class);
						intent.putExtra("query_type", 2);
						intent.putExtra("tab_page", 1);
						startActivity(intent);
						break;
					case 2:
						// 家长短信 查看已发件
						Intent intent2 = new Intent(Tab_BKDX.this, SmsActivity.class);
						intent2.putExtra("query_type", 2);
						intent2.putExtra("tab_page", 2);
						startActivity(intent2);
						break;
					case 3:
						// 家长短信 查看我的收藏
						Intent intent3 = new Intent(Tab_BKDX.this, SmsActivity.class);
						intent3.putExtra("query_type", 2);
						intent3.putExtra("tab_page", 3);
						startActivity(intent3);
						break;
					}
				}
			});
			return view;
		}

	}

	class ViewHolder {
		public int itemImage;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;
		// Call, star, volume and symbol keys return true and skip the base handling, so for
		// example the volume keys do not change the volume here. Home and back return false
		// without calling super. All other keys go to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			result = false;
			break;
		case KeyEvent.KEYCODE_CALL:
			result = true;// 捕捉事件处理完毕
			break;
		case KeyEvent.KEYCODE_STAR:
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			result = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			result = true;
			break;
		case KeyEvent.KEYCODE_SYM:
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	};
}
