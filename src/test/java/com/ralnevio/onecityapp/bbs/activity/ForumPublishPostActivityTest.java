/*
 * Robolectric tests of publishing a forum post. They cover the section chooser, the title and
 * content checks, the login, picking album pictures through the folder and photo screens, and
 * uploading the pictures before the post is sent. The SOAP stub is started once for the class; the
 * upload.url property points at its upload path and is cleared afterwards. A fake media store
 * provider is registered before each test and serves the pictures that takePicture writes as PNG
 * files. Started screens are built by hand from their intents, results are passed back with
 * receiveResult, and posts with an id above 5 are removed from the stub data after each test.
 */
package com.ralnevio.onecityapp.bbs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.wanbotongcheng.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ForumPublishPostActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		// A test can change this property partway through and restore it afterwards, as the
		// failed-upload test does, to send later uploads somewhere else.
		System.setProperty("upload.url", "http://127.0.0.1:" + server.getPort() + "/uploadify.php");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("upload.url");
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
		// The provider is registered after newProcess under the media store authority, so each
		// test starts with an empty images list.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** The posts a test made go again. */
	@After
	public void removeNewPosts() {
		// Ids up to 5 are kept as the stub's own posts; any post above 5 is taken to be one a test
		// created.
		server.getData().all("forum_posts").stream().filter(p -> p.optInt("id") > 5)
				.forEach(p -> server.getData().remove("forum_posts", "id", p.optInt("id")));
	}

	/** The publish screen as the first section's title-bar button opens it. */
	private static ForumPublishPostActivity openPublish(ForumSortActivity sort) {
		// The intent the section screen starts is built into the publish activity, so the section
		// shown first on that screen comes from the section it was opened from.
		sort.findViewById(R.id.pub_second_base_title_right).performClick();
		Intent intent = shadowOf((Activity) sort).getNextStartedActivity();
		return Robolectric.buildActivity(ForumPublishPostActivity.class, intent).setup().get();
	}

	/**
	 * Host setup: the device's media store, with the pictures a test puts in it (the images
	 * table; the thumbnails table stays empty).
	 */
	public static class MediaStoreProvider extends ContentProvider {

		/**
		 * Rows are kept in the order they were inserted; each row's _ID is its 1-based place in
		 * this list.
		 */
		private final List<ContentValues> images = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			// The id is the list size plus one before the add, so the first row gets 1 and the
			// returned URI ends in /1.
			row.put(MediaStore.Images.Media._ID, images.size() + 1);
			images.add(row);
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only the external images URI returns rows. The thumbnails URI and any other URI get
			// an empty cursor with the requested columns.
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return cursor;
			}
			// Rows are sorted on a copy, newest DATE_ADDED first, and the stored order is left
			// alone. For example, pictures added at 1000 and 2000 come back with 2000 first.
			List<ContentValues> rows = new ArrayList<ContentValues>(images);
			rows.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED),
					a.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Each projected column is read from the row by name; a column the row does
					// not have is null in the cursor.
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A PNG file of one colour in the camera folder, put in the media store as album "Camera". */
	private static File takePicture(String name, Color colour, long added) throws Exception {
		// The picture goes under DCIM/Camera in the external storage directory, and mkdirs creates
		// the folders when they are missing.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		// Every one of the 64×48 pixels is set to the same colour, so the PNG shows one colour
		// only.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ImageIO.write(image, "png", file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// Every picture gets the same bucket, so the album screen lists a single folder named
		// Camera.
		values.put(MediaStore.Images.Media.BUCKET_ID, "camera");
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		// DATE_ADDED decides where the picture appears in the provider's newest-first listing.
		values.put(MediaStore.Images.Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; all bytes are
			// gathered in memory.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static String latestToast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The paths the publish screen's picture grid shows (the add tile last). */
	private static List<String> grid(ForumPublishPostActivity publish) {
		ListAdapter adapter = ((GridView) publish.findViewById(R.id.forum_publish_post_gridview)).getAdapter();
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item is cast to String, including the last one, which is
			// ForumPublishPostActivity.ADD.
			paths.add((String) adapter.getItem(i));
		}
		return paths;
	}

	/**
	 * The user taps the add tile, picks the album, its only folder and the pictures at the given
	 * places, and is done: the publish screen gets the result.
	 */
	private static void pickFromAlbum(ForumPublishPostActivity publish, int... places) throws Exception {
		GridView pictures = (GridView) publish.findViewById(R.id.forum_publish_post_gridview);
		// The add tile is the last cell, so its position is count minus one.
		pictures.performItemClick(null, pictures.getAdapter().getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.publish_choose_pic_album).performClick();
		Intent albumsIntent = shadowOf(publish).getNextStartedActivity();
		SelPicDictionaryActivity albums = Robolectric.buildActivity(SelPicDictionaryActivity.class, albumsIntent).setup().get();
		ListView folders = (ListView) albums.findViewById(R.id.selpic_dictionary_list);
		// Since all pictures share one bucket, exactly one folder must be listed.
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
		Intent photosIntent = shadowOf(albums).getNextStartedActivity();
		SelPhotoActivity photos = Robolectric.buildActivity(SelPhotoActivity.class, photosIntent).setup().get();
		assertEquals("Camera", ((TextView) photos.findViewById(R.id.selphone_title)).getText().toString());
		GridView photoGrid = (GridView) photos.findViewById(R.id.gridview);
		for (int place : places) {
			// Each place is a position in the photo grid, which follows the provider's
			// newest-first order; a click on the cell's image view picks that photo.
			photoGrid.getAdapter().getView(place, null, photoGrid).findViewById(R.id.image).performClick();
		}
		TextView done = (TextView) photos.findViewById(R.id.selphone_right);
		// The done button counts the picks against the maximum of nine, e.g. two picks show
		// 完成(2/9).
		assertEquals("完成(" + places.length + "/9)", done.getText().toString());
		done.performClick();
		// Results go back in two steps. The photo screen's result goes to the folder screen, which
		// then finishes, and the folder screen's result goes to the publish screen.
		shadowOf(albums).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertTrue(albums.isFinishing());
		shadowOf(publish).receiveResult(albumsIntent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
	}

	private static void choose(GridView grid, String title) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (title.equals(((TextView) cell.findViewById(R.id.forum_publish_sort_item_title)).getText().toString())) {
				// The built cell, its position and the id i are passed, so the listener gets a
				// view as it would from a real tap.
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// The test fails when no cell has the title.
		throw new AssertionError("no section " + title);
	}

	@Test
	public void aPostWithAlbumPicturesIsPublishedAtTheTopOfItsSection() throws Exception {
		File first = takePicture("a.png", Color.RED, 1000);
		// b.png has the later DATE_ADDED, so the album lists it first.
		File second = takePicture("b.png", Color.BLUE, 2000);
		ForumDetailActivityTest.logIn(1, "zhangsan", "张三");

		ForumSortActivity sort = ForumSortActivityTest.openFirstSection();
		ForumPublishPostActivity publish = openPublish(sort);
		TextView section = (TextView) publish.findViewById(R.id.forum_publish_post_choose_sort_tv);
		assertEquals("同城杂谈", section.getText().toString());

		// Another section, then back to this one.
		section.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose((GridView) pop.getContentView().findViewById(R.id.forum_publish_choose_sort_pop_gv), "二手交易");
		assertEquals("二手交易", section.getText().toString());
		section.performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choose((GridView) pop.getContentView().findViewById(R.id.forum_publish_choose_sort_pop_gv), "同城杂谈");
		assertEquals("同城杂谈", section.getText().toString());

		EditText title = (EditText) publish.findViewById(R.id.forum_publish_post_title);
		title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		// The toast about the title length appears as soon as the text is set, before any submit.
		assertEquals("标题最多允许30个字", latestToast());
		title.setText("今天的晚霞");
		((EditText) publish.findViewById(R.id.forum_publish_post_content)).setText("红的蓝的都有");

		// The add tile, the album, the Camera folder, both pictures.
		pickFromAlbum(publish, 0, 1);
		// The pictures keep the album's newest-first order, b.png then a.png, and the add tile
		// stays last.
		assertEquals(Arrays.asList(second.getPath(), first.getPath(), ForumPublishPostActivity.ADD), grid(publish));

		// Preview the blue one and leave it out.
		GridView pictures = (GridView) publish.findViewById(R.id.forum_publish_post_gridview);
		// Position 0 is the blue picture, and the preview shows it as 1 of 2.
		pictures.performItemClick(null, 0, 0);
		Intent previewIntent = shadowOf(publish).getNextStartedActivity();
		ShowImagesActivity preview = Robolectric.buildActivity(ShowImagesActivity.class, previewIntent).setup().get();
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.showimg_title)).getText().toString());
		// showimg_edit removes the picture being shown. Back then returns the remaining list, so
		// the grid keeps only the red picture and the add tile.
		preview.findViewById(R.id.showimg_edit).performClick();
		preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(publish).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals(Arrays.asList(first.getPath(), ForumPublishPostActivity.ADD), grid(publish));

		publish.findViewById(R.id.forum_publish_post_sure).performClick();
		// Submitting uploads the remaining picture, sends the post and closes the publish screen.
		TestSupport.waitFor(() -> publish.isFinishing());
		assertEquals("发贴成功", latestToast());
		TestSupport.waitFor(() -> "今天的晚霞".equals(ForumSortActivityTest.shown(sort).get(0)));
		// The section list adapter is wrapped in a HeaderViewListAdapter, so the new post is read
		// from the wrapped adapter, where it is first.
		ForumListItem post = (ForumListItem) ((android.widget.HeaderViewListAdapter) ForumSortActivityTest.shownList(sort)
				.getAdapter()).getWrappedAdapter().getItem(0);
		assertEquals("红的蓝的都有", post.getContent());
		// The section's post count grows from 3 to 4.
		assertEquals("帖子 4", ((TextView) sort.findViewById(R.id.forum_sort_post_count_sum)).getText().toString());
		// The full-size URL serves exactly the bytes of the picked file. The list image is a
		// separate thumbnail, whose path contains /thb_ and which is not empty.
		assertArrayEquals(Files.readAllBytes(first.toPath()), fetch(post.getTrue_images().get(0)));
		assertTrue(post.getImages().get(0).contains("/thb_"));
		assertTrue(fetch(post.getImages().get(0)).length > 0);
	}

	@Test
	public void publishingNeedsALoginATitleAndTextOrAPictureAndAPostWithoutPicturesEarnsPointsAtOnce() throws Exception {
		ForumSortActivity sort = ForumSortActivityTest.openFirstSection();
		ForumPublishPostActivity publish = openPublish(sort);
		View sure = publish.findViewById(R.id.forum_publish_post_sure);
		EditText title = (EditText) publish.findViewById(R.id.forum_publish_post_title);
		EditText content = (EditText) publish.findViewById(R.id.forum_publish_post_content);
		title.setText("停水通知");
		content.setText("明天上午停水");
		sure.performClick();
		// Without a login, submit starts the login screen. The text fields keep their contents, so
		// the same screen is used again once the user is logged in.
		assertEquals("com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity",
				shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

		ForumDetailActivityTest.logIn(1, "zhangsan", "张三");
		// A title that is only whitespace counts as missing.
		title.setText(" ");
		sure.performClick();
		assertEquals("请输入标题", latestToast());
		title.setText("停水通知");
		content.setText(" ");
		sure.performClick();
		// Content that is only whitespace, with no picture, is refused with its own toast.
		assertEquals("请输入内容或插入图片", latestToast());

		content.setText("明天上午停水");
		sure.performClick();
		TestSupport.waitFor(() -> publish.isFinishing());
		// With no pictures there is nothing to upload; the post is sent at once and the toast
		// reports the points earned.
		assertEquals("发贴成功, 获得2个积分", latestToast());
		TestSupport.waitFor(() -> "停水通知".equals(ForumSortActivityTest.shown(sort).get(0)));
	}

	@Test
	public void aFailedUploadKeepsThePostUnpublished() throws Exception {
		takePicture("c.png", Color.GREEN, 3000);
		ForumDetailActivityTest.logIn(1, "zhangsan", "张三");
		ForumSortActivity sort = ForumSortActivityTest.openFirstSection();
		ForumPublishPostActivity publish = openPublish(sort);
		((EditText) publish.findViewById(R.id.forum_publish_post_title)).setText("丢失的照片");
		pickFromAlbum(publish, 0);

		// The upload URL is saved and then restored in finally, so a failed wait does not leave
		// later tests uploading to the bad path.
		String upload = System.getProperty("upload.url");
		System.setProperty("upload.url", "http://127.0.0.1:" + server.getPort() + "/nowhere.php");
		try {
			publish.findViewById(R.id.forum_publish_post_sure).performClick();
			TestSupport.waitFor(() -> "发贴失败".equals(latestToast()));
		} finally {
			System.setProperty("upload.url", upload);
		}
		assertTrue(!publish.isFinishing());
		// The section list is refreshed from the server to show that only the three original posts
		// are there.
		ForumActivityTest.pull(sort.findViewById(R.id.forum_sort_listview), true);
		TestSupport.waitFor(() -> !((PullToRefreshBase<?>) sort.findViewById(R.id.forum_sort_listview)).isRefreshing());
		assertEquals(Arrays.asList("求推荐靠谱的搬家公司", "小区停车难", "周末去哪儿玩"), ForumSortActivityTest.shown(sort));
	}

	@Test
	public void aPostTheServerRefusesOrWithOnePictureFailedIsNotPublished() throws Exception {
		// d.png has the later date, so it is listed first and picked at place 0.
		File gone = takePicture("d.png", Color.RED, 4000);
		takePicture("e.png", Color.BLUE, 3000);
		ForumDetailActivityTest.logIn(99, "nobody", "无名");
		ForumSortActivity sort = ForumSortActivityTest.openFirstSection();
		ForumPublishPostActivity publish = openPublish(sort);
		((EditText) publish.findViewById(R.id.forum_publish_post_title)).setText("两张照片");
		pickFromAlbum(publish, 0, 1);
		// the server knows no member 99
		publish.findViewById(R.id.forum_publish_post_sure).performClick();
		TestSupport.waitFor(() -> "发贴失败！".equals(latestToast()));
		// The server's refusal ends in a full-width exclamation mark, unlike the upload-failure
		// toast, and any dialog shown during the attempt is closed afterwards.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// the first picture to go up is gone from the device, the last one goes up
		ForumDetailActivityTest.logIn(1, "zhangsan", "张三");
		// The file is deleted after it was picked, so its path stays in the grid but it cannot be
		// uploaded on the second try.
		assertTrue(gone.delete());
		publish.findViewById(R.id.forum_publish_post_sure).performClick();
		TestSupport.waitFor(() -> "发贴失败".equals(latestToast()));
		// 1.5 s of real time gives any upload or post call that is still running time to finish
		// before the test checks that the screen stays open.
		long settled = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
		assertTrue(!publish.isFinishing());
		// find must return a row here, or optInt would throw. The post row exists on the server,
		// but its published field is 0; optInt would also give 0 if the field were absent.
		assertEquals(0, server.getData().find("forum_posts", "title", "两张照片").optInt("published"));
	}
}
