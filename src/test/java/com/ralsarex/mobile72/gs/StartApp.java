package com.ralsarex.mobile72.gs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralsarex.mobile72.gs.app.ChmobileApplication;

import standin.StandInServer;

/**
 * Starts the app in Robolectric as a launcher would: the Application is created by the runner,
 * the MAIN/LAUNCHER activity is started, each activity it starts in turn is started too, and the
 * screen reached is printed (the README's start command runs this). The app talks to the
 * stand-in server, started in this JVM unless the server.* properties point elsewhere. With
 * -Dstart.login=name:password the app is first signed in through the login screen, so that the
 * launch that is printed starts from a stored login.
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
		return follow(Robolectric.buildActivity(classOf(intent), intent).setup().get(), settleSeconds);
	}

	/** Starts each activity that the current one starts, until none is started for a while. */
	public static Activity follow(Activity current, long settleSeconds) throws InterruptedException {
		Intent intent = next(current, settleSeconds);
		while (intent != null) {
			current = Robolectric.buildActivity(classOf(intent), intent).setup().get();
			intent = next(current, settleSeconds);
		}
		return current;
	}

	/** Runs the main looper (and waits for background work) until an activity is started. */
	public static Intent next(Activity current, long settleSeconds) throws InterruptedException {
		long end = System.currentTimeMillis() + settleSeconds * 1000;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			intent = shadowOf(current).getNextStartedActivity();
		}
		return intent;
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

	/** Sets the server.* properties before the app reads them: before the Application is made. */
	@BeforeClass
	public static void useStandIn() {
		StandInServer.useInThisJvm();
	}

	/** Types the name and password into the login screen and presses the login button. */
	public static Activity signIn(Activity login, String name, String password, long settleSeconds)
			throws InterruptedException {
		((TextView) login.findViewById(R.id.input_username)).setText(name);
		((TextView) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return follow(login, settleSeconds);
	}

	/** Runs the app again from what it stored, as after the process was ended. */
	public static void restart() {
		ChmobileApplication.mUser = null;
		ChmobileApplication.mXxtUser = null;
		ChmobileApplication.isAdmin = false;
		((ChmobileApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test
	public void start() throws Exception {
		String login = System.getProperty("start.login");
		if (login != null) {
			signIn(launch(3), login.substring(0, login.indexOf(':')),
					login.substring(login.indexOf(':') + 1), 10);
			restart();
		}
		Activity reached = launch(Long.getLong("start.settle", 3));
		System.out.println(describe(reached));
	}
}
