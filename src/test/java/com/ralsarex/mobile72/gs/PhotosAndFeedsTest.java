package com.ralsarex.mobile72.gs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gs.activity.AlbumActivity;
import com.ralsarex.mobile72.gs.activity.AlbumDetailActivity;
import com.ralsarex.mobile72.gs.activity.BlogDetail;
import com.ralsarex.mobile72.gs.activity.ClassDynamics;
import com.ralsarex.mobile72.gs.activity.DynamicListActivity;
import com.ralsarex.mobile72.gs.activity.DynamicTabHost;
import com.ralsarex.mobile72.gs.activity.FriendDynamics;
import com.ralsarex.mobile72.gs.activity.PersonalDataActivity;
import com.ralsarex.mobile72.gs.activity.SendPhotoActivity;
import com.ralsarex.mobile72.gs.activity.ShuoShuoDetail;
import com.ralsarex.mobile72.gs.activity.SinglePhotoDetail;
import com.ralsarex.mobile72.gs.activity.Tab_JLYD;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Albums, photos, uploads, the avatar and the feeds, against the in-process stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotosAndFeedsTest {

	@BeforeClass
	public static void useStandIn() {
		StandInServer.useInThisJvm();
	}

	@Test
	public void albumsOpenFromTheTileAnEmptyOneOnlyInSelectMode() throws Exception {
		signIn("teacher1", "t123456");
		Activity tab = Robolectric.buildActivity(Tab_JLYD.class).setup().get();
		clickTile(tab, 3);
		Activity albums = startNext(tab);
		assertEquals(AlbumActivity.class, albums.getClass());
		assertEquals("我的相册", text(albums, R.id.title_text));
		GridView grid = (GridView) albums.findViewById(R.id.image_grid);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		View cover = cell(grid, 0);
		assertEquals("运动会", text(cover, R.id.album_name));
		assertEquals("新相册", text(cell(grid, 1), R.id.album_name));
		waitFor(() -> ((ImageView) cover.findViewById(R.id.album_cover_image)).getDrawable() != null);
		click(grid, 1);
		assertNull(StartApp.next(albums, 1));
		click(grid, 0);
		Intent open = shadowOf(albums).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1L, open.getLongExtra(AlbumDetailActivity.EXTRAS_AID, 0));

		// select mode (as the upload screen starts it): the empty album is returned
		Intent select = new Intent("com.ralsarex.mobile72.gs.photo.selectalbum").putExtra("user", ChmobileApplication.mUser);
		Activity chooser = start(select);
		GridView choices = (GridView) chooser.findViewById(R.id.image_grid);
		waitFor(() -> choices.getAdapter().getCount() == 2);
		click(choices, 1);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Album chosen = (Album) shadowOf(chooser).getResultIntent().getSerializableExtra("album");
		assertEquals(2L, chosen.aid);
		assertEquals("新相册", chosen.name);
	}

	@Test
	public void albumPhotosPageOnAndAPhotoTakesAComment() throws Exception {
		signIn("teacher1", "t123456");
		Activity album = start(new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
				.putExtra(AlbumDetailActivity.EXTRAS_AID, 1L).putExtra(AlbumDetailActivity.EXTRAS_OWNER, ChmobileApplication.mUser));
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		waitFor(() -> grid.getAdapter().getCount() == 7); // a page of 6 and the "more" cell
		assertEquals("评论:0", text(cell(grid, 0), R.id.photo_cell_info));
		click(grid, 6);
		waitFor(() -> grid.getAdapter().getCount() == 9);
		click(grid, 8);
		waitFor(() -> "没有照片了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, grid.getAdapter().getCount());

		click(grid, 0);
		Activity photo = startNext(album);
		assertEquals(SinglePhotoDetail.class, photo.getClass());
		waitFor(() -> "0条评论".equals(text(photo, R.id.comment_count_text)));
		assertEquals("闭幕", text(photo, R.id.content_title_text));
		((android.view.ViewGroup) photo.findViewById(R.id.float_menu_layout)).getChildAt(0).performClick();
		((TextView) photo.findViewById(R.id.commont_input)).setText("真精彩");
		photo.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "1条评论".equals(text(photo, R.id.comment_count_text)));
		ListView comments = (ListView) photo.findViewById(R.id.list);
		waitFor(() -> comments.getAdapter().getCount() == 3); // header, the comment, footer
		assertEquals("真精彩", text(cell(comments, 1), R.id.content_text));

		// the comment shows under the album's item in the owner's feed
		Activity feed = start(new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class)
				.putExtra("user", ChmobileApplication.mUser));
		View item = feedItem(feed, "运动会");
		assertEquals("评论(1)", text(item, R.id.comment_number_text));
		assertEquals("真精彩", text(item.findViewById(R.id.comment_item_1), R.id.cmt_content));
	}

	// ---- helpers ----
	/** The feed row (as the list shows it) of the item with that title, once the feed has loaded. */
	private static View feedItem(Activity feed, String title) throws InterruptedException {
		ListView list = (ListView) feed.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 2);
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = cell(list, i);
			if (title.equals(text(row, R.id.content_title_text))) {
				return row;
			}
		}
		throw new AssertionError("no feed item " + title);
	}

	private static Activity signIn(String name, String password) throws InterruptedException {
		return StartApp.signIn(StartApp.launch(3), name, password, 5);
	}

	/** Builds the activity an intent names or resolves to, as the system would start it. */
	private static Activity start(Intent intent) {
		if (intent.getComponent() == null) {
			intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Activity startNext(Activity from) throws InterruptedException {
		Intent next = StartApp.next(from, 5);
		assertNotNull("nothing started", next);
		return start(next);
	}

	private static void clickTile(Activity tab, int position) {
		GridView grid = (GridView) tab.findViewById(R.id.grid);
		idle();
		cell(grid, position).findViewById(R.id.imageButton).performClick();
	}

	/** Runs the main looper (and lets background work go on) until the condition holds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view the grid or list shows at a position of its adapter. */
	private static View cell(AdapterView<?> list, int position) {
		idle();
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(cell(list, position), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
