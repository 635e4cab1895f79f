package com.ralsarex.mobile72.gs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a launcher would: the Application is created by the runner,
 * the MAIN/LAUNCHER activity is started, each activity it starts in turn is started too, and the
 * screen reached is printed (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Follows the activities the app starts, from the launcher's intent, until none is started
	 * for the given number of seconds.
	 */
	public static Activity launch(long settleSeconds) throws InterruptedException {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = null;
		while (intent != null) {
			current = Robolectric.buildActivity(classOf(intent), intent).setup().get();
			intent = null;
			long end = System.currentTimeMillis() + settleSeconds * 1000;
			while (intent == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
				intent = shadowOf(current).getNextStartedActivity();
			}
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity and the texts and hints it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) sb.append("  text: ").append(tv.getText()).append('\n');
			else if (tv.getHint() != null) sb.append("  field: ").append(tv.getHint()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), sb);
		}
	}

	@Test
	public void start() throws Exception {
		Activity reached = launch(Long.getLong("start.settle", 3));
		System.out.println(describe(reached));
	}
}
