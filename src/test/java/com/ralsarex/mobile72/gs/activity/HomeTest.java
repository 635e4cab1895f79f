/*
 * Checks the home screen reached after sign-in: the header's name and class, which bottom tabs
 * each user type sees, and how many tiles each tab's grid holds. Sign-in goes through
 * SignInTest.signIn, which returns the home's ActivityController so the test can also destroy the
 * activity. A teacher's class summary opens a popup listing the classes loaded from the server.
 * Destroying the home must also unregister its avatar-change broadcast receiver.
 */
package com.ralsarex.mobile72.gs.activity;

import static com.ralsarex.mobile72.gs.StartApp.idleUntil;
import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.text;
import static com.ralsarex.mobile72.gs.activity.SignInTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralsarex.mobile72.gs.R;
import com.ralsarex.mobile72.gs.StartApp;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.telnenix.android.school.model.ParentClazz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The home after sign-in: header, tabs per user type, the tabs' grids, a teacher's class popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StartApp.StandInTest {

	@Before
	public void freshProcess() {
		// isAdmin is a static flag that outlives a single test; clearing it first keeps an earlier
		// admin sign-in from changing this test's home.
		ChmobileApplication.isAdmin = false;
	}

	/**
	 * The jxhd and grsz tabs are always expected to be visible; the visibility of the other two
	 * tabs is passed in per user type.
	 */
	private static void assertTabs(Activity home, int bkdx, int jlyd) {
		assertEquals(View.VISIBLE, home.findViewById(R.id.radio_jxhd).getVisibility());
		assertEquals(bkdx, home.findViewById(R.id.radio_bgdx).getVisibility());
		assertEquals(jlyd, home.findViewById(R.id.radio_jlyd).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.radio_grsz).getVisibility());
	}

	private static void assertGrid(Class<? extends Activity> tab, int tiles) {
		// The tab is opened fresh, and the grid's tiles must already be laid out, with the last
		// tile's button having a background image.
		GridView grid = open(tab).findViewById(R.id.grid);
		assertEquals(tiles, grid.getChildCount());
		assertNotNull(grid.getChildAt(tiles - 1).findViewById(R.id.imageButton).getBackground());
	}

	@Test
	public void teacherHomeShowsNameClassAllTabsAndTheClassesFromTheServer() throws Exception {
		ActivityController<Home_GSActivity> controller = signIn("teacher1", "t123456", 0);
		Activity home = controller.get();
		assertEquals("王老师", text(home, R.id.name));
		assertEquals("一年级(1)班", text(home, R.id.summary));
		assertTabs(home, View.VISIBLE, View.VISIBLE);

		home.findViewById(R.id.summary).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The class popup appears only after an asynchronous load, so the looper is run for up to
		// 4 seconds until the latest popup is showing.
		idleUntil(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing(), 4000);
		ListAdapter classes = ((android.widget.ListView) app.getLatestPopupWindow().getContentView()
				.findViewById(R.id.class_listview)).getAdapter();
		assertEquals(2, classes.getCount());
		assertEquals("一年级(1)班", ((ParentClazz) classes.getItem(0)).getClazzname());
		assertEquals("一年级(2)班", ((ParentClazz) classes.getItem(1)).getClazzname());

		// closed, the home no longer listens for a new avatar
		Intent avatar = new Intent("com.ralsarex.mobile72.gs.changeavatar");
		// Exactly one receiver is registered for the avatar-change action while the home is alive,
		// and none after destroy, so the home unregisters it when it is torn down.
		assertEquals(1, app.getReceiversForIntent(avatar).size());
		controller.destroy();
		assertEquals(0, app.getReceiversForIntent(avatar).size());
	}

	@Test
	public void parentAndAdminHomesShowTheirTabs() throws Exception {
		Activity home = signIn("parent1", "p111111", 0).get();
		assertEquals("李明家长", text(home, R.id.name));
		assertEquals("一年级(1)班", text(home, R.id.summary));
		assertTabs(home, View.GONE, View.VISIBLE);

		// The admin's home hides the class summary and both optional tabs, and its settings grid
		// has 4 tiles where the teacher's has 6.
		home = signIn("schooladmin", "s123456", 4).get();
		assertEquals("赵校长", text(home, R.id.name));
		assertEquals(View.GONE, home.findViewById(R.id.summary).getVisibility());
		assertTabs(home, View.GONE, View.GONE);
		assertGrid(Tab_GRSZ.class, 4);
	}

	@Test
	public void eachTabShowsItsGrid() throws Exception {
		// The teacher sees every tab, so every grid can be opened and counted in one test.
		signIn("teacher1", "t123456", 0);
		assertGrid(Tab_JXHD.class, 4);
		assertGrid(Tab_BKDX.class, 4);
		assertGrid(Tab_JLYD.class, 8);
		assertGrid(Tab_GRSZ.class, 6);
	}
}
