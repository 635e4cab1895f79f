/*
 * Shows one stream item of the user passed in the intent extras: a list header filled from a
 * background detail fetch, a paged comment list below it, and bottom frames for commenting,
 * sharing and forwarding. onCreate checks the extras, builds the views and calls doDetail. When
 * the detail arrives, onFetchDetailSuccess fills the header, loadHome fetches the first comment
 * page and the float menu panel is shown. Scrolling to the end calls loadNextPage, and a chosen
 * float menu item opens its frame, whose commit starts a submit task. Every task is registered
 * with mTaskManager so onDestroy can cancel them all.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.UserProfileActivity;
import com.ralsarex.mobile72.gs.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.gs.activity.adapter.OnUserProfileImageClick;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.task.GeneraTask;
import com.ralsarex.mobile72.gs.task.TaskAdapter;
import com.ralsarex.mobile72.gs.task.TaskListener;
import com.ralsarex.mobile72.gs.task.TaskManager;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.DateFormatUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.widget.CommonFrame;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.comment.CommentBean;
import com.telnenix.api.school.android.common.StreamBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the fetch calls, the header view, the template string and the float menu
 * flags, and may override the submit hooks near the end of the class.
 */
public abstract class StreamDetailBaseActivity<T extends StreamBean> extends BaseActivity implements Page, OnFloatMenuSelectedListener{
	
	public static final String EXTRAS_USER = "stream_user";
	
	/**
	 * Bit flags, so getFloatMenus can combine them with |. Each also serves as the view id of the
	 * matching frame in addFrame, which lets showFrame(int) find it.
	 */
	public static final int FLOAT_MENU_COMMENT = 1 << 0;
	public static final int FLOAT_MENU_FORWARD = 1 << 1;
	public static final int FLOAT_MENU_SHARE = 1 << 2;
	
	private ListView mListView;
	private View mFooterView;
	protected View mHeaderView;
	private TextView mFooterTextView;
	private ProgressBar mFooterGIF;
	
	/**
	 * Holds the comment, share and forward frames in the order initFrames adds them; each is also
	 * a child of mBottomContent.
	 */
	private List<CommonFrame> mFrames = new ArrayList<CommonFrame>();
	private FrameLayout mBottomContent;
	private FloatMenuPanel mFloatMenuPanel;
	
	private CommentListAdapter mCommentAdapter;
	
	protected User mUser;
	private GeneraTask<T> mDetailTask;
	private GeneraTask<Result> mShareTask;
	private GeneraTask<Result> mForwardTask;
	private GeneraTask<Result> mCommentTask;
	private GeneraTask<List<CommentBean>> mRetrieveTask;
	private GeneraTask<List<CommentBean>> mMoreTask;
	private GeneraTask<Result> mOverloadTask;
	
	/**
	 * Page number kept through the Page interface; a first-page load resets it and each non-empty
	 * extra page adds one.
	 */
	private int mCurrentPage = DEFAULT_PAGE;
	/**
	 * Cleared when a next-page load returns an empty list, which stops the scroll listener from
	 * asking for more until a first-page load resets it.
	 */
	private boolean mHasMore = true;
	
	private ProgressDialog mProgressDialog;

	private TaskManager mTaskManager = new TaskManager();
	
	protected abstract String getTemplate();
	protected abstract void checkLayer(Bundle extra);
	
	/**
	 * The three fetch methods below run inside the tasks' _doInBackground, not on the UI thread.
	 */
	protected abstract List<CommentBean> getFirstPage() throws ClientException;
	protected abstract T getDetail() throws ClientException;
	protected abstract List<CommentBean> getNextPage() throws ClientException;

	protected abstract View getHeaderView();
	
	protected abstract String getStreamType();
	
