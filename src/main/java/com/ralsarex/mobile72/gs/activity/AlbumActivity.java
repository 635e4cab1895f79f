/*
 * Shows a user's photo albums as a grid of cover images with names, loaded page by page from the
 * school API. onCreate reads the User from the intent extras and closes with a notice if it is
 * absent; otherwise it builds the views and starts the first-page load. RetrieveTask and MoreTask
 * fetch pages in the background and both report to one shared listener. The listener tells them
 * apart by comparing against the mRetrieveTask and mMoreTask fields, then either replaces or
 * extends the adapter's list while tracking mCurrentPage and hasMore. When started with the
 * select-album action, tapping an album returns it as the activity result instead of opening it.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.Container;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.activity.base.Page;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.task.GeneraTask;
import com.ralsarex.mobile72.gs.task.TaskAdapter;
import com.ralsarex.mobile72.gs.task.TaskListener;
import com.ralsarex.mobile72.gs.task.TaskManager;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.AlbumGetAlbumsRequestParam;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity implements Page {

	private Button mBackBtn;
	private TextView mTitleView;
	private View mLoadingBar;
	private GridView mGridView;
	private ImageAdapter mAdapter;
    private TaskManager mTaskManager;//列表数据更新相关
	/**
	 * Latest first-page and next-page tasks; the shared listener finds out which kind finished by
	 * comparing the reported task with these references.
	 */
	private GeneraTask<List<Album>> mRetrieveTask;
	private GeneraTask<List<Album>> mMoreTask;	
	/**
	 * Last page loaded, starting at 1; MoreTask requests the page after it, and the counter only
	 * advances when that page returns albums.
	 */
	private int mCurrentPage = 1;
	/**
	 * Cleared when a next-page request returns an empty list, set back by a fresh first-page load,
	 * and exposed through hadMorePage.
	 */
	private boolean hasMore = true;
	private User mUser;
	
	/**
	 * Intent action; with the select-album value, a tap returns the album instead of opening it.
	 */
	private String action;
	/**
	 * Passes the user as the serializable extra "user", the key onCreate reads back.
	 */
	public static void start(Context context,User user){
		Intent starter = new Intent(context,AlbumActivity.class);
		starter.putExtra("user", user);
		context.startActivity(starter);
	}
	
	public AlbumActivity(){
		// The task manager exists from construction, before onCreate, so every task started later
		// can be registered in it.
		mTaskManager = new TaskManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle aBundle = getIntent().getExtras();
		// Without extras or a user there is nothing to show, so a notice is shown and the activity
		// finishes before any view is set up; setupView relies on mUser being non-null.
		if (aBundle == null) {
			AlertUtil.showText(this, "找不到信息.");
			finish();
		} else {
			mUser = (User) aBundle.getSerializable("user");
			if (mUser == null) {
				AlertUtil.showText(this, "找不到信息.");
				finish();
			} else {
				action = getIntent().getAction();
				setContentView(R.layout.album_layout);
				setupView();
				loadHome();
			}
		}
	}
	
	private void setupView() {
		mBackBtn = (Button) findViewById(R.id.back_button);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleView = (TextView) findViewById(R.id.title_text);
		mTitleView.setSelected(true);
		// The title reads "my albums" for the signed-in user, otherwise the user's nickname
		// followed by the albums suffix.
		if (mUser.id == ChmobileApplication.fetchMyselfId()) {
			mTitleView.setText("我的相册");
		} else {
			mTitleView.setText(mUser.nickname + "的相册");
		}
		
		mLoadingBar = findViewById(R.id.loadingBar);
		mGridView = (GridView) findViewById(R.id.image_grid);
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // In selection mode any album, even an empty one, is returned with RESULT_OK and
                // the activity closes; otherwise only albums with size above zero open the detail
                // screen, so tapping an empty album does nothing.
                Album album = (Album) parent.getItemAtPosition(position);
                if(album != null){
                	if("com.ralsarex.mobile72.gs.photo.selectalbum".equals(action)){
                		Intent data = new Intent();
						data.putExtra("album", album);
						setResult(RESULT_OK, data);
						finish();
                	}else if(album.size > 0){
                		AlbumDetailActivity.start(AlbumActivity.this,album.aid, mUser);
                	}
                }
            }
        });
	}
	
	public void showProgress(){
		mLoadingBar.setVisibility(View.VISIBLE);
	}
	public void hideProgress(){
		mLoadingBar.setVisibility(View.GONE);
	}
	
	@Override
	public void loadHome() {
		// A new task is created for each load because an AsyncTask instance runs only once; a call
		// made while the previous first-page load is still RUNNING is ignored rather than starting
		// a second request.
		if (mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING){
			mRetrieveTask = new RetrieveTask();
			// The field is set and the listener attached before execute(), so the listener's
			// identity checks can already match this task.
			mRetrieveTask.setTaskListener(mListener);
			mRetrieveTask.execute();
			mTaskManager.addTask(mRetrieveTask);
		}
	}

	@Override
	public void loadNextPage() {
		// 加载更多
		if (mMoreTask == null
				|| mMoreTask.getStatus() != AsyncTask.Status.RUNNING) {
			mMoreTask = new MoreTask();
			mMoreTask.setTaskListener(mListener);
			mMoreTask.execute();
			mTaskManager.addTask(mMoreTask);
		}
	}

	@Override
	public void setCurrentPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}

	@Override
	public int getCurrentPage() {
		return this.mCurrentPage;
	}

	@Override
	public boolean hadMorePage() {
		return hasMore;
	}
	
	/**
	 * Shared by both task kinds; every branch compares the task with the current field values.
	 */
	private TaskListener<List<Album>> mListener = new TaskAdapter<List<Album>>(){
		@Override
		public void onPreExecute(GeneraTask<List<Album>> task) {
			// Only a first-page load resets the paging state, so a refresh starts again from page
			// 1 and assumes more pages exist.
			if(task == mRetrieveTask){
				hasMore = true;
				setCurrentPage(1); 
			}
		}
		@Override
		public void onPostExecute(GeneraTask<List<Album>> task,
				List<Album> result) {
			// The loading bar is hidden for every finished task, whatever the result.
			hideProgress();
            if(task == mRetrieveTask){
            	// First page: a non-empty list replaces the grid contents, an empty list keeps the
            	// old contents and shows a no-albums notice, and null means the request failed.
            	if (result != null) {
    				if (0 < result.size()) {
    					mAdapter.addNew(result);
    				} else {
    					AlertUtil.showText(AlbumActivity.this, "没有任何相册");
    				}
    			} else {
    				AlertUtil.showText(AlbumActivity.this, "获取相册失败");
    			}
            }else if(task == mMoreTask){
            	// A non-empty next page is appended and the counter advanced, e.g. from 1 to 2
            	// after page 2 arrives; an empty page marks the end, while null leaves both
            	// hasMore and the counter unchanged, so the same page is requested again next
            	// time.
            	if (result != null) {
    				if (0 < result.size()) {
    					mAdapter.addMore(result);
    					setCurrentPage(getCurrentPage() + 1);
    				} else {
    					hasMore = false;
    					AlertUtil.showText(AlbumActivity.this, "没有更多相册了");
    				}
    			} else {
    				AlertUtil.showText(AlbumActivity.this, "获取相册失败");
    			}
            }
		}
    	
    };
    
	private class RetrieveTask extends GeneraTask<List<Album>>{

		@Override
		public List<Album> _doInBackground(Object... params)
				throws ClientException {
			// Always asks for page 1 of the user's albums, whatever mCurrentPage holds.
			AlbumGetAlbumsRequestParam ap = new AlbumGetAlbumsRequestParam(1, mUser.id);
			return getApi().getAlbums(AlbumActivity.this, ap.getParams());
		}
		
	}
	
	private class MoreTask extends GeneraTask<List<Album>>{

		@Override
		public List<Album> _doInBackground(Object... params)
				throws ClientException {
			// Requests the page after the last loaded one, e.g. page 3 when mCurrentPage is 2; the
			// counter itself only moves in the listener once albums arrive.
			AlbumGetAlbumsRequestParam ap = new AlbumGetAlbumsRequestParam(getCurrentPage() + 1, mUser.id);
			return getApi().getAlbums(AlbumActivity.this, ap.getParams());
		}
		
	}
	/**
	 * Backs the grid with an in-memory list and implements Container so that task results can
	 * replace or extend it.
	 */
	private class ImageAdapter extends BaseAdapter implements Container<Album>{
		
		private ArrayList<Album> albums;
		private ImageDownloader imageLoader;
		public ImageAdapter() {
			albums = new ArrayList<Album>();
			imageLoader = ImageDownloader.getinstace(AlbumActivity.this);
		}
		
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int posotion) {
			return albums.get(posotion);
		}

		@Override
		public long getItemId(int posotion) {
			// Positions double as item ids.
			return posotion;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
	            // Newly inflated cells keep a ViewHolder in their tag, so recycled cells skip the
	            // findViewById lookups.
	            if (convertView == null) {
	                convertView = getLayoutInflater().inflate(R.layout.album_cover, null);
	                holder = new ViewHolder();
	                holder.imageView = (ImageView) convertView.findViewById(R.id.album_cover_image);
	                holder.textView = (TextView) convertView.findViewById(R.id.album_name);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            Album album = albums.get(position);
	            // An album without a cover URL gets its image cleared, so a recycled cell does not
	            // keep another album's cover.
	            if(!TextUtils.isEmpty(album.url)){
	            	imageLoader.download(album.url, holder.imageView);
	            } else {
	            	holder.imageView.setImageDrawable(null);
	            }
	            holder.textView.setText(album.name);

	            return convertView;
		}
		
		 private class ViewHolder {
			 	ImageView imageView;
	            TextView textView;
	     }

		@Override
		public void addNew(List<Album> ts) {
			// Clearing first makes a refresh replace the previous albums rather than duplicate
			// them.
			albums.clear();
			albums.addAll(ts);
			notifyDataSetChanged();
		}

		@Override
		public void addMore(List<Album> ts) {
			albums.addAll(ts);
			notifyDataSetChanged();
		}
	}
}
