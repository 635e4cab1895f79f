/*
 * Adds a progress dialog and one cancellable AsyncTask to BaseActivity for screens that submit
 * data. The dialog is built in onCreate. The task in the task field is cancelled in onStop.
 * submitTask shows the dialog before running, then dismisses it and reports the returned Result.
 */
package com.ralsarex.mobile72.gs.activity.base;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;

public  class BasetaskActivity extends BaseActivity {

	protected ProgressDialog mProgressDialog;
	/**
	 * Subclasses store the running task here so onStop can cancel it.
	 */
	protected AsyncTask<?, ?, ?> task;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initprogressdialog();
	}
	protected void initprogressdialog()
	{
		mProgressDialog = new ProgressDialog(this);
		// The no-title window feature is requested before the dialog is shown.
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	@Override
	protected void onStop() {
		// The task is cancelled before super.onStop, so leaving the screen stops the submission.
		CleanUtil.cancelTask(task);
		super.onStop();
	}
	public void showProgressDialog() {
		mProgressDialog.setMessage("正在提交...");
		mProgressDialog.show();
	}
	public void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	/**
	 * Subclasses override doInBackground. The default returns null, which only dismisses the
	 * dialog.
	 */
	public abstract class submitTask extends AsyncTask<Void,Void,Result>{
		
		@Override
		protected Result doInBackground(Void... params) {
			return null;
		}
	    protected void onPreExecute() {
	          mProgressDialog.setMessage("正在提交...");
	          mProgressDialog.show();
	          super.onPreExecute();
	    }
	    protected void onPostExecute(Result result) {
	    	mProgressDialog.dismiss();
	          if(result != null){
	        	  // result 1 means success: show a message and close the screen. Any other value
	        	  // shows result.desc.
	        	  if(result.result == 1){
	        		   AlertUtil.showText(BasetaskActivity.this,"发送成功!");
	                   	  finish();
	        	  }else{
	        		  AlertUtil.showText(BasetaskActivity.this,result.desc);
	        	  }
	          }
	          super.onPostExecute(result);
	    }
		
		
	}
}