	/**
	 * Default 0 means no float menu items are added. Example: returning FLOAT_MENU_COMMENT |
	 * FLOAT_MENU_SHARE gives 5, which adds the comment and share items.
	 */
	protected int getFloatMenus(){
		return 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		
		// With no extras or no user, the activity finishes before setContentView, so no views,
		// frames or tasks are ever created.
		if(extra == null){
			AlertUtil.showText(this,"找不到信息!");
			finish();
			return ;
		}
		
		mUser = (User)extra.getSerializable(EXTRAS_USER);
		
		if(mUser == null){
			AlertUtil.showText(this,"找不到信息!");
			finish();
			return ;
		}
		
		// Subclasses read their own extras here, before any view is built.
		checkLayer(extra);
		
		setContentView(R.layout.stream_template);
		String masterName = "";
		// The title reads as the owner's name joined to getStreamType() by the format below, with
		// the first-person word used when the viewer owns the stream.
		boolean isMine = ChmobileApplication.fetchMyselfId() == mUser.id;
		if(isMine){
			masterName = "我";
		}else{
			masterName = mUser.nickname;
		}
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(MessageFormat.format("{0}的{1}", masterName,getStreamType()));
		titleText.setSelected(true);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout floatMenuLayout = (LinearLayout) findViewById(R.id.float_menu_layout);
		
		mFloatMenuPanel = new FloatMenuPanel(this, floatMenuLayout);
		mFloatMenuPanel.setOnFloatMenuSelectedListener(this);
		mBottomContent = (FrameLayout) findViewById(R.id.bottom_container);
		mProgressDialog = new ProgressDialog(this);
		// The frames must exist before the detail fetch starts, because the submit listeners and
		// showFrame rely on mFrames.
		initFrames();
		setupListView();
		registerListView(mListView);
		doDetail();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so mFloatMenuPanel already exists when the items are added.
		onCreateFloatMenu(getFloatMenus());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTaskManager.cancleAll();
		// A cancelled submit never dismisses its dialog, so it is dismissed here.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoticon panel, then closes the shown frame and brings the
		// float panel back; the key is consumed only when some frame is shown, otherwise normal
		// back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			for (CommonFrame frame : mFrames) {
				if(frame.isShown()){
					if(frame.isShowEmoticonPanel()){
						frame.hideEmoticonPanel();
					}else{
						frame.hideFrame();
						mFloatMenuPanel.show();
					}
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void loadHome() {
		// A second call while a first-page load is running is ignored. Both page loads share
		// mTaskListener, which tells them apart by comparing the task against these fields.
		if (mRetrieveTask != null && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mRetrieveTask = new RetrieveTask();
		mRetrieveTask.setTaskListener(mTaskListener);
		mRetrieveTask.execute();
		mTaskManager.addTask(mRetrieveTask);
	}

	@Override
	public void loadNextPage() {
		if (mMoreTask != null && mMoreTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mMoreTask = new MoreTask();
		mMoreTask.setTaskListener(mTaskListener);
		mMoreTask.execute();
		mTaskManager.addTask(mMoreTask);
	}
	
	@Override
	public void onFloatMenuSelected(FloatMenuItem item) {
		switch(item.getItemId()){
			case FLOAT_MENU_COMMENT:
				showFrame(FLOAT_MENU_COMMENT);
				hideFloatPanel();
				break;
			case FLOAT_MENU_FORWARD:
				showFrame(FLOAT_MENU_FORWARD);
				hideFloatPanel();
				break;
			case FLOAT_MENU_SHARE:
				showFrame(FLOAT_MENU_SHARE);
				hideFloatPanel();
				break;
		}
	}
	
	private class CommentListAdapter extends CommonListAdapter<CommentBean>{

		public CommentListAdapter(Activity ctx) {
			super(ctx);
		}
		
		@Override
		public void bindView(int position, CommonViewHolder holder, final CommentBean data) {
			// Comment rows reuse the shared list row layout, so its count views are hidden here.
			holder.commentCountView.setVisibility(View.GONE);
			holder.shareCountView.setVisibility(View.GONE);
			String profile = data.user.profile_url;
			
			// The avatar is downloaded only when a profile URL is present.
			if(!TextUtils.isEmpty(profile)){
				mImageLoader.download(profile, holder.profileView);
			}
			holder.profileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mUserImageClkListener != null){
						mUserImageClkListener.onClick(v, data.user);
					}
				}
			});
			
			holder.titleView.setText(data.user.name);
			
			// If the time does not parse with this pattern, the raw time string is shown instead
			// of a relative date.
			try {
				Date date = DateFormatUtil.parseDate(data.time, "yyyy-MM-dd HH:mm:ss");
				holder.dateView.setText(DateFormatUtil.getRelativeDate(date));
			} catch (ClientException e) {
				holder.dateView.setText(data.time);
			}
			
			holder.contentView.setText(mFace.replaceFace(data.getContent(), StreamDetailBaseActivity.this.getResources()));
		}
	}
	
