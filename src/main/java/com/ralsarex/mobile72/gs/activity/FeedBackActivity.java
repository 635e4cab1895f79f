/*
 * Lets the user type feedback and submit it to the server on a background task; the back button
 * closes the screen. Empty text is refused with a prompt. A new submission starts only after the
 * previous task has finished.
 */
package com.ralsarex.mobile72.gs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.ralsarex.mobile72.gs.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

/**
 * @description 意见反馈
 */
public class FeedBackActivity extends BasetaskActivity implements View.OnClickListener {
	
	private static final String TAG = "FeedBackActivity";

	private Button back_button;
	private Button submit_button;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		back_button = (Button) findViewById(R.id.back_button);
		submit_button = (Button) findViewById(R.id.submit_button);
		editText = (EditText) findViewById(R.id.editText);
		back_button.setOnClickListener(this);
		submit_button.setOnClickListener(this);
	}
	
	private void sendfeedback(){
		// Blank input stops here without starting any task.
		if (TextUtils.isEmpty(editText.getText().toString())) {
			AlertUtil.showText(this, "说点什么吧");
			return;
		}
		// A second tap while a submission is still running is ignored.
		if(CleanUtil.isAsynctaskFinished(task))
			task = new sendfeedbacktask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.submit_button:
			sendfeedback();
			break;
		}
	}
	
	/**
	 * Only the network call is defined here; the rest of the task's handling comes from
	 * submitTask.
	 */
	private class sendfeedbacktask extends submitTask{

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				// The text is read again when the task runs, so it is whatever the field holds at
				// that moment. A ClientException goes to doError, and null is returned.
				result = ChmobileApplication.client.feedback(FeedBackActivity.this, editText.getText().toString());
			} catch (ClientException e) {
				doError(e);
			}
			return result;
		}
		
	}

}
