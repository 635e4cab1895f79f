/*
 * Shows the signed-in user's nickname and avatar from the application-wide user object and opens
 * screens for changing the nickname, the password or the avatar. Each change is started with
 * startActivityForResult under its own request code. onActivityResult refreshes the nickname from
 * the shared user object. For the avatar it clears the cached image, reloads it and broadcasts the
 * change. A password result matches no case, so nothing on this screen is refreshed.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BaseActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.ImageDownloader;
import com.ralsarex.mobile72.gs.util.TextUtil;

public class PersonalDataActivity  extends BaseActivity {
	static final String TAG="PersonalDataActivity";
	/**
	 * Request codes that tell onActivityResult which child screen is returning.
	 */
	private final int REQUEST_NICKNAME=0;
    private final int REQUEST_PASSWORD=1;
    private final int REQUEST_AVATAR=2;
    private TextView mNickname;
    private User user;
    private ImageView mHeadImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data_set);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Holds the same object as ChmobileApplication.mUser at this point, so the nickname
		// PersonalNickActivity writes into that object appears when setnickname runs again.
		user=ChmobileApplication.mUser;
		mNickname=(TextView)findViewById(R.id.personal_nickname);
		mHeadImage=(ImageView)findViewById(R.id.personal_head_image);
		setnickname();
		setavatar();
		
		findViewById(R.id.personal_head_wrapper).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChoseImageDialog();
			}
		});
		findViewById(R.id.personal_nick_wrapper).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalDataActivity.this,PersonalNickActivity.class), REQUEST_NICKNAME);
				
			}
		});
		findViewById(R.id.personal_password_wrapper).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalDataActivity.this,PersonalPasswordActivity.class), REQUEST_PASSWORD);
			}
		});
	}
	private void showChoseImageDialog(){
    	ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,this.getResources().getStringArray(R.array.takePhoto_method));
    	AlertDialog dialog = new AlertDialog.Builder(this)
    									.setTitle(R.string.takePhoto)
    									.setAdapter(adapter, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The avatar screen is reached through an implicit
												// action string, and "type" tells it which list
												// entry was picked.
												Intent intent = new Intent("com.ralsarex.mobile72.gs.photo.avatar");
												intent.putExtra("type", which);
												switch(which){
												
												// Only the first two entries of the takePhoto_method
												// array start the avatar screen; any other index
												// just closes the dialog.
												case 0:
												case 1:
													startActivityForResult(intent, REQUEST_AVATAR);
													break;
												default:
													break;
												}
											}
										}).create();
				dialog.show();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUEST_NICKNAME:
				setnickname();
				break;
			case REQUEST_AVATAR:
				// ImageDownloader.detelefile is given the current profile URL before setavatar
				// requests the image again.
				ImageDownloader.detelefile(user.profile_url);
				setavatar();
				// Components registered for this action are notified that the avatar has changed.
				sendBroadcast(new Intent("com.ralsarex.mobile72.gs.changeavatar"));
				break;
			default:
				break;
			}
		}
	}
	private void setnickname() {
		mNickname.setText(TextUtil.checkstringnull(user.nickname));
	}
	private void setavatar(){
		ImageDownloader.getinstace(
				getApplicationContext()
				).download(
						user.profile_url, 
						mHeadImage
						);
	}
}
