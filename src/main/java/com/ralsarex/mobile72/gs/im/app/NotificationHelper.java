/*
 * Holds the single status bar notice for incoming chat messages, and a flag telling whether a chat
 * window is in front. The chat window sets the flag in onResume and onPause. notification posts
 * under one fixed id, so each call replaces the last notice, and notificationCancel removes it by
 * that id.
 */
package com.ralsarex.mobile72.gs.im.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralsarex.mobile72.gs.R;

/**
 * Status bar notice for new chat messages. All messages share one notification, which a newer
 * message replaces.
 */
public class NotificationHelper {
	private static final int NOTIFY_ID = 0x7f0c0001;
	private static final String CHANNEL_ID = "chat";

	/**
	 * Created lazily inside getInstance, which holds the class lock.
	 */
	private static NotificationHelper mInstance;

	/**
	 * True while a chat window is in front; ChatService then posts no notice.
	 */
	private volatile boolean mMsgWindowAlive;

	public static synchronized NotificationHelper getInstance() {
		if (mInstance == null) {
			mInstance = new NotificationHelper();
		}
		return mInstance;
	}

	public boolean isMsgWindowAlive() {
		return mMsgWindowAlive;
	}

	/**
	 * Called by the chat window as it comes to the front (true) and leaves it (false).
	 */
	public void setMsgWindowAlive(boolean alive) {
		// volatile, so a value set on the UI thread is seen by the service's thread that reads it.
		mMsgWindowAlive = alive;
	}

	/**
	 * Shows the notice; touching it starts intent and removes the notice.
	 */
	public void notification(Context context, String title, String text, Intent intent) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with the newest intent's, so the notice always opens the latest chat. Newer
		// Android releases require FLAG_IMMUTABLE or FLAG_MUTABLE.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Notification channels exist from Android 8 on. Creating an existing channel again keeps
		// the user's settings for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setTicker(text)
				.setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis()).setContentIntent(pi)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND);
		nm.notify(NOTIFY_ID, builder.build());
	}

	public void notificationCancel(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same fixed id, so it removes whichever message notice is showing.
		nm.cancel(NOTIFY_ID);
	}
}
