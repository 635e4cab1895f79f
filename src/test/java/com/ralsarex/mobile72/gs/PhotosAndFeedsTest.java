package com.ralsarex.mobile72.gs;

import static com.ralsarex.mobile72.gs.StartApp.idle;
import static com.ralsarex.mobile72.gs.StartApp.next;
import static com.ralsarex.mobile72.gs.StartApp.open;
import static com.ralsarex.mobile72.gs.StartApp.signIn;
import static com.ralsarex.mobile72.gs.StartApp.started;
import static com.ralsarex.mobile72.gs.StartApp.text;
import static com.ralsarex.mobile72.gs.StartApp.tile;
import static com.ralsarex.mobile72.gs.StartApp.type;
import static com.ralsarex.mobile72.gs.StartApp.until;
import static com.ralsarex.mobile72.gs.StartApp.untilToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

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
import com.ralsarex.mobile72.gs.activity.SpaceJobsTest;
import com.ralsarex.mobile72.gs.activity.Tab_JLYD;
import com.ralsarex.mobile72.gs.activity.adapter.DynamicListAdapter;
import com.ralsarex.mobile72.gs.app.ChmobileApplication;
import com.ralsarex.mobile72.gs.data.model.Album;
import com.ralsarex.mobile72.gs.data.model.Attachment;
import com.ralsarex.mobile72.gs.data.model.Comment;
import com.ralsarex.mobile72.gs.data.model.Dynamic;
import com.ralsarex.mobile72.gs.data.model.User;
import com.ralsarex.mobile72.gs.util.Chmobileutil;
import com.ralsarex.mobile72.gs.util.DirectoryScanner;
import com.ralsarex.mobile72.gs.util.FileUtil;
import com.ralsarex.mobile72.gs.util.ImageDirectory;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Albums, photos, uploads, the avatar and the feeds, against the in-process stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotosAndFeedsTest extends StartApp.StandInTest {

	@Test
	public void albumsOpenFromTheTileAnEmptyOneOnlyInSelectMode() throws Exception {
		signIn("teacher1", "t123456");
		Activity tab = open(Tab_JLYD.class);
		tile(tab, 3);
		Activity albums = open(next(tab, 5));
		assertEquals(AlbumActivity.class, albums.getClass());
		assertEquals("我的相册", text(albums, R.id.title_text));
		GridView grid = (GridView) albums.findViewById(R.id.image_grid);
		until(() -> grid.getAdapter().getCount() == 2);
		View cover = cell(grid, 0);
		assertEquals("运动会", text(cover, R.id.album_name));
		assertEquals("新相册", text(cell(grid, 1), R.id.album_name));
		// The cover arrives after the grid does, so the test waits for its drawable instead of
		// asserting at once.
		until(() -> ((ImageView) cover.findViewById(R.id.album_cover_image)).getDrawable() != null);
		click(grid, 1);
		// In browse mode a click on the empty album starts nothing, so next finds no Intent.
		assertNull(next(albums, 1));
		click(grid, 0);
		Intent open = started(albums);
		assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());
		// The Intent carries the album's aid, which is 1 for 运动会.
		assertEquals(1L, open.getLongExtra(AlbumDetailActivity.EXTRAS_AID, 0));

		// select mode (as the upload screen starts it): the empty album is returned
		Intent select = new Intent("com.ralsarex.mobile72.gs.photo.selectalbum").putExtra("user", ChmobileApplication.mUser);
		Activity chooser = open(select);
		GridView choices = (GridView) chooser.findViewById(R.id.image_grid);
		until(() -> choices.getAdapter().getCount() == 2);
		// The same click that did nothing in browse mode now returns the empty album with
		// RESULT_OK and finishes the chooser.
		click(choices, 1);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Album chosen = (Album) shadowOf(chooser).getResultIntent().getSerializableExtra("album");
		assertEquals(2L, chosen.aid);
		assertEquals("新相册", chosen.name);
	}

	@Test
	public void aSpaceCountsItsPhotosAndOpensItsOwnersAlbumsAndFeed() throws Exception {
		Activity home = signIn("parent1", "p111111");
		home.findViewById(R.id.profile_image).performClick();
		// SpaceJobsTest.friendSpace leads from the opened screen to 王老师's space and returns that
		// screen.
		Activity space = SpaceJobsTest.friendSpace(open(next(home, 5)), "王老师");
		space.findViewById(R.id.album_list_view).performClick();
		// Opened from a friend's space, the albums screen is titled with the owner's name.
		Activity albums = open(next(space, 5));
		assertEquals(AlbumActivity.class, albums.getClass());
		assertEquals("王老师的相册", text(albums, R.id.title_text));
		GridView grid = (GridView) albums.findViewById(R.id.image_grid);
		until(() -> grid.getAdapter().getCount() == 2);
		Album sports = (Album) grid.getAdapter().getItem(0);
		assertEquals("运动会", sports.name);
		assertTrue(sports.size >= 8);
		// The space's photo count must equal the sum of both albums' sizes; sizes of 8 and 0, for
		// example, must read "8".
		assertEquals(String.valueOf(sports.size + ((Album) grid.getAdapter().getItem(1)).size), text(space, R.id.tv_count_photo));
		space.findViewById(R.id.rl_dynamic).performClick();
		Activity feed = open(next(space, 5));
		assertEquals(DynamicListActivity.class, feed.getClass());
		// feedItem fails when no 运动会 entry shows, so this line is the check that the owner's feed
		// opened.
		feedItem(feed, "运动会");
	}

	@Test
	public void albumPhotosPageOnAndAPhotoTakesAComment() throws Exception {
		signIn("teacher1", "t123456");
		// Opened directly with the album id and owner extras, the same extras the albums grid
		// sends.
		Activity album = open(new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
				.putExtra(AlbumDetailActivity.EXTRAS_AID, 1L).putExtra(AlbumDetailActivity.EXTRAS_OWNER, ChmobileApplication.mUser));
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		until(() -> grid.getAdapter().getCount() == 7); // a page of 6 and the "more" cell
		assertEquals("评论:0", text(cell(grid, 0), R.id.photo_cell_info));
		// Position 6 is the "more" cell; the next page brings two photos, so 8 photos plus that
		// cell make 9.
		click(grid, 6);
		until(() -> grid.getAdapter().getCount() == 9);
		// The "more" cell is now at position 8, and with no further photos the toast shows and the
		// count stays at 9.
		click(grid, 8);
		untilToast("没有照片了");
		assertEquals(9, grid.getAdapter().getCount());

		click(grid, 0);
		Activity photo = open(next(album, 5));
		assertEquals(SinglePhotoDetail.class, photo.getClass());
		// The comment count and the image arrive after the screen opens, so both are waited for.
		until(() -> "0条评论".equals(text(photo, R.id.comment_count_text)));
		assertEquals("闭幕", text(photo, R.id.content_title_text));
		until(() -> ((ImageView) photo.findViewById(R.id.content_image)).getDrawable() instanceof BitmapDrawable);
		((android.view.ViewGroup) photo.findViewById(R.id.float_menu_layout)).getChildAt(0).performClick();
		// The float menu's first child, clicked just above, opens the comment input typed into
		// here.
		type(photo, R.id.commont_input, "真精彩");
		photo.findViewById(R.id.commit_btn).performClick();
		// Sending moves the count from 0 to 1 without the screen being opened again.
		until(() -> "1条评论".equals(text(photo, R.id.comment_count_text)));
		ListView comments = (ListView) photo.findViewById(R.id.list);
		until(() -> comments.getAdapter().getCount() == 3); // header, the comment, footer
		assertEquals("真精彩", text(cell(comments, 1), R.id.content_text));

		// the comment shows under the album's item in the owner's feed
		Activity feed = open(new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class)
				.putExtra("user", ChmobileApplication.mUser));
		View item = feedItem(feed, "运动会");
		// The feed shows the new count and the comment's text under the 运动会 entry.
		assertEquals("评论(1)", text(item, R.id.comment_number_text));
		assertEquals("真精彩", text(item.findViewById(R.id.comment_item_1), R.id.cmt_content));
	}

	@Test
	public void aPhotoFromTheCameraIsRotatedAndUploadedIntoTheChosenAlbum() throws Exception {
		signIn("parent1", "p111111");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera writes to the sd card
		Activity tab = open(Tab_JLYD.class);
		tile(tab, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		// The chosen dialog item opens SendPhotoActivity, which at once asks for the camera.
		Activity send = open(next(tab, 5));
		assertEquals(SendPhotoActivity.class, send.getClass());
		Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test plays the camera and writes the picture to the file behind the EXTRA_OUTPUT Uri
		// the screen chose.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		copyImage("sun.png", new File(output.getPath())); // 48x64
		// The result carries no data, so the screen has to take the picture from its own output
		// file.
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) send.findViewById(R.id.imageView)).getDrawable());
		// The rotate buttons show once a picture is loaded.
		assertEquals(View.VISIBLE, send.findViewById(R.id.ll_rotate).getVisibility());
		send.findViewById(R.id.clockwise_btn).performClick();
		File saved = savedPhoto();
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), size);
		// A clockwise quarter turn swaps the sides, so the picture 48 wide and 64 high is saved 64
		// by 48; inJustDecodeBounds reads only the size, not the pixels.
		assertEquals(64, size.outWidth);
		assertEquals(48, size.outHeight);
		type(send, R.id.editText, "家长会");

		send.findViewById(R.id.change_photo_album).performClick();
		Intent select = shadowOf(send).getNextStartedActivityForResult().intent;
		// The chooser is opened from a copy of the Intent the screen asked for, and its result is
		// passed back by hand.
		Activity chooser = open(new Intent(select));
		GridView albums = (GridView) chooser.findViewById(R.id.image_grid);
		// parent1 has a single album, 家庭相册.
		until(() -> albums.getAdapter().getCount() == 1);
		click(albums, 0);
		shadowOf(send).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("家庭相册", text(send, R.id.photo_album_name));
		// choosing again and leaving the chooser keeps that album
		send.findViewById(R.id.change_photo_album).performClick();
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("家庭相册", text(send, R.id.photo_album_name));
		assertFalse(send.isFinishing());

		send.findViewById(R.id.upload_button).performClick();
		// The upload runs in the background, and the screen finishes once it succeeds.
		until(send::isFinishing);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

		// the photo is first in that album, its file as uploaded (one multipart part), caption and album with it
		Activity album = open(new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
				.putExtra(AlbumDetailActivity.EXTRAS_AID, 3L).putExtra(AlbumDetailActivity.EXTRAS_OWNER, ChmobileApplication.mUser));
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		until(() -> grid.getAdapter().getCount() == 3);
		PhotoBean uploaded = (PhotoBean) grid.getAdapter().getItem(0);
		assertEquals("家长会", uploaded.caption);
		try (InputStream in = new URL(uploaded.url_large).openStream()) {
			// The stored file matches the rotated copy byte for byte, so the upload sent it
			// unchanged.
			assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
		}
		// and it is the newest item of the user's feed
		Activity feed = open(new Intent(RuntimeEnvironment.getApplication(), DynamicListActivity.class)
				.putExtra("user", ChmobileApplication.mUser));
		View item = feedItem(feed, "家庭相册");
		// The entry is marked as a photo post, and its picture loads.
		assertEquals("发布照片", text(item, R.id.prefix_text));
		until(() -> ((ImageView) item.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void cancellingTheCameraOrTheGalleryClosesTheUploadScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Type 0 asks for the camera and type 1 for a pick from the images' content Uri; in both
		// cases a cancelled result finishes the screen.
		for (int type = 0; type < 2; type++) {
			Activity send = open(new Intent(RuntimeEnvironment.getApplication(), SendPhotoActivity.class).putExtra("type", type));
			Intent asked = shadowOf(send).getNextStartedActivityForResult().intent;
			assertEquals(type == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
			if (type == 1) { // the user's pictures
				assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.getData());
			}
			shadowOf(send).receiveResult(asked, Activity.RESULT_CANCELED, null);
			assertTrue(send.isFinishing());
		}
	}

	@Test
	public void aNewAvatarFromTheGalleryShowsOnTheDataScreenAndInTheHeader() throws Exception {
		Activity home = signIn("parent2", "p222222");
		ImageView header = (ImageView) home.findViewById(R.id.profile_image);
		Activity data = open(PersonalDataActivity.class);
		data.findViewById(R.id.personal_head_wrapper).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		// The data screen starts SendPhotoActivity for a result, and the test opens that Intent
		// itself.
		Intent avatar = shadowOf(data).getNextStartedActivityForResult().intent;
		Activity send = open(new Intent(avatar));
		assertEquals(SendPhotoActivity.class, send.getClass());
		// For an avatar the album choice is hidden.
		assertEquals(View.GONE, send.findViewById(R.id.change_photo_album).getVisibility());
		Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		copyImage("field.png", picked); // 64x48
		// The gallery result carries a file Uri of the picture 64 wide and 48 high.
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		send.findViewById(R.id.upload_button).performClick();
		until(send::isFinishing);
		// The upload screen reports success, and the test then passes that on to the data screen.
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

		shadowOf(data).receiveResult(avatar, Activity.RESULT_OK, null);
		ImageView shown = (ImageView) data.findViewById(R.id.personal_head_image);
		// Width 64 in both places shows that the new picture reached the data screen and the home
		// header; width gives -1 while some other drawable is shown, so the wait goes on.
		until(() -> width(shown) == 64 && width(header) == 64);
		try (InputStream in = new URL(ChmobileApplication.mUser.profile_url).openStream()) {
			// The profile URL serves exactly the copy that the upload screen saved.
			assertArrayEquals(Files.readAllBytes(savedPhoto().toPath()), in.readAllBytes());
		}
	}

	@Test
	public void friendAndClassFeedsOpenFromTheTilesAndAnItemOpensItsAlbum() throws Exception {
		signIn("teacher1", "t123456");
		Activity tab = open(Tab_JLYD.class);
		tile(tab, 4);
		Intent friends = next(tab, 5);
		// Tile 4's Intent carries "tab" 1; it is only read here, not opened.
		assertEquals(1, friends.getIntExtra("tab", 0));
		tile(tab, 5);
		Activity host = open(next(tab, 5));
		assertEquals(DynamicTabHost.class, host.getClass());
		// The host from tile 5 starts on tab 1, and the friend tab button moves it to tab 0.
		assertEquals(1, ((DynamicTabHost) host).getTabHost().getCurrentTab());
		host.findViewById(R.id.tab_friend).performClick();
		assertEquals(0, ((DynamicTabHost) host).getTabHost().getCurrentTab());

		// the tabs' screens (the TabHost does not start them under Robolectric)
		Activity friendFeed = open(FriendDynamics.class);
		assertEquals("好友动态", text(friendFeed, R.id.title_text));
		feedItem(friendFeed, "运动会");
		Activity classFeed = open(ClassDynamics.class);
		assertEquals("班级动态", text(classFeed, R.id.title_text));
		View item = feedItem(classFeed, "家庭相册"); // a parent of the class
		ListView list = (ListView) classFeed.findViewById(R.id.list);
		// performItemClick takes the adapter position, which is the row's child index plus the
		// first visible position.
		list.performItemClick(item, list.indexOfChild(item) + list.getFirstVisiblePosition(), 0);
		Intent open = started(classFeed);
		assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3L, open.getLongExtra(AlbumDetailActivity.EXTRAS_AID, 0));
		// The owner passed on is the entry's author, id 2001, the parent who posted it.
		assertEquals(2001L, ((User) open.getSerializableExtra(AlbumDetailActivity.EXTRAS_OWNER)).id);
	}

	@Test
	public void aFeedItemOpensItsBlogMoodOrAlbum() {
		Activity a = open(Activity.class);
		// Indexed by feed_type: 1 opens a blog, 2 a mood and 4 an album, while 3 and 5 open
		// nothing; index 0 is never used.
		Class<?>[] screens = { null, BlogDetail.class, ShuoShuoDetail.class, null, AlbumDetailActivity.class, null };
		for (int type = 1; type <= 5; type++) {
			Dynamic d = new Dynamic();
			d.feed_type = type;
			// source_id becomes the id extra, as the album id for type 4 and as stream_id for the
			// others; type 2, for example, sends 42.
			d.source_id = 40 + type;
			// An empty user is enough, since it only has to travel as the owner extra.
			d.user = new User();
			Chmobileutil.launchActivity(a, d);
			Intent open = shadowOf(a).getNextStartedActivity();
			if (screens[type] == null) {
				assertNull(open);
			} else {
				assertEquals(screens[type].getName(), open.getComponent().getClassName());
				assertEquals(40L + type, open.getExtras().getLong(type == 4 ? AlbumDetailActivity.EXTRAS_AID : "stream_id"));
				assertNotNull(open.getSerializableExtra(type == 4 ? AlbumDetailActivity.EXTRAS_OWNER : "stream_user"));
			}
		}
	}

	@Test
	public void aRecycledFeedRowShowsOnlyItsOwnEntry() {
		DynamicListAdapter adapter = new DynamicListAdapter(open(Activity.class));
		adapter.addNew(Arrays.asList(entry("一张", 4, 1, 1), entry("四张", 4, 3, 4), entry("说说", 2, 0, 0),
				entry("没有照片", 4, 0, 0)));
		// Every later getView is passed this same row as convertView, so anything the adapter does
		// not reset from the previous entry would still show.
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// With one picture, the second image stays hidden.
		View row = adapter.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.imageView2).getVisibility());

		// three comments show the first two, four pictures the first three
		adapter.getView(1, row, list);
		assertEquals("四张评论1", text(row.findViewById(R.id.comment_item_1), R.id.cmt_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_item_2).getVisibility());
		assertEquals("四张评论2", text(row.findViewById(R.id.comment_item_2), R.id.cmt_content));
		for (int id : new int[] { R.id.imageView1, R.id.imageView2, R.id.imageView3 }) {
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		}

		// a photo entry without pictures shows no text of the mood bound before it
		adapter.getView(2, row, list);
		assertEquals("说说", text(row, R.id.content_text));
		adapter.getView(3, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.content_text).getVisibility());
	}

	/** The folders of pictures on the storage are found; one that cannot be listed (here: not there) is skipped. */
	@Test
	public void directoryScannerFindsImageFoldersAndSkipsOneItCannotList() throws Exception {
		File dcim = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		copyImage("sun.png", new File(dcim, "Camera/sun.png"));
		DirectoryScanner.Matcher png = new DirectoryScanner.Matcher();
		png.add(".png");
		List<String> found = new ArrayList<String>();
		// The handler records the name of each ImageDirectory message posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper(), m -> found.add(((ImageDirectory) m.obj).name));
		// Scanning the missing Screenshots folder posts nothing.
		new DirectoryScanner(new File(dcim, "Screenshots"), null, png, handler).run();
		// run is called directly, on the test thread.
		new DirectoryScanner(dcim, null, png, handler).run();
		// Delivers the posted messages before the check.
		idle();
		assertEquals(Arrays.asList("Camera"), found);
	}

	// ---- helpers ----
	/** A feed entry of that type with that many preview comments and pictures (the stand-in's), its texts from tag. */
	private static Dynamic entry(String tag, int type, int comments, int pics) {
		Dynamic d = new Dynamic();
		d.feed_type = type;
		d.user = new User();
		d.user.nickname = "王老师";
		d.title = tag;
		d.description = tag;
		d.update_time = "2024-05-01 08:00:00";
		d.comments = new Dynamic.Comments();
		d.comments.count = comments;
		d.comments.comment = new ArrayList<Comment>();
		for (int i = 1; i <= comments; i++) {
			Comment c = new Comment();
			c.user = d.user;
			c.text = tag + "评论" + i;
			c.time = d.update_time;
			d.comments.comment.add(c);
		}
		d.attachment = new ArrayList<Attachment>();
		for (int i = 1; i <= pics; i++) {
			Attachment at = new Attachment();
			// Picture i points at /files/p<i>.png under the server.url system property, so pics 3
			// gives p1 to p3.
			at.scr = System.getProperty("server.url") + "/files/p" + i + ".png";
			d.attachment.add(at);
		}
		return d;
	}

	private static void copyImage(String name, File to) throws Exception {
		// Creates any missing folders and overwrites a file that is already there.
		to.getParentFile().mkdirs();
		Files.copy(new File("stubs/standin/photos", name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The copy the upload screen made of the picture (and sends). */
	private static File savedPhoto() {
		File newest = null;
		// Takes the most recently modified file other than upload.jpg, and because of >= a file
		// listed later wins a tie. The folder must exist, since listFiles otherwise returns null.
		for (File f : new File(FileUtil.PHOTO).listFiles()) {
			if (!f.getName().equals("upload.jpg") && (newest == null || f.lastModified() >= newest.lastModified())) {
				newest = f;
			}
		}
		return newest;
	}

	private static int width(ImageView view) {
		// Gives -1 while no bitmap is shown, which keeps until waiting.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	/** The feed row (as the list shows it) of the item with that title, once the feed has loaded. */
	private static View feedItem(Activity feed, String title) throws InterruptedException {
		ListView list = (ListView) feed.findViewById(R.id.list);
		// The first and last rows are not entries and the loop skips them, so more than two rows
		// means at least one entry has loaded.
		until(() -> list.getAdapter().getCount() > 2);
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = cell(list, i);
			if (title.equals(text(row, R.id.content_title_text))) {
				return row;
			}
		}
		throw new AssertionError("no feed item " + title);
	}

	/** The view the grid or list shows at a position of its adapter. */
	private static View cell(AdapterView<?> list, int position) {
		// Runs the pending layout and loads first, so the children match the adapter.
		idle();
		// The child index is the position minus the first visible position; position 7 with 5
		// visible first gives child 2.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		// A row that is not on screen is built fresh from the adapter.
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(cell(list, position), position, list.getAdapter().getItemId(position));
		// Runs what the click posted, so the activities and toasts it started are visible to the
		// next check.
		idle();
	}
}
