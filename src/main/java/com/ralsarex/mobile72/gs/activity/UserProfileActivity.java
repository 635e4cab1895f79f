/*
 * Shows a user's space page: profile basics, activity counts, entry points to blogs, moods,
 * guestbook, albums, dynamics, friends, guests and details, and actions to add or remove a friend,
 * leave a message, send an SMS or call. onCreate works out which user is shown, and whether it is
 * the signed-in user's own space, before building the views. doRetrieve then loads SpaceInfo in
 * the background, and onSuccess fills the views from it. mSpaceInfo stays null until that load
 * succeeds, so several handlers check it first, and a failed load closes the page. Friend changes
 * run as a separate task that flips the stored friend flag on success.
 */
package com.ralsarex.mobile72.gs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.data.model.SpaceInfo;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.IntentUtil;
import com.telnenix.api.school.android.ClientException;

public class UserProfileActivity extends BasetaskActivity implements View.OnClickListener{

	/**
	 * Extra key for the User; UsersActivity also uses it to open this page.
	 */
	public static final String EXTRAS_USER = "user";
	private ImageView avatar;
	private TextView name;
	private TextView sex;
	private TextView school;
	private TextView type;
	private TextView tv_count_mood;   //心情数
	private TextView tv_count_blog; //日志数
	private TextView tv_count_photo; //相册数
	private TextView tv_count_guestbook; //留言数
	private Button leavemessage_btn;
	private TextView titlebar_label;
	private TextView tv_friends,tv_userinfo;
	private RelativeLayout rl_guest,rl_friends,rl_userinfo,rl_dynamic;
	private Button back_button,setfriend_btn,sms_btn,call_btn;
	RetrieveUserSpaceTask mRetrieveTask;

	private User user;
	/**
	 * True when the shown user is the signed-in user; initview then relabels the entries and hides
	 * the tool bar.
	 */
	private boolean myspace;
	/**
	 * Null until RetrieveUserSpaceTask succeeds.
	 */
	private SpaceInfo mSpaceInfo;

	/**
	 * Opens the space page of user by putting it under EXTRAS_USER, the extra onCreate reads back.
	 */
	public static void start(Context ctx, User user) {
		final Intent intent = new Intent(ctx, UserProfileActivity.class);
		intent.putExtra(UserProfileActivity.EXTRAS_USER, user);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "mine" action uses the signed-in user; otherwise the extra's user is taken, and it
		// still counts as the user's own space when its id matches the signed-in user's id.
		if ("com.ralsarex.mobile72.gs.userprofile.mine".equals(getIntent().getAction())) {
			user = ChmobileApplication.mUser;
			myspace = true;
		} else {
			user = (User) getIntent().getExtras().get(EXTRAS_USER);
			if(user != null && user.id == ChmobileApplication.mUser.id) {
				myspace = true;				
			}
		}
		// Without a user the page only shows a message and finishes, and setContentView is
		// skipped.
		if (user == null) {
			super.onCreate(savedInstanceState);
			AlertUtil.showText(this, "找不到信息.");
			finish();
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.space);
			initview();
			doRetrieve();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A retrieve still running is cancelled, so AsyncTask never delivers its result to this
		// destroyed activity.
		if(mRetrieveTask != null && mRetrieveTask.getStatus() == AsyncTask.Status.RUNNING) {
			mRetrieveTask.cancel(true);
		}
	}