	public void initFrames(){
		
		// Empty comment text is refused with a message, while share and forward below turn empty
		// or null text into "" and submit anyway.
		CommonFrame frame = CommonFrame.createCommentFrame(this,new CommonFrame.OnCommitBtnClick() {
			@Override
			public void onCommit(String content) {
				if(TextUtils.isEmpty(content)){
					AlertUtil.showText(StreamDetailBaseActivity.this, "评论内容不能为空");
				}else{
					doComment(content);
				}
			}
		});
		addFrame(frame, FLOAT_MENU_COMMENT);
		
		frame = CommonFrame.createShareFrame(this,new CommonFrame.OnCommitBtnClick() {
			@Override
			public void onCommit(String content) {
				if(TextUtils.isEmpty(content)){
					content = "";
				}
				doShare(content);
			}
		});
		addFrame(frame, FLOAT_MENU_SHARE);
		
		frame = CommonFrame.createForwardFrame(this,new CommonFrame.OnCommitBtnClick() {
			@Override
			public void onCommit(String content) {
				if(TextUtils.isEmpty(content)){
				 content = "";
				 }
				 doForward(content);
			}
		});
		addFrame(frame, FLOAT_MENU_FORWARD);
		
	}
	
	public void showFrame(int frameId){
		// Opens only the first frame whose id matches; no match does nothing.
		for(int i = 0, size = mFrames.size();i < size;i++){
			CommonFrame frame = mFrames.get(i);
			if(frameId == frame.getId()){
				frame.showFrame();
				return;
			}
		}
	}
	
	private void clearFrameInput(){
		for(int i = 0, size = mFrames.size();i < size;i++){
			CommonFrame frame = mFrames.get(i);
			frame.clear();
		}
	}
	
	private void hideFrames(){
		for(int i = 0, size = mFrames.size();i < size;i++){
			CommonFrame frame = mFrames.get(i);
			frame.hideFrame();
		}
	}
	
	@Override
	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	@Override
	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public boolean hadMorePage() {
		return mHasMore;
	}
	
