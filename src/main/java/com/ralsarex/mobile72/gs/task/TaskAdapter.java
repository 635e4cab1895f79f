/*
 * No-op TaskListener, so callers override only the callbacks they need.
 */
package com.ralsarex.mobile72.gs.task;

public class TaskAdapter<T> implements TaskListener<T> {

	@Override
	public void onPreExecute(GeneraTask<T> task) {

	}

	@Override
	public void onPostExecute(GeneraTask<T> task, T t) {

	}

	@Override
	public void onCancelled(GeneraTask<T> task) {

	}

}