	private void initview() {			
		leavemessage_btn =(Button) findViewById(R.id.leavemessage_btn);		
		setfriend_btn = (Button) findViewById(R.id.setfriend_btn);
		sms_btn = (Button) findViewById(R.id.sms_btn);
		avatar = (ImageView) findViewById(R.id.avatar);		
		call_btn = (Button) findViewById(R.id.call_btn);
		sex = (TextView) findViewById(R.id.sex);
		tv_count_mood = (TextView) findViewById(R.id.tv_count_mood);			
		titlebar_label = (TextView) findViewById(R.id.titlebar_label);
		tv_count_blog = (TextView) findViewById(R.id.tv_count_blog);	
		type =(TextView) findViewById(R.id.type);
    tv_count_photo=(TextView) findViewById(R.id.tv_count_photo);
		name = (TextView) findViewById(R.id.name);	
		tv_count_guestbook = (TextView) findViewById(R.id.tv_count_guestbook);		
		school = (TextView)findViewById(R.id.school);
		tv_friends = (TextView) findViewById(R.id.tv_friends);		
		back_button = (Button) findViewById(R.id.back_button);
		tv_userinfo = (TextView) findViewById(R.id.tv_userinfo);
		
		rl_guest = (RelativeLayout) findViewById(R.id.rl_guest);
		rl_friends = (RelativeLayout) findViewById(R.id.rl_friends);
		rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
		rl_dynamic = (RelativeLayout) findViewById(R.id.rl_dynamic);

		leavemessage_btn.setOnClickListener(this);
		back_button.setOnClickListener(this);
		call_btn.setOnClickListener(this);
		setfriend_btn.setOnClickListener(this);
		sms_btn.setOnClickListener(this);
		
		rl_guest.setOnClickListener(this);
		rl_friends.setOnClickListener(this);
		rl_userinfo.setOnClickListener(this);
		rl_dynamic.setOnClickListener(this);

		// On the user's own space the entries read as "my details" and "my friends" and the tool
		// bar view is hidden.
		if(myspace){
			tv_userinfo.setText("我的资料");
			tv_friends.setText("我的好友");
			findViewById(R.id.tool_bar).setVisibility(View.GONE);
		}
		// Each of these entries needs the loaded space's user, so taps before the load finishes do
		// nothing.
		findViewById(R.id.blog_list_view).setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				if(mSpaceInfo != null){
					BlogListActivity.start(UserProfileActivity.this, mSpaceInfo.user);				
				}			
			}		
		});		
		findViewById(R.id.shuoshuo_list_view).setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				if(mSpaceInfo != null){
					ShuoShuoListActivity.start(UserProfileActivity.this, mSpaceInfo.user);			
				}
			}		
		});		
		findViewById(R.id.leave_message_view).setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				if(mSpaceInfo != null){
					LeaveMessageListActivity.start(UserProfileActivity.this, mSpaceInfo.user);			
				}
			}		
		});		
		findViewById(R.id.album_list_view).setOnClickListener(new View.OnClickListener(){		
			@Override
			public void onClick(View v) {
				if(mSpaceInfo != null){
					AlbumActivity.start(UserProfileActivity.this, mSpaceInfo.user);			
				}
			}		
		});
				
	}

	private void friendoperate() {
		// A new friend request starts only when the previous task has finished, so repeated taps
		// do not overlap.
		if (CleanUtil.isAsynctaskFinished(task)) {
			task = new FriendOperateTask().execute();
		}
	}
	
	/**
	 * Adds or removes the shown user as a friend depending on the current isfriend flag; it reads
	 * mSpaceInfo, so it assumes the space has loaded.
	 */
	private class FriendOperateTask extends BasetaskActivity.submitTask {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				if(!mSpaceInfo.isfriend){
					result = ChmobileApplication.client.addfriend(
							UserProfileActivity.this, user.id);
				}else{
					result = ChmobileApplication.client.deletefriend(
							UserProfileActivity.this, user.id);
				}
			} catch (ClientException e) {
				doError(e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			// Null means the call failed and doError already handled it, so the flag and the
			// button label stay as they were.
			if(result == null){	
				return;
			}			
			// A result of 1 means success: the local flag is flipped instead of reloading the
			// space, and the button is relabeled; any other result shows the returned desc.
			if (result.result == 1) {
				AlertUtil.showText(UserProfileActivity.this, "修改成功!");
				mSpaceInfo.isfriend = !mSpaceInfo.isfriend;
				setfriendbtn();
			} else {
				AlertUtil.showText(UserProfileActivity.this, result.desc);
			}
		}
	}
	
	public void doRetrieve() {
		// Skips while a retrieve is running; a finished or never-started task is replaced by a new
		// one.
		if(mRetrieveTask == null || mRetrieveTask.getStatus() != AsyncTask.Status.RUNNING) {
			mRetrieveTask  = new RetrieveUserSpaceTask();
			// user.id is boxed into the Object varargs and unboxed as Long in doInBackground.
			mRetrieveTask.execute(user.id);
		}
	}

	private class RetrieveUserSpaceTask extends AsyncTask<Object, Void, SpaceInfo> {
		@Override
		protected SpaceInfo doInBackground(Object... params) {
			final long userId = (Long) params[0];
			SpaceInfo ret = null;
			try{
				ret = ChmobileApplication.client.getUserSpaceInfo(UserProfileActivity.this, userId);
			} catch (ClientException e) {
				// Errors are only printed; the null return makes onPostExecute report the failure.
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(SpaceInfo result) {
			mProgressDialog.dismiss();
			if (result != null) {
				mSpaceInfo = result;
				onSuccess();
			} else {
				// Without space info the page has nothing to show, so it reports the failure and
				// closes.
				AlertUtil.showText(UserProfileActivity.this, "获取用户空间信息失败!");
				finish();
			}
		}
	}

	private void onSuccess() {
		ImageDownloader.getinstace(getApplicationContext()).download(mSpaceInfo.user.profile_url, avatar);
		final User u = ChmobileApplication.mUser;
		// On the user's own space the name shows "我" ("me") and setfriendbtn is skipped, so the
		// friend button keeps its layout text.
		if(u.id == mSpaceInfo.user.id){
			name.setText("我");
		}else{
			name.setText(User.getName(mSpaceInfo.user));		
			setfriendbtn();
		}
		sex.setText(mSpaceInfo.user.sex);
		type.setText(User.getType(mSpaceInfo.user.type));
		school.setText(mSpaceInfo.user.school);
		// Counts are converted to strings so that setText receives text.
		tv_count_mood.setText(String.valueOf(mSpaceInfo.count_mood));
		tv_count_blog.setText(String.valueOf(mSpaceInfo.count_blog));
		tv_count_photo.setText(String.valueOf(mSpaceInfo.count_photo));
		tv_count_guestbook.setText(String.valueOf(mSpaceInfo.count_guestbook));
	}
	
	private void setfriendbtn(){
		// The label offers the opposite of the current state: remove when already friends, add
		// otherwise.
		if(mSpaceInfo.isfriend){
			setfriend_btn.setText("删除好友");					
		}else{
			setfriend_btn.setText("加为好友");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.back_button:
	    	finish();
        break;
		  case R.id.setfriend_btn:
	    	friendoperate();
        break;
		  case R.id.leavemessage_btn:
				// The message screen is reached through an implicit action, with the target's id
				// under "userid".
				Intent intent = new Intent("com.ralsarex.mobile72.gs.write.guestbook");
				intent.putExtra("userid", user.id);
				startActivity(intent);
        break;
		  case R.id.sms_btn:
			  // SMS and call both use the tel of the user passed in, not of mSpaceInfo.user.
			  IntentUtil.startsmsIntent(this,user.tel);
        break;
		  case R.id.call_btn:
			  IntentUtil.startcallIntent(this,user.tel);        	
        break;
		  // Guests and friends both open UsersActivity, with usertype 1 and 0, the values it maps
		  // to the guest and friend lists.
		  case R.id.rl_guest:
	      	Intent inguest = new Intent(UserProfileActivity.this, UsersActivity.class);
	    		inguest.putExtra("userid", user.id);
	    		inguest.putExtra("usertype", 1);
	    		startActivity(inguest);
        break;
		  case R.id.rl_friends:
	      	Intent infriend = new Intent(UserProfileActivity.this, UsersActivity.class);
	    		infriend.putExtra("userid", user.id);
	    		infriend.putExtra("usertype", 0);
	    		startActivity(infriend);
        break;
		  case R.id.rl_userinfo:
			// Own details use the same "mine" action string that UserInfoActivity checks for the
			// signed-in user; others pass the User under "user", the extra UserInfoActivity reads.
			if(myspace){
				Intent intentinfo = new Intent("com.ralsarex.mobile72.gs.userinfo.mine");
				startActivity(intentinfo);
			}else{
				Intent intentotherinfo = new Intent(this,UserInfoActivity.class);
				intentotherinfo.putExtra("user", user);
				startActivity(intentotherinfo);
			}
        break;
		  case R.id.rl_dynamic:
			  // Ignored until the space has loaded, since it needs mSpaceInfo.user.
			  if(mSpaceInfo != null){
					DynamicListActivity.start(UserProfileActivity.this, mSpaceInfo.user);			
				}
        break;
		}
	}
	
	
}
