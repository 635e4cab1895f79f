/*
 * Gets one photo, either from the camera (type extra 0) or the gallery (type 1), and copies it
 * into FileUtil.PHOTO under a new file name. It compresses the copy, shows a 240x240 preview, lets
 * the user rotate it, and uploads it either as the profile image (avatar action) or to an album
 * with a caption. mfilename is the state shared by saveImage, setImageView, the rotate buttons and
 * sendphototask, and a null value blocks both preview and upload. Calls run in this order:
 * onCreate launches the picker, onActivityResult saves and previews the image, the upload button
 * starts the task, and a successful upload finishes the activity.
 */
package com.ralsarex.mobile72.gs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.BitmapUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.LogUtil;
import com.telnenix.api.school.android.ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * In avatar mode the album and caption views are hidden and the image goes to profileimage; in any
 * other mode it goes to uploadPhoto.
 */
@SuppressLint("NewApi")
public class SendPhotoActivity extends BasetaskActivity implements View.OnClickListener {
	static final String TAG = "SendPhotoActivity";
	private TextView photo_album_name;
	private TextView photo_album_name_label;
	/**
	 * Set only by the album picker (request 3); while it is null the upload sends album id -1.
	 */
	Album album;
	private EditText editText;
	private Button change_photo_album;
	private ImageView imageView;
	private Button upload_button;
	private Button back_button;
	private Button cancle_button;
	/**
	 * The camera writes its full image here through EXTRA_OUTPUT, and onDestroy deletes it.
	 */
	protected File sdcardTempFile;
	/**
	 * Name of the copied image inside FileUtil.PHOTO, or null when no usable image exists yet or
	 * the copy failed.
	 */
	private String mfilename;
	/**
	 * The type extra defaults to 0, so a missing extra opens the camera; any value other than 0 or
	 * 1 launches nothing.
	 */
	private int phototype = 0;
	/**
	 * Compared with the avatar action string in several places to switch between profile-image
	 * mode and album mode.
	 */
	private String action;
	private LinearLayout ll_rotate;
	private ImageButton anticlockwise_btn;
	private ImageButton clockwise_btn;
	private Animation.AnimationListener animationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photo);
		back_button = (Button) findViewById(R.id.back_button);
		photo_album_name = (TextView) findViewById(R.id.photo_album_name);
		editText = (EditText) findViewById(R.id.editText);
		change_photo_album = (Button) findViewById(R.id.change_photo_album);
		imageView = (ImageView) findViewById(R.id.imageView);
		upload_button = (Button) findViewById(R.id.upload_button);
		photo_album_name_label = (TextView) findViewById(R.id.photo_album_name_label);
		cancle_button = (Button) findViewById(R.id.cancle_button);
		upload_button.setOnClickListener(this);
		back_button.setOnClickListener(this);
		change_photo_album.setOnClickListener(this);
		cancle_button.setOnClickListener(this);
		// The photo folder is checked before any file inside it is written, both the camera target
		// and the later copy.
		FileUtil.checksdfilepath(FileUtil.PHOTO);
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		action = this.getIntent().getAction();
		phototype = this.getIntent().getIntExtra("type", 0);
		if (phototype == 0) {
			starttakepictrue();
		} else if (phototype == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 调用图库
			// Request code 2 sends the gallery result to the data.getData() branch of
			// onActivityResult.
			startActivityForResult(intent, 2);
		}
		// An avatar upload uses neither album nor caption, so their views are hidden.
		if ("com.ralsarex.mobile72.gs.photo.avatar".equals(action)) {
			photo_album_name_label.setVisibility(View.INVISIBLE);
			photo_album_name.setVisibility(View.INVISIBLE);
			change_photo_album.setVisibility(View.GONE);
			editText.setVisibility((View.INVISIBLE));
		}
		initRotateView();
	}

	/**
	 * The camera starts only when external storage is mounted; otherwise a toast is shown, no
	 * request is started and mfilename stays null, so the upload button does nothing.
	 */
	private void starttakepictrue() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判定sdcard是否存在
		if (sdCardExist) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, 1);// 启动相机程序
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		// Request 3 (album selection) is handled whatever the result code; cancelled, it brings no
		// data and keeps the album. Any other non-OK result, such as a cancelled camera or
		// gallery, closes the activity.
		if (resultCode == RESULT_OK || requestCode == 3) {
			// The camera result carries no image data, so the image is read back from the file
			// that was handed to it as EXTRA_OUTPUT.
			if (1 == requestCode) {
				LogUtil.d(TAG, "take photo success");
				Uri uri = Uri.fromFile(sdcardTempFile);
				// saveImage must run first, because setImageView reads the mfilename it sets.
				saveImage(uri);
				setImageView();
			} else if (2 == requestCode) {
				Uri uri = data.getData();
				saveImage(uri);
				setImageView();
			} else if (3 == requestCode && data != null) {
				album = (Album) data.getSerializableExtra("album");
				photo_album_name.setText(album.name);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			finish();
		}
	}

	/**
	 * Copies the image behind the URI, either a camera file or a gallery content URI, through the
	 * ContentResolver into a new file name in FileUtil.PHOTO. The copy is then passed to
	 * BitmapUtil.compress with 120 in avatar mode or 480 otherwise, and 75. On either exception
	 * mfilename is reset to null so no preview or upload uses a partial file.
	 */
	private void saveImage(Uri tUri) {
		File file;
		try {
			InputStream myInput = getContentResolver().openInputStream(tUri);
			mfilename = FileUtil.getfilename() + ".jpg";
			file = new File(FileUtil.PHOTO, mfilename);
			OutputStream myOutput = new FileOutputStream(file);
			FileUtil.copy(myInput, myOutput);
			BitmapUtil.compress(file, "com.ralsarex.mobile72.gs.photo.avatar".equals(action) ? 120 : 480, 75);
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			LogUtil.e(TAG, e.getMessage());
			mfilename = null;
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			mfilename = null;
		}
	}

	/**
	 * Decodes the saved copy, then ThumbnailUtils crops and scales it to 240x240 around its centre
	 * for display. The rotate row is shown only after this succeeds.
	 */
	private void setImageView() {
		if (mfilename != null) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);
				imageView.setImageBitmap(bitmap);
				fis.close();
				ll_rotate.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				LogUtil.e(TAG, e.getMessage());
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * The upload starts only when no earlier task is still running and an image has been saved, so
	 * repeated taps cannot start two uploads.
	 */
	private void sendphoto() {
		if (CleanUtil.isAsynctaskFinished(task)) {
			if (mfilename != null) {
				task = new sendphototask().execute();
			}
		}
	}
	
	/**
	 * Total rotation shown on the preview, in degrees, not wrapped into a range. Two clockwise
	 * taps go 0 to 90 to 180, and each animation starts from the previous end angle so the turns
	 * add up.
	 */
	int angle = 0 ;
	private class sendphototask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			try {
				Result result;
				// Both branches upload the file by its full path; the album branch also sends the
				// caption text and the album id.
				if("com.ralsarex.mobile72.gs.photo.avatar".equals(action)){
					result = ChmobileApplication.client.profileimage(SendPhotoActivity.this, FileUtil.PHOTO + File.separator + mfilename);
				}else{
					long aid = album == null ? -1 : album.aid;
					result = ChmobileApplication.client.uploadPhoto(SendPhotoActivity.this, editText.getText().toString(), aid, FileUtil.PHOTO + File.separator + mfilename);
				}
				return result;
			} catch (ClientException e) {
				// After doError the method returns null, and onPostExecute shows that as a
				// failure.
				doError(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Only result.result == 1 counts as success. In avatar mode RESULT_OK is set for the
			// caller, and both modes close the screen; on failure the activity stays open so the
			// user can retry.
			if (result != null && result.result == 1) {
				if ("com.ralsarex.mobile72.gs.photo.avatar".equals(action)) {
					AlertUtil.showText(SendPhotoActivity.this, result.desc);
					setResult(RESULT_OK);
				} else {
					AlertUtil.showText(SendPhotoActivity.this, "发送成功!");
				}
				finish();
			} else {
				AlertUtil.showText(SendPhotoActivity.this, "发送失败!");
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.upload_button:
			sendphoto();
			break;
		case R.id.cancle_button:
			finish();
			break;
		// Opens the album picker with the current user; its answer arrives as request 3.
		case R.id.change_photo_album:
			Intent intent = new Intent("com.ralsarex.mobile72.gs.photo.selectalbum");
			intent.putExtra("user", ChmobileApplication.mUser);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Deletes only the camera's temporary file; the copy named by mfilename is left in place.
		FileUtil.deleteFile(sdcardTempFile.getAbsolutePath());
		super.onDestroy();
	}
	
	private void initRotateView() {
		ll_rotate = (LinearLayout) findViewById(R.id.ll_rotate);
		anticlockwise_btn = (ImageButton) findViewById(R.id.anticlockwise_btn);
		clockwise_btn = (ImageButton) findViewById(R.id.clockwise_btn);
		// Both rotate buttons are disabled while the 1000 ms animation runs, so a new turn cannot
		// start mid-animation from a stale angle.
		animationListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				anticlockwise_btn.setClickable(false);
				clockwise_btn.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				anticlockwise_btn.setClickable(true);
				clockwise_btn.setClickable(true);
			}
		};
		
		anticlockwise_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Animates from the current angle to 90 degrees less, pivoting on the view centre,
				// and setFillAfter keeps the turned pose.
				rotate90 = new RotateAnimation(angle, angle-90,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				angle = angle -90;
				// 动画持续时间
				rotate90.setDuration(1000);

				// 停留位置在结束位置
				rotate90.setFillAfter(true);

				rotate90.setAnimationListener(animationListener);
				imageView.startAnimation(rotate90);
				// The saved file itself is rotated on every tap, so the uploaded image matches the
				// rotated preview.
				BitmapUtil.RotateImage(FileUtil.PHOTO + "/" + mfilename, -90);
			}
		});
		
		clockwise_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rotate90 = new RotateAnimation(angle, angle+90,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				angle = angle +90;
				// 动画持续时间
				rotate90.setDuration(1000);

				// 停留位置在结束位置
				rotate90.setFillAfter(true);

				rotate90.setAnimationListener(animationListener);
				imageView.startAnimation(rotate90);
				BitmapUtil.RotateImage(FileUtil.PHOTO + "/" + mfilename, 90);
			}
		});
	}
	/**
	 * Reused by both rotate buttons; each tap replaces it with a new animation.
	 */
	RotateAnimation rotate90;
}
