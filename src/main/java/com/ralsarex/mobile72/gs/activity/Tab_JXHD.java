/*
 * Shows the teaching-interaction tab as a grid of four image buttons for composing messages and
 * browsing the inbox, sent box and favourites. onCreate swaps the first icon when
 * ChmobileApplication.fetchMyselfType() returns 3 and builds items from icon_t, and
 * AdditionalGridAdapter maps each position to its action. Position 0 depends on
 * ChmobileApplication.isAdmin(): non-admins open the new-message screen by action string, while
 * admins first pick a message kind in showSMStypeDialog. Positions 1 to 3 all open SmsActivity
 * with query_type 1 and the position as tab_page.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学互动功能
 */

public class Tab_JXHD extends CheckUpdateActivity {

	final String TAG = "Tab_JXHD";
	private GridView grid;
	private AdditionalGridAdapter adapter;

	private List<ViewHolder> items = new ArrayList<ViewHolder>();

	int[] icon_p = new int[] { R.drawable.tabgrid_lianxilaoshi,
			R.drawable.tabgrid_shoujianxiang2, R.drawable.tabgrid_yifajian2,
			R.drawable.tabgrid_shoucangjia2, };

	/**
	 * Icon order matches the click switch: position 0 compose, 1 inbox, 2 sent, 3 favourites. It
	 * is an instance array, so the change made in onCreate affects only this activity.
	 */
	int[] icon_t = new int[] { R.drawable.tabgrid_faduanxin2,
			R.drawable.tabgrid_shoujianxiang2, R.drawable.tabgrid_yifajian2,
			R.drawable.tabgrid_shoucangjia2, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_jxhd);

		// Only the icon of cell 0 changes; what a click on it does depends on isAdmin, not on this
		// type.
		if (ChmobileApplication.fetchMyselfType() == 3) { // 判断家长、老师身份
			icon_t[0] = R.drawable.tabgrid_lianxilaoshi;
		}
		grid = (GridView) findViewById(R.id.grid);
		for (int n = 0; n < icon_t.length; n++) {
			ViewHolder h = new ViewHolder();
			h.itemImage = icon_t[n];
			items.add(h);
		}

		adapter = new AdditionalGridAdapter();
		grid.setAdapter(adapter);

	}

	/**
	 * Home and Back are not handled here and skip super; call, star, volume and sym are consumed
	 * with no action; other keys use the inherited handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			return false;
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	class AdditionalGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell and captures its position in num for the click switch.
			View view = LayoutInflater.from(Tab_JXHD.this).inflate(
					R.layout.tab_jxhd_grid_item, null);
			ViewHolder holder = items.get(position);
			ImageButton i = (ImageButton) view.findViewById(R.id.imageButton);
			i.setBackgroundResource(holder.itemImage);

			final int num = position;
			i.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (num) {
					case 0:
						// 发短信
						if (!ChmobileApplication.isAdmin()) {
							startActivity(new Intent(
									"com.ralsarex.mobile72.gs.sms.new"));
						} else {
							showSMStypeDialog();
						}
						break;
					case 1:
						// 收件箱
						Intent intent_rec = new Intent(Tab_JXHD.this,
								SmsActivity.class);
						// tab_page equals the grid position (1 inbox, 2 sent, 3 favourites), and
						// query_type is 1 for all three.
						intent_rec.putExtra("query_type", 1);
						intent_rec.putExtra("tab_page", 1);
						startActivity(intent_rec);
						break;
					case 2:
						// 已发件
						Intent intent_sen = new Intent(Tab_JXHD.this,
								SmsActivity.class);
						intent_sen.putExtra("query_type", 1);
						intent_sen.putExtra("tab_page", 2);
						startActivity(intent_sen);
						break;
					case 3:
						// 收藏夹
						Intent intent_fav = new Intent(Tab_JXHD.this,
								SmsActivity.class);
						intent_fav.putExtra("query_type", 1);
						intent_fav.putExtra("tab_page", 3);
						startActivity(intent_fav);
						break;

					default:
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

	/**
	 * The chosen list index maps to receiver_type as 2 minus the index: 0 gives 2 (receipt), 1
	 * gives 1 (normal), 2 gives 0. Any other index starts nothing.
	 */
	private void showSMStypeDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.manager_sendsms_type));
		new AlertDialog.Builder(this)
				.setTitle("选择短信类型")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Tab_JXHD.this,
								ManagerSmsNewActivity.class);
						switch (which) {
						// 回执
						case 0:
							intent.putExtra("receiver_type", 2);
							startActivity(intent);
							break;
						// 普通
						case 1:
							intent.putExtra("receiver_type", 1);
							startActivity(intent);
							break;
						case 2:
							intent.putExtra("receiver_type", 0);
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}

}
