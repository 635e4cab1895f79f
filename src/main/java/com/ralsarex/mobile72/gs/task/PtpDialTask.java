/*
 * AsyncTask that places a call request through the activity's API, showing the progress dialog
 * during the request and the result's description afterwards. The two static doPtpDial helpers
 * build the parameters: params[0] is the phone number and params[1] the student id or null.
 */
package com.ralsarex.mobile72.gs.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralsarex.mobile72.gs.activity.base.BasetaskActivity;
import com.ralsarex.mobile72.gs.data.model.Result;
import com.ralsarex.mobile72.gs.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;

public class PtpDialTask extends AsyncTask<String, Void, Result> {

	private BasetaskActivity mActivity;

	public PtpDialTask(BasetaskActivity activity) {
		this.mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		mActivity.showProgressDialog();
		super.onPreExecute();
	}

	@Override
	protected Result doInBackground(String... params) {
		Result res = null;
		try {
			// An empty second parameter selects the familiarity-number dial with the number alone;
			// otherwise the point-to-point dial gets both values.
			if (TextUtils.isEmpty(params[1]))
				res = mActivity.getApi().TeacherToFamiliarityNumberDial(
						mActivity.getBaseContext(), params[0]);
			else
				res = mActivity.getApi().PointToPointDial(
						mActivity.getBaseContext(), params[0], params[1]);
		} catch (ClientException e) {
			// The error goes to the activity and res stays null, so onPostExecute shows no text.
			mActivity.doError(e);
		}
		return res;
	}

	@Override
	protected void onPostExecute(Result result) {
		mActivity.hideProgressDialog();
		if (result != null) {
			AlertUtil.showText(mActivity.getBaseContext(),
					result.description);
		}
	}

	/**
	 * 拨打电话（点对点，带学生ID）
	 */
	public static AsyncTask<?, ?, ?> doPtpDial(BasetaskActivity activity,
			String phonenum, long studentid) {
		// The literal string "null" counts as no number, so an empty number is sent along with the
		// student id.
		if (TextUtils.isEmpty(phonenum) || phonenum.equals("null"))
			return new PtpDialTask(activity).execute(new String[] {
					"", String.valueOf(studentid) });
		else
			return new PtpDialTask(activity).execute(new String[] { phonenum,
					String.valueOf(studentid) });
	}

	/**
	 * 拨打电话（亲情号码）
	 */
	public static AsyncTask<?, ?, ?> doPtpDial(BasetaskActivity activity,
			String phonenum) {

		return new PtpDialTask(activity).execute(new String[] { phonenum, null });
	}
}
