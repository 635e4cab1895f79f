/*
 * Shows the photos of one album in a grid whose last cell is a load-more footer. onCreate requires
 * a nonzero album id and an owner User from the extras, sets the title from the owner's name, and
 * starts the first-page load. RetrievePhotoTask resets mCurrentPage to 1 and replaces the grid
 * contents. GetMoreTask fetches the following page and appends it, advancing mCurrentPage only
 * when photos arrive. Tapping a photo opens its single-photo view, tapping the footer starts the
 * next-page load, and any task still running is cancelled in onDestroy.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends BaseActivity {

	/**
	 * Extra keys shared by start() and onCreate.
	 */
	public static final String EXTRAS_AID = "album_id";
	public static final String EXTRAS_OWNER = "album_owner";
	private RetrievePhotoTask mRetrieveTask;
	private GetMoreTask mMoreTask;
	private ImageAdapter mAdapter;
	private GridView mGridView;
	private long mAid;
	private User mOwner;
	/**
	 * Last page loaded into the grid; each first-page load resets it to 1.
	 */
	private int mCurrentPage = 1;

	public static void start(Context context, long aid, User owner) {
		Intent starter = new Intent(context, AlbumDetailActivity.class);
		starter.putExtra(EXTRAS_AID, aid);
		starter.putExtra(EXTRAS_OWNER, owner);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle aBundle = getIntent().getExtras();
		if (aBundle == null) {
			AlertUtil.showText(this, "找不到信息.");
			finish();
		} else {
			mAid = aBundle.getLong(EXTRAS_AID);
			mOwner = (User) aBundle.get(EXTRAS_OWNER);
			// Bundle.getLong gives 0 when the key is absent, so 0 counts as a missing album id,
			// just as a null owner counts as a missing owner.
			if (mAid == 0 || mOwner == null) {
				AlertUtil.showText(this, "找不到信息.");
				finish();
			} else {
				setContentView(R.layout.album_detail);
				findViewById(R.id.back_button).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
				TextView titleText = (TextView) findViewById(R.id.title_text);
				titleText.setText(User.getName(mOwner) + "的照片");
				titleText.setSelected(true);
				mGridView = (GridView) findViewById(R.id.album_gridview);
				mAdapter = new ImageAdapter();
				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter always reports one extra footer cell at the end; with 3
						// photos the count is 4, so positions 0 to 2 open a photo and position 3
						// loads more.
						if (position < parent.getCount() - 1) {
							PhotoBean p = (PhotoBean) parent
									.getItemAtPosition(position);

							SinglePhotoDetail.start(AlbumDetailActivity.this,
									mOwner, p.pid );
						} else {
							doMore();
						}
					}

				});
				doRetrieve();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts a running request and keeps onPostExecute from being called once
		// the screen is gone.
		if (mRetrieveTask != null
				&& mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRetrieveTask.cancel(true);
		}
		if (mMoreTask != null && mMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMoreTask.cancel(true);
		}
	}

	public void doRetrieve() {
		// Only one first-page load runs at a time; a fresh instance is needed because an AsyncTask
		// executes only once.
		if (mRetrieveTask == null
				|| mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask = new RetrievePhotoTask();
			mRetrieveTask.execute();
		}
	}

	public void doMore() {
		// Footer taps made while a next-page load is RUNNING are ignored.
		if (mMoreTask == null || mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mMoreTask = new GetMoreTask();
			mMoreTask.execute();
		}
	}
	
	private class RetrievePhotoTask extends
			AsyncTask<Object, Void, List<PhotoBean>> {

		@Override
		protected List<PhotoBean> doInBackground(Object... param) {
			List<PhotoBean> result = null;
			try {
				// A ClientException is shown to the user and gives a null result. The refresh then
				// only hides the loading bar and keeps the current grid.
				result = getApi().albumPhotos(AlbumDetailActivity.this,
						mOwner.id, mAid, mCurrentPage, "");
			} catch (ClientException e) {
				doError(e);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background call, so the request reads page 1.
			mCurrentPage = 1;
		}

		@Override
		protected void onPostExecute(List<PhotoBean> result) {
			// The loading bar is hidden on every outcome.
			findViewById(R.id.loadingBar).setVisibility(View.GONE);
			if (result != null) {
				// append false replaces the list, so a reload does not duplicate photos.
				mAdapter.add(result, false);
				mGridView.requestLayout();
			}
		}
	}

	private class GetMoreTask extends AsyncTask<Object, Void, List<PhotoBean>> {

		@Override
		protected List<PhotoBean> doInBackground(Object... params) {
			List<PhotoBean> result = null;
			try {
				// Reads mCurrentPage + 1 without changing it; e.g. with page 2 loaded it asks for
				// page 3.
				result = getApi().albumPhotos(AlbumDetailActivity.this,
						mOwner.id, mAid, mCurrentPage + 1, "");
			} catch (ClientException e) {
				// Failures are only logged and become a null result, which onPostExecute reports
				// to the user.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<PhotoBean> result) {
			// A non-empty page is appended and advances the counter; an empty page keeps the
			// counter and says there are no more photos; null reports the failure. In both of the
			// last two cases the next footer tap asks for the same page again.
			if (result != null) {
				if (0 < result.size()) {
					mAdapter.add(result, true);
					mCurrentPage++;
					mGridView.requestLayout();
				}
				if (result.size() == 0) {
					AlertUtil.showText(AlbumDetailActivity.this, "没有照片了");
				}
			} else {
				AlertUtil.showText(AlbumDetailActivity.this, "获取更多照片失败");
			}

		}
	}
	

	/**
	 * Lists the photos followed by one footer entry; getItemViewType tells getView which of the
	 * two kinds of cell to build.
	 */
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<PhotoBean> mData;
		private ImageDownloader imageDownloader;
		private View mFooterView;
		private static final int TYPE_NORMAL = 0;
		private static final int TYPE_FOOTER = 1;

		public ImageAdapter() {
			mData = new ArrayList<PhotoBean>();
			mInflater = getLayoutInflater();
			imageDownloader = ImageDownloader
					.getinstace(AlbumDetailActivity.this);
			mFooterView = getLayoutInflater().inflate(R.layout.gridview_footer,
					null);
		}

		public void add(List<PhotoBean> data, boolean append) {
			if (!append) {
				mData.clear();
			}
			mData.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// The last position, index mData.size(), is the footer; every earlier position is a
			// photo.
			return position < getCount() - 1 ? TYPE_NORMAL : TYPE_FOOTER;
		}

		@Override
		public int getCount() {
			// One more than the photo count, so even an empty album shows the footer.
			return mData.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The footer position has no item and gives null.
			return position < getCount() - 1 ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			PhotoBean photo;
			switch (getItemViewType(position)) {
			case TYPE_NORMAL:
				view = mInflater.inflate(R.layout.photo_gridview_item, parent,
						false);
				TextView info = (TextView) view
						.findViewById(R.id.photo_cell_info);
				ImageView image = (ImageView) view.findViewById(R.id.photo_cell);
				photo = mData.get(position);
				// The thumbnail comes from url_head and is loaded into this cell by
				// ImageDownloader.
				imageDownloader.download(photo.url_head, image);
				info.setText(String.format("评论:%d", photo.comment_count));
				break;
			case TYPE_FOOTER:
				// 底部加载提示
				view = new ImageView(AlbumDetailActivity.this);
				// Converts 96 dp to pixels for this display, e.g. 192 px at a density of 2; the
				// int cast drops any fraction.
				final float dim = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 96, getResources()
								.getDisplayMetrics());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) dim,
						(int) dim);
				view.setLayoutParams(lp);
				((ImageView) view).setImageResource(R.drawable.more_image);
				break;
			default:
				break;
			}
			return view;

		}
	}
}
