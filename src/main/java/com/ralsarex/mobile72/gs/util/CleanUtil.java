/*
 * Cancels an AsyncTask, with interruption, only when it is non-null and not finished; otherwise
 * returns false.
 */
package com.ralsarex.mobile72.gs.util;

import android.os.AsyncTask;

public class CleanUtil {

	public static boolean cancelTask(AsyncTask<?, ?, ?> task) {
		if (!isAsynctaskFinished(task)) {
			return task.cancel(true);
		}
		return false;
	}

	public static boolean isAsynctaskFinished(AsyncTask<?, ?, ?> task) {
		return task == null || AsyncTask.Status.FINISHED == task.getStatus();
	}
}
