/*
 * Screen for writing a short text and sending it either as a mood post or as a guestbook entry for
 * another user; onCreate picks the mode from the intent action. The send button copies the editor
 * text into content and starts a writetask. Its background step calls the matching client method,
 * and its completion step closes the screen on success. Picking a face in the grid inserts that
 * image into the editor. The inherited openflag records whether the grid is open, and the cancel
 * button and the back key both lead to a confirmation dialog, except that back first closes an
 * open grid.
 */
package com.ralsarex.mobile72.gs.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.gs.activity.base.BaseEditActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.ralsarex.mobile72.gs.util.Face;
import com.ralsarex.mobile72.gs.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

/**
 * One onClick and one onItemClick serve every registered view; onClick tells the sources apart by
 * view id.
 */
public class WriteActivity extends BaseEditActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	static final String TAG=WriteActivity.class.getSimpleName();
	/**
	 * Reported to the base class through getlimit().
	 */
	static final int LIMIT=140;
	private GridView gv_mood;
	private EditText mEditView;
	private TextView mNumberView, title;
	private Button insertemoticon,titlebtn_cancel,titlebtn_send;
	private Face face;
	private MoodAdapter moodAdapter;
	private String content;
	private static final int DIALOG_CANCEL = 0;
	public enum WRITETYPE{MOOD,GUESTBOOK}
	/**
	 * Stays MOOD unless onCreate sees the guestbook action, so a launch with no action or any
	 * other action posts a mood.
	 */
	private WRITETYPE writetype=WRITETYPE.MOOD;
	/**
	 * Only read in GUESTBOOK mode; getLongExtra falls back to 0 when the launching intent carries
	 * no userid extra.
	 */
	private long userid=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_layout);
		setupViews();
		initedittext();
		face=Face.getinstance();
		String action=getIntent().getAction();
		if(action!=null&&!"".equals(action)&&
				"com.ralsarex.mobile72.gs.write.guestbook".equals(getIntent().getAction())){
			title.setText("写留言");
			writetype=WRITETYPE.GUESTBOOK;
			userid=getIntent().getLongExtra("userid", 0);
		}
	}
	private void setupViews(){
		mEditView=(EditText) findViewById(R.id.edittext);
		// tv_text_limit is not declared here, so it is a field inherited from BaseEditActivity.
		tv_text_limit=(TextView) findViewById(R.id.tv_text_limit);
		insertemoticon=(Button) findViewById(R.id.insertemoticon);
		gv_mood=(GridView) findViewById(R.id.gv_mood);
		title=(TextView) findViewById(R.id.title);
		titlebtn_cancel=(Button) findViewById(R.id.titlebtn_cancel);
		titlebtn_send=(Button) findViewById(R.id.titlebtn_send);
		moodAdapter=new MoodAdapter(this);
		gv_mood.setAdapter(moodAdapter);
		gv_mood.setOnItemClickListener(this);
		mEditView.setOnClickListener(this);
		insertemoticon.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		titlebtn_send.setOnClickListener(this);
	}
	@Override
	public EditText getedittext(){
		return mEditView;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.titlebtn_cancel:{
				showDialog(DIALOG_CANCEL);
				break;
			}
			case R.id.titlebtn_send:{
				send();
				break;
			}
			case R.id.insertemoticon:{
				
				// Each press flips the grid. With openflag false the grid becomes VISIBLE and the
				// flag becomes true, and the next press reverses both.
				closeInput(v);
				gv_mood.setVisibility(openflag?View.GONE:View.VISIBLE);
				openflag=openflag?false:true;
				break;
			}
			// Tapping the editor hides the grid so typing is not covered by it.
			case R.id.edittext:{
				gv_mood.setVisibility(View.GONE);
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, and returning true stops the default back
		// action from closing the screen; held-key repeats and other keys go to super.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			if(openflag){
				gv_mood.setVisibility(openflag?View.GONE:View.VISIBLE);
				openflag=openflag?false:true;
			}else{
				showDialog(DIALOG_CANCEL);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// position indexes face.imagename; that name is the key into face.map for the bitmap, and
		// both are handed to editInsertBitmap.
		editInsertBitmap(face.map.get(face.imagename[position]),face.imagename[position]);
	}
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
		switch(id){
			case DIALOG_CANCEL:{
				CustomDialog customDialog=new CustomDialog(this);
				dialog=customDialog;
				customDialog
				.setCustomTitle("提示")
				.setMessage("还没有保存，您确定退出吗?")
				.setPositiveButton("确认",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WriteActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				break;
			}
			default:dialog=super.onCreateDialog(id);
		}
		return dialog;
	}
	private void send(){
		// Stored in a field because writetask reads content on its background thread.
		content=mEditView.getText().toString();
		if(TextUtils.isEmpty(content))
			AlertUtil.showText(this, "内容不能为空!");
		else{
			// The earlier task held in task is passed to CleanUtil.cancelTask before task is
			// replaced, so task always refers to the latest submission.
			CleanUtil.cancelTask(task);
			task=new writetask().execute();
		}
	}
	/**
	 * Runs in order: onPreExecute shows the progress dialog, doInBackground sends the request for
	 * the current writetype, and onPostExecute dismisses the dialog and reports the outcome.
	 */
	private class writetask extends AsyncTask<Void,Void,Result>{
		@Override
		protected Result doInBackground(Void... params) {
			try {
				switch(writetype){
					case MOOD:return ChmobileApplication.client.addMood(WriteActivity.this, content);
					case GUESTBOOK:return ChmobileApplication.client.addGuestBook(WriteActivity.this, userid,content);
				}
			} catch (ClientException e) {
				// After doError the method falls through to return null, which onPostExecute
				// reports as a failure.
				doError(e);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			// Success needs a non-null result whose result code is exactly 1; only then does the
			// screen finish, and any other code keeps the text for another try.
			if (result != null && result.result == 1) {
				AlertUtil.showText(WriteActivity.this, "发送成功!");
				WriteActivity.this.finish();
			} else {
				AlertUtil.showText(WriteActivity.this, "发送失败!");
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}
	@Override
	public int getlimit() {
		return LIMIT;
	}
}
