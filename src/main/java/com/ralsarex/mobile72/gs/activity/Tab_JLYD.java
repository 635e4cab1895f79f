/*
 * Shows the discovery tab as a grid of eight image buttons, each mapped by position to a community
 * feature. Every click first checks ChmobileApplication.shequLogined and stops with a toast when
 * it is false. Most positions start another activity directly. The talk list and the album instead
 * set the static pagenum and run getUserInfoTask, which shows the inherited progress dialog,
 * fetches ChmobileApplication.mUser and picks the target screen from pagenum once it finishes. The
 * photo position first asks through showPhotoChoiceDialog how the photo is to be taken.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Clazz;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.im.app.ThreadsList;
import com.ralsarex.mobile72.gs.util.AlertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现 功能
 */

public class Tab_JLYD extends BasetaskActivity {

	final String TAG = "Tab_JLYD";
	private GridView grid;
	private AdditionalGridAdapter adapter;

	/**
	 * Shared by every instance; it is set just before getUserInfoTask starts and read in its
	 * onPostExecute, where 0 opens the talk list, 1 opens the album and any other value opens
	 * nothing.
	 */
	private static int pagenum;

	private User user;

	private List<ViewHolder> items = new ArrayList<ViewHolder>();

	/**
	 * 装载8个按钮的图片
	 */
	int[] icon_t = new int[] { R.drawable.tabgrid_fashuoshuo,
			R.drawable.tabgrid_shuoshuo, R.drawable.tabgrid_fazhaopian,
			R.drawable.tabgrid_xiangce, R.drawable.tabgrid_haoyoudongtai,
			R.drawable.tabgrid_banjidongtai, R.drawable.tabgrid_duihua,
			R.drawable.tabgrid_gerenkongjian };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_jxhd);

		grid = (GridView) findViewById(R.id.grid);
		// The array index becomes the adapter position, so reordering icon_t also changes which
		// action each icon triggers.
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
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated per call, and num captures the position for the click switch
			// below.
			View view = LayoutInflater.from(Tab_JLYD.this).inflate(
					R.layout.tab_jxhd_grid_item, null);
			ViewHolder holder = items.get(position);
			ImageButton i = (ImageButton) view.findViewById(R.id.imageButton);
			i.setBackgroundResource(holder.itemImage);

			final int num = position;
			i.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No grid action works without a community login; the toast is shown and the
					// switch is skipped.
					if (!ChmobileApplication.shequLogined()) {
						AlertUtil.showText(Tab_JLYD.this,
								R.string.shequ_login_error);
						return;

					}
					switch (num) {
					case 0:
						// 发说说
						startActivity(new Intent(Tab_JLYD.this,
								WriteActivity.class));
						break;
					case 1:
						// 说说
						pagenum = 0;
						// The started task is stored in the inherited task field.
						task = new getUserInfoTask().execute();
						break;
					case 2:
						// 发照片
						showPhotoChoiceDialog();
						break;
					case 3:
						// 班级相册
						pagenum = 1;
						task = new getUserInfoTask().execute();
						break;
					case 4:
						// 好友动态
						Intent intent = new Intent(Tab_JLYD.this,
								DynamicTabHost.class);
						// The tab extra picks which tab DynamicTabHost shows: 1 for friends'
						// updates, 2 for class updates.
						intent.putExtra("tab", 1);
						startActivity(intent);
						break;
					case 5:
						// 班级动态
						Intent intent_class = new Intent(Tab_JLYD.this,
								DynamicTabHost.class);
						intent_class.putExtra("tab", 2);
						startActivity(intent_class);
						break;
					case 6:
						// 对话
						ThreadsList.browerThreads(Tab_JLYD.this);
						break;
					case 7:
						// 个人空间
						startActivity(new Intent(
								"com.ralsarex.mobile72.gs.userprofile.mine"));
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
	 * Same key policy as the other tab screens: Home and Back are left unhandled without super,
	 * the listed hardware keys are swallowed, and the rest get default handling.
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

	/**
	 * 获取用户信息
	 */
	private class getUserInfoTask extends AsyncTask<Void, Void, User> {
		@Override
		protected User doInBackground(Void... params) {
			// Returns the in-memory user without any lookup, so the result is the very object held
			// in ChmobileApplication.mUser.
			return ChmobileApplication.mUser;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("loading");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A null user opens no screen; the progress dialog has already been dismissed.
			if (result != null) {
				// 说说
				if (pagenum == 0) {
					ShuoShuoListActivity.start(Tab_JLYD.this, result);
				}
				// 相册
				if (pagenum == 1) {
					// 从本地的user类中拿出班级名称
					Clazz clazz = ChmobileApplication.mUser.clazz.get(0);
					// Needs at least one class in mUser.clazz, or get(0) throws. Because result is
					// the same object as mUser, setting school here also changes the shared user.
					result.school = clazz.name;
					AlbumActivity.start(Tab_JLYD.this, result);
				}

			}

		}
	}

	/**
	 * Lists the entries of R.array.takePhoto_method and passes the chosen index as the type extra
	 * to SendPhotoActivity. Only index 0 (take a photo) and index 1 (pick from the album) start
	 * it; any other index does nothing.
	 */
	private void showPhotoChoiceDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.takePhoto_method));
		new AlertDialog.Builder(this)
				.setTitle(R.string.takePhoto)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Tab_JLYD.this,
								SendPhotoActivity.class);
						intent.putExtra("type", which);
						switch (which) {
						// 拍照
						case 0:
							startActivity(intent);
							break;
						// 从相册选择
						case 1:
							startActivity(intent);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}
}
