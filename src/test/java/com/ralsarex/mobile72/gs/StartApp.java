/*
 * Runs the app under Robolectric as a launcher would, and gives the job tests their shared
 * helpers. launch finds the launcher intent and follow keeps building every activity that the
 * current one starts, polling the main looper in short steps so background replies can arrive,
 * until nothing new starts. The open helpers resolve intents through the manifest as the system
 * would, and started, idle, until, tile, type and text drive and read screens. useStandIn must run
 * before the Application is created, which the BeforeClass in StandInTest ensures. restart clears
 * ChmobileApplication's static login state so onCreate restores it from stored files.
 */
package com.ralsarex.mobile72.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ralsarex.mobile72.gs.activity.Home_GSActivity;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;

import standin.StandInServer;

/**
 * Starts the app in Robolectric as a launcher would: the Application is created by the runner,
 * the MAIN/LAUNCHER activity is started, each activity it starts in turn is started too, and the
 * screen reached is printed (the README's start command runs this). The app talks to the
 * stand-in server, started in this JVM unless the server.* properties point elsewhere. With
 * -Dstart.login=name:password the app is first signed in through the login screen, so that the
 * launch that is printed starts from a stored login. The job tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Follows the activities the app starts, from the launcher's intent, until none is started
	 * for the given number of seconds.
	 */
	public static Activity launch(long settleSeconds) throws InterruptedException {
		// The package manager supplies the manifest's MAIN/LAUNCHER intent, which names the first
		// activity explicitly.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup runs create, start and resume, so the activity can already start its successor
		// before follow begins polling.
		return follow(Robolectric.buildActivity(classOf(intent.getComponent().getClassName()), intent).setup().get(),
				settleSeconds);
	}

	/** Starts each activity that the current one starts, until none is started for a while. */
	public static Activity follow(Activity current, long settleSeconds) throws InterruptedException {
		// Each next call waits up to settleSeconds; the chain ends at the first activity that
		// starts nothing in that time. With 3 seconds and two hops, it ends 3 idle seconds after
		// the third activity.
		Intent intent = next(current, settleSeconds);
		while (intent != null) {
			current = Robolectric.buildActivity(classOf(intent.getComponent().getClassName()), intent).setup().get();
			intent = next(current, settleSeconds);
		}
		return current;
	}

	/** Runs the main looper (and waits for background work) until an activity is started. */
	public static Intent next(Activity current, long settleSeconds) throws InterruptedException {
		// The loop advances the looper 100 ms per pass and sleeps 20 ms of real time so background
		// threads can post results; it returns null if nothing starts before the deadline.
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
	private static Class<? extends Activity> classOf(String name) {
		try {
			// The cast is unchecked, so a name that is not an Activity fails only when the class
			// is used.
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			// ClassNotFoundException is wrapped in an unchecked exception so callers need not
			// declare it.
			throw new IllegalStateException(e);
		}
	}

	/** Creates, starts and resumes an activity of that class, as a tab or a direct start does. */
	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Starts the activity the intent names, or else the manifest's one handler of it, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		return (T) Robolectric.buildActivity(handler(intent), intent).setup().get();
	}

	/** As {@link #open(Intent)}, checking that the activity started is of that class. */
	public static <T extends Activity> T open(Intent intent, Class<T> type) {
		// The manifest's handler is checked against the expected class before that class is built,
		// so a wrong intent fails here instead of opening the wrong screen.
		assertEquals(type.getName(), handler(intent).getName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Class<? extends Activity> handler(Intent intent) {
		// A null intent fails with "nothing started", and exactly one matching activity is
		// required, so an intent with no handler or several fails.
		assertNotNull("nothing started", intent);
		List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		assertEquals(1, handlers.size());
		return classOf(handlers.get(0).activityInfo.name);
	}

	/** The intent of the activity that this one started last; one must have been. */
	public static Intent started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so successive calls read
		// successive starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return intent;
	}

	/** Runs what the main looper has due. */
	public static void idle() {
		// idle runs only tasks that are already due; it does not advance the looper's clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, letting background work go on, at least once and until the condition
	 * holds or the time is up; whether it holds.
	 */
	public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
		// The do-while pumps at least once even with a zero timeout, and the final check
		// re-evaluates the condition, so one that became true on the last pass still counts.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		} while (!done.getAsBoolean() && System.currentTimeMillis() < end);
		return done.getAsBoolean();
	}

	/** As {@link #idleUntil}, failing unless the condition holds within 10 seconds. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		assertTrue("timed out", idleUntil(done, 10000));
	}

	/** Waits (as {@link #until}) for the latest toast to show this text. */
	public static void untilToast(String text) throws InterruptedException {
		// Calling equals on the expected text means a missing toast (null) simply fails the check
		// instead of throwing.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps tile n of a home tab's grid and lets the screen react; the tab. */
	public static Activity tile(Activity tab, int n) {
		// Tile n is built by the grid's adapter and the click goes to its imageButton, where the
		// tab's listener is attached.
		GridView grid = (GridView) tab.findViewById(R.id.grid);
		grid.getAdapter().getView(n, null, grid).findViewById(R.id.imageButton).performClick();
		idle();
		return tab;
	}

	/** The text of the TextView with that id in the screen, dialog or view. */
	public static String text(Activity screen, int id) {
		// The decor view is searched, so the id is found anywhere in the window.
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		// The cast fails if the id names a view that is not a TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the text into the field with that id. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The activity and the texts and hints it shows. */
	public static String describe(Activity activity) {
		// Used by start to print the reached screen: its class name, then one line per visible
		// text or hint.
		StringBuilder sb = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty TextView is listed by its hint as a field; an empty one without a hint is
			// left out.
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
		// The server.* properties must be set before the app reads them, that is, before the
		// runner creates the Application.
		StandInServer.useInThisJvm();
	}

	/** The base of the tests that run the app: the stand-in is set up before the Application is made. */
	public abstract static class StandInTest {
		@BeforeClass
		public static void useStandIn() {
			// Subclasses such as SettingsJobsTest inherit this BeforeClass, so the server is
			// configured before their Application is made.
			StartApp.useStandIn();
		}
	}

	/** Types the name and password into the login screen and presses the login button. */
	public static Activity signIn(Activity login, String name, String password, long settleSeconds)
			throws InterruptedException {
		// The fields are set directly, with no key events, before the login button is clicked.
		type(login, R.id.input_username, name);
		type(login, R.id.input_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return follow(login, settleSeconds);
	}

	/**
	 * Launches the app and signs in through the login screen it reaches; the home screen, once the
	 * login has started it (waiting as long as the two logins take, up to 20 seconds).
	 */
	public static Activity signIn(String name, String password) throws InterruptedException {
		// A 1 second settle is enough to reach the login screen when no login is stored.
		Activity login = launch(1);
		type(login, R.id.input_username, name);
		type(login, R.id.input_password, password);
		login.findViewById(R.id.btn_login).performClick();
		// next waits up to 20 seconds for the login to start the home, and open checks that
		// Home_GSActivity handles that intent.
		return open(next(login, 20), Home_GSActivity.class);
	}

	/** Runs the app again from what it stored, as after the process was ended. */
	public static void restart() {
		// The static login fields are cleared first, so onCreate has to rebuild them from the
		// stored files as a new process would.
		ChmobileApplication.mUser = null;
		ChmobileApplication.mXxtUser = null;
		ChmobileApplication.isAdmin = false;
		((ChmobileApplication) RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test
	public void start() throws Exception {
		// start.login is split at its first colon: "name:password" gives the name before it and
		// everything after it as the password.
		String login = System.getProperty("start.login");
		if (login != null) {
			signIn(launch(3), login.substring(0, login.indexOf(':')),
					login.substring(login.indexOf(':') + 1), 10);
			// restart makes the printed launch begin from the login just stored.
			restart();
		}
		// start.settle sets the settle time in seconds and defaults to 3.
		Activity reached = launch(Long.getLong("start.settle", 3));
		System.out.println(describe(reached));
	}
}
