/*
 * Base AsyncTask that runs a subclass's _doInBackground, forwards lifecycle events to an optional
 * TaskListener and observes a TaskManager, so a cancel-all notification cancels it while it runs.
 */
package com.ralsarex.mobile72.gs.task;

import android.os.AsyncTask;

import com.telnenix.api.school.android.ClientException;

import java.util.Observable;
import java.util.Observer;

public abstract class GeneraTask<T> extends AsyncTask<Object, Object, T>
		implements Observer {

	private TaskListener<T> mListener;

	public void setTaskListener(TaskListener<T> l) {
		this.mListener = l;
	}

	@Override
	protected T doInBackground(Object... params) {
		T ret = null;
		try {
			// A ClientException is printed, handed to onError (on the background thread) and turns
			// into a null result, so onPostExecute receives null on failure.
			ret = _doInBackground(params);
		} catch (ClientException e) {
			e.printStackTrace();
			onError(e);
		}

		return ret;
	}

	public abstract T _doInBackground(Object... params) throws ClientException;

	@Override
	public void update(Observable observable, Object data) {

		// Expects an Integer argument; only CANCLE_ALL acts, and only on a task whose status is
		// RUNNING.
		if ((Integer) data == TaskManager.CANCLE_ALL) {
			if (this.getStatus() == Status.RUNNING) {
				// cancel(true) interrupts the worker thread, and onCancelled then runs instead of
				// onPostExecute.
				this.cancel(true);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(T t) {
		if (mListener != null) {
			mListener.onPostExecute(this, t);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

	protected void onError(ClientException e) {
	}
}