	private void setupListView() {
        mListView = (ListView) findViewById(R.id.list);
        
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        mHeaderView = getHeaderView();
        mListView.addHeaderView(mHeaderView);
        
        mFooterView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        // The footer shows loading status and is not selectable.
        mListView.addFooterView(mFooterView, null, false);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.ask_for_more);
        mFooterTextView.setText("");
        mFooterGIF = (ProgressBar) mFooterView.findViewById(R.id.rectangleProgressBar);
        mCommentAdapter = new CommentListAdapter(this);
        mCommentAdapter.setOnUserImageClickListener(new OnUserProfileImageClick() {
			@Override
			public void onClick(View view, User user) {
				UserProfileActivity.start(StreamDetailBaseActivity.this, user);
			}
		});
        mListView.setAdapter(mCommentAdapter);
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only scroll events where the first visible row changed are checked, so repeated
                // callbacks at the same position do not keep starting loads. Example: first=5,
                // visible=10, total=15 gives 15 >= 15, so the next page loads if hadMorePage is
                // true; the total counts header and footer.
                if (firstVisibleItem != mFirstVisibleItem) {
                    mFirstVisibleItem = firstVisibleItem;
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && hadMorePage()) {
                        loadNextPage();
                    }
                } else {
                    mFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }
	
	private void registerListView(ListView listView) {
	}
	
	/*-----------------------------------------------操作开始---------------------------------------------------*/
	public void doShare(String content) {
		// All submit methods skip a call while their own task is still running; each shares
		// mCommentListener, which shows the progress dialog and reports the result.
		if (mShareTask != null && mShareTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mShareTask = new ShareTask(content);
		mShareTask.setTaskListener(mCommentListener);
		mShareTask.execute();
		mTaskManager.addTask(mShareTask);
	}
	
	public void doForward(String content) {
		if (mForwardTask != null && mForwardTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mForwardTask = new ForwardTask(content);
		mForwardTask.setTaskListener(mCommentListener);
		mForwardTask.execute();
		mTaskManager.addTask(mForwardTask);
	}

	public void doComment(String content) {
		if (mCommentTask != null && mCommentTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mCommentTask = new CommentTask(content);
		mCommentTask.setTaskListener(mCommentListener);
		mCommentTask.execute();
		mTaskManager.addTask(mCommentTask);
	}
	 
	/**
	 * Also called after a successful comment, so the header and then, through mDetailTaskListener,
	 * the first comment page are fetched again.
	 */
	public void doDetail() {
		if (mDetailTask != null && mDetailTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mDetailTask = new DetailTask();
		mDetailTask.setTaskListener(mDetailTaskListener);
		mDetailTask.execute();
		mTaskManager.addTask(mDetailTask);
	}
	
	/**
	 * Parallel to FLOAT_MENU_DRAWABLE: the same index gives a flag and its icon, so both arrays
	 * must keep the same order and length.
	 */
	private static final int[] FLOAT_MENUS = new int[]{ FLOAT_MENU_COMMENT,
														FLOAT_MENU_FORWARD,
														FLOAT_MENU_SHARE};
	
	private static final int[] FLOAT_MENU_DRAWABLE = new int[]{ R.drawable.float_menu_comment,
		R.drawable.float_menu_forward,
		R.drawable.float_menu_share};
	
	protected void onCreateFloatMenu(int itemFlags){
		// Example: itemFlags 5 adds comment (1 & 5 = 1) and share (4 & 5 = 4) but not forward (2 &
		// 5 = 0); the array index i is passed as the item's position.
		for(int i = 0;i < FLOAT_MENUS.length;i++){
			
			if(inFloatMenus(FLOAT_MENUS[i], itemFlags)){
				mFloatMenuPanel.add(FLOAT_MENUS[i], i, FLOAT_MENU_DRAWABLE[i], "");
			}
		}
	}
	
	private boolean inFloatMenus(int i, int flags){
		return (i & flags) != 0;
	}
	
	protected void addFrame(CommonFrame frame,int id){
		// The id must be one of the FLOAT_MENU flags for onFloatMenuSelected to reach this frame.
		frame.setId(id);
		mFrames.add(frame);
		mBottomContent.addView(frame);
	}
	
	public void showFrame(CommonFrame target)
	{
		// Hides every frame other than target; target itself is hidden if already shown and made
		// visible otherwise, so a repeated call toggles it.
		for (CommonFrame frame : mFrames) {
			if ((frame != target) || (target.isShown())){
				frame.hideFrame();
			}else{
				target.setVisibility(View.VISIBLE);
			}
		}
	}

	public void showFloatPanel()
	{
		mFloatMenuPanel.show();
	}

	public void hideFloatPanel()
	{
		mFloatMenuPanel.hide();
	}
	
	protected void doOverLoad(){
		if (mOverloadTask != null && mOverloadTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		mOverloadTask = new OverloadTask();
		mOverloadTask.setTaskListener(mCommentListener);
		mOverloadTask.execute();
		mTaskManager.addTask(mOverloadTask);
	}
	
	/*-----------------------------------------------操作完毕，模板开始---------------------------------------------------*/
	public static class Template{
		public static final String ELEMENT_USER = "user";
		public static final String ELEMENT_TITLE = "title";
		public static final String ELEMENT_CONTENT = "content";
		public static final String ELEMENT_COMMENT = "comment";
		public static final String ELEMENT_TOP_DATE = "top_date";
		public static final String ELEMENT_BOTTOM_DATE = "bottom_date";
	}
	
	private class RetrieveTask extends GeneraTask<List<CommentBean>> {
		@Override
		public List<CommentBean> _doInBackground(Object... params) throws ClientException {
			return getFirstPage();
		}
	}
	
	private class MoreTask extends GeneraTask<List<CommentBean>> {
		@Override
		public List<CommentBean> _doInBackground(Object... params) throws ClientException {
			return getNextPage();
		}
	}
	
	/**
	 * Result goes to mDetailTaskListener; a null result there means the fetch failed.
	 */
	private class DetailTask extends GeneraTask<T> {
		@Override
		public T _doInBackground(Object... params) throws ClientException {
			return getDetail();
		}
	}
	
	private class OverloadTask extends GeneraTask<Result> {
		@Override
		public Result _doInBackground(Object... params) throws ClientException {
			return overload();
		}
	}
	
	private class ShareTask extends GeneraTask<Result> {
		
		private String content;
		
		public ShareTask(String content){
			this.content = content;
		}
		
		@Override
		public Result _doInBackground(Object... params) throws ClientException {
			return share(content);
		}
	}
	
	private class ForwardTask extends GeneraTask<Result> {
		
		private String content;
		
		public ForwardTask(String content){
			this.content = content;
		}
		
		@Override
		public Result _doInBackground(Object... params) throws ClientException {
			return forward(content);
		}
	}
	
	private class CommentTask extends GeneraTask<Result> {
		
		private String content;
		
		public CommentTask(String content){
			this.content = content;
		}
		
		@Override
		public Result _doInBackground(Object... params) throws ClientException {
			return sendComment(content);
		}
	}
	
	private TaskListener<T> mDetailTaskListener = new TaskAdapter<T>(){

		@Override
		public void onPreExecute(GeneraTask<T> task) {
		}

		@Override
		public void onPostExecute(GeneraTask<T> task, T result) {
			// The loading bar is hidden whether or not the fetch succeeded.
			findViewById(R.id.loadingBar).setVisibility(View.GONE);
			if(result != null){
				onFetchDetailSuccess(result);
				loadHome();
				showFloatPanel();
			}else{
				AlertUtil.showText(StreamDetailBaseActivity.this, "获取信息失败");
				// Without a detail there is nothing to show, so the screen closes.
				finish();
			}
		}
	};
	
	protected void onFetchDetailSuccess(T content) {
		String type = content.getMimeType();
		String template = getTemplate();
		// Elements are matched case-insensitively and unknown names are skipped, so with
		// "user;title;content" only those three parts are filled; a repeated name is applied
		// again.
		String[] elements = template.split(";");
		for (String element : elements) {
			if (element.equalsIgnoreCase(Template.ELEMENT_USER)) {
				ImageView profileImage = (ImageView) mHeaderView.findViewById(R.id.profile_image);
				if(!TextUtils.isEmpty(mUser.profile_url)){
					ImageDownloader.getinstace(this).download(mUser.profile_url, profileImage);
				}
				profileImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserProfileActivity.start(StreamDetailBaseActivity.this, mUser);
					}
				});
				TextView nameText = (TextView) mHeaderView.findViewById(R.id.name_text);
				nameText.setText(mUser.nickname);
				TextView detailInfoText = (TextView) mHeaderView.findViewById(R.id.detail_info_text);
				detailInfoText.setText(mUser.getDetailInfo());
			} else if (element.equalsIgnoreCase(Template.ELEMENT_TITLE)) {
				TextView titleText = (TextView) mHeaderView.findViewById(R.id.content_title_text);
				// An empty title hides the title view instead of showing blank text.
				if(TextUtils.isEmpty(content.getTitle())){
					titleText.setVisibility(View.GONE);
				}else{
					titleText.setVisibility(View.VISIBLE);
					titleText.setText(content.getTitle());
				}
			} else if (element.equalsIgnoreCase(Template.ELEMENT_TOP_DATE)) {
				View contentDate = mHeaderView.findViewById(R.id.date_wrapper_top);
				contentDate.setVisibility(View.VISIBLE);
				TextView dateText = (TextView) contentDate.findViewById(R.id.date_text);
				dateText.setText(content.getTimestamp());
			} else if (element.equalsIgnoreCase(Template.ELEMENT_CONTENT)) {
				// For "text" the content is shown through formatContent; for "image" the content
				// string is used as the image URL; any other type leaves both views as they are.
				if ("text".equals(type)) {
					TextView contentText = (TextView) mHeaderView.findViewById(R.id.content_text);
					contentText.setText(formatContent(content.getContent()));
					contentText.setVisibility(View.VISIBLE);
				} else if ("image".equals(type)) {
					ImageView contentImage = (ImageView) mHeaderView.findViewById(R.id.content_image);
					contentImage.setVisibility(View.VISIBLE);
					ImageDownloader.getinstace(this).download(content.getContent(), contentImage);
				}
			} else if (element.equalsIgnoreCase(Template.ELEMENT_BOTTOM_DATE)) {
				View contentDate = mHeaderView.findViewById(R.id.date_wrapper_buttom);
				contentDate.setVisibility(View.VISIBLE);
				TextView dateText = (TextView) contentDate.findViewById(R.id.date_text);
				dateText.setText(content.getTimestamp());
			} else if (element.equalsIgnoreCase(Template.ELEMENT_COMMENT)) {
				TextView commentCountText = (TextView) mHeaderView.findViewById(R.id.comment_count_text);
				// The count fills a text pattern built with MessageFormat, e.g. 12 becomes "12"
				// followed by the pattern's suffix.
				commentCountText.setText(MessageFormat.format("{0}条评论", content.getCommentCount()));
			}
		}
	}

	/**
	 * Hook for subclasses to add spans; the default only wraps the plain text.
	 */
	protected Spanned formatContent(String content){
		return new SpannableString(content);
	}
	
	private TaskListener<List<CommentBean>> mTaskListener = new TaskAdapter<List<CommentBean>>() {
		@Override
		public void onPreExecute(GeneraTask<List<CommentBean>> task) {
			mFooterTextView.setText("正在加载...");
			mFooterGIF.setVisibility(View.VISIBLE);
			// Only a first-page load resets paging, so a later next-page load starts counting from
			// DEFAULT_PAGE again.
			if (task == mMoreTask) {
				// do nothing;
			} else if (task == mRetrieveTask) {
				mCurrentPage = DEFAULT_PAGE;
				mHasMore = true;
			}
		}

		@Override
		public void onPostExecute(GeneraTask<List<CommentBean>> task, List<CommentBean> result) {
			mFooterGIF.setVisibility(View.GONE);
			mFooterTextView.setText("");
			if (task == mRetrieveTask) {
				// A null first page leaves the list unchanged; an empty one shows a no-comments
				// message in the footer.
				if (result != null) {
					int count = result.size();
					if (count > 0) {
						mCommentAdapter.addNew(result);
					} else {
						mFooterTextView.setText("暂时还没有评论");
					}
				}
			} else if (task == mMoreTask) {
				if(result != null){
					int count = result.size();
					if (count > 0) {
						mCommentAdapter.addMore(result);
						// The page number rises only when a page actually brought comments.
						mCurrentPage++;
						mFooterTextView.setText("");
					} else {
						AlertUtil.showText(StreamDetailBaseActivity.this, "没有更多评论了");
						mHasMore = false;
					}
				}else{
					AlertUtil.showText(StreamDetailBaseActivity.this, "加载更多失败");
				}
			}
		}
	};
	private TaskListener<Result> mCommentListener = new TaskAdapter<Result>(){
		@Override
		public void onPreExecute(GeneraTask<Result> task) {
			mProgressDialog.setMessage("正在提交数据...");
			mProgressDialog.show();
		}

		@Override
		public void onPostExecute(GeneraTask<Result> task, Result result) {
			
			mProgressDialog.dismiss();
			String itemName = "";
			// The label is picked by comparing the finished task with the four submit fields; a
			// task matching none leaves the label empty.
			if(task == mCommentTask){
				itemName = "评论";
			}else if(task == mShareTask){
				itemName = "分享";
			}else if(task == mOverloadTask){
				itemName = "转载";
			}else if(task == mForwardTask){
				itemName = "转发";
			}

			String successTitle = MessageFormat.format("{0}成功", itemName);
			String failTitle = MessageFormat.format("{0}失败", itemName);
			
			if(result != null){
				// A result value of 1 counts as success; any other value shows the failure text
				// with result.desc, and the frame stays open so its input is kept.
				if(result.result == 1){
					hideFrames();
					showFloatPanel();
					AlertUtil.showText(StreamDetailBaseActivity.this, successTitle);
					// 评论成功，刷新评论列表
					if(task == mCommentTask){
						doDetail();
					}
				}else{
					AlertUtil.showText(StreamDetailBaseActivity.this, failTitle + " 原因:" + result.desc);
				}
			}else{
				AlertUtil.showText(StreamDetailBaseActivity.this, failTitle);
			}
		}
	};
	
	/**
	 * Default submit hooks return null, which mCommentListener reports as a failure; subclasses
	 * override the ones their float menus offer.
	 */
	protected Result overload() throws ClientException{
		return null;
	}
	
	protected Result share(String content) throws ClientException{
		return null;
	}
	
	protected Result forward(String content) throws ClientException{
		return null;
	}
	
	protected Result sendComment(String comment) throws ClientException{
		return null;
	}
}
