/*
 * Drives the yellow-page screens under Robolectric against a stub SOAP server that the whole class
 * shares. It covers the listing screen opened from the home screen, with its category popup and
 * page-by-page loading, then the entry detail screen with its call, collect and share actions,
 * then the comment screen and its result back to the detail. Before each test, newProcess calls
 * TestSupport.newProcess and clears the comment helper. A user is logged in by putting a
 * LoginEntity into DataCache. Counters are read from the server's records before an action and
 * compared afterwards, so each assertion is relative. Rows a test adds are removed in a finally
 * block.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.model.YellowPageListEntity;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ECYellowPageActivityTest {

	/**
	 * Started once for the class and mutated by the tests through the app's requests, which is why
	 * counts are compared to baselines rather than to fixed values.
	 */
	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Cleared again after the class, so the next test class does not inherit an instance made
		// while this class's server was running.
		SubmitCommentsUtils.mSubmitCommentsUtils = null;
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
		// its one comment action keeps the server address of the process that made it
		SubmitCommentsUtils.mSubmitCommentsUtils = null;
	}

	/**
	 * Robolectric removes the intent from the activity's queue when it is read, so a second call
	 * returns the intent started after it, or null.
	 */
	private static Intent nextStarted(Activity any) {
		return shadowOf(any).getNextStartedActivity();
	}

	/** The data rows the pull-to-refresh list shows, as its adapter holds them. */
	private static int rows(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Subtracts the list's own header and footer views from the adapter's count. For example,
		// an adapter count of 12 with one header and one footer gives 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Object row(PullToRefreshListView ptr, int index) {
		ListView list = ptr.getRefreshableView();
		// Data index 0 sits after the headers, so with one header, row(ptr, 0) reads adapter
		// position 1.
		return list.getAdapter().getItem(index + list.getHeaderViewsCount());
	}

	private static void clickRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		// A ListView has child views only for rows on screen, counted from the first visible one,
		// so the row must be visible or getChildAt returns null.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getAdapter().getItemId(position));
	}

	/** A finger drag up from the list's end, as a user loads the next page. */
	private static void pullUp(PullToRefreshListView ptr) throws Exception {
		ListView list = ptr.getRefreshableView();
		// The last data position, skipping the footers; the list is scrolled there first, because
		// the pull-up only loads more once the list sits at its end.
		int lastRow = list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
		list.setSelection(lastRow);
		// setSelection takes effect on the next layout, so the drag waits until that row is
		// actually visible.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() >= lastRow);
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() * 3 / 4f;
		// Every event shares the same down time t because together they form one gesture. Ten
		// moves 20 ms apart each go 60 px higher, so the finger travels 600 px from three quarters
		// of the height before lifting.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/**
	 * Only the id, as a string, and the username are set on the entity stored under "isLogined".
	 */
	private static void logIn(int id, String username) {
		LoginEntity login = new LoginEntity();
		login.id = String.valueOf(id);
		login.username = username;
		DataCache.getInstance().put("isLogined", login);
	}

	private JSONObject entry(int shopid) {
		// Returns the server's stored record itself, so later reads such as e.getInt see the
		// counts that requests have changed; the tests rely on this.
		return server.getData().find("yellow_pages", "shopid", shopid);
	}

	@Test
	public void browseTheYellowPagesByCategoryPageByPageAndOpenAnEntry() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Copying through toString gives a detached object, so editing shopid and shop_name
			// leaves entry 1 unchanged. The loop adds shopids 101 to 110 named 家政 1 to 家政 10, all
			// in entry 1's category.
			JSONObject e = new JSONObject(entry(1).toString());
			e.put("shopid", 101 + i);
			e.put("shop_name", "家政 " + (i + 1));
			server.getData().add("yellow_pages", e);
		}
		try {
			ECMainContainerActivity main = TestSupport.openMain();
			Activity home = main.getLocalActivityManager().getCurrentActivity();
			home.findViewById(R.id.os_layout_3).performClick(); // 查黄页, all categories
			// The main container only records the start intent, so the test builds
			// ECYellowPageMainActivity from it by hand.
			Intent open = nextStarted(main);
			assertEquals(ECYellowPageMainActivity.class.getName(), open.getComponent().getClassName());
			ECYellowPageMainActivity yp = Robolectric.buildActivity(ECYellowPageMainActivity.class, open).setup().get();
			PullToRefreshListView ptr = (PullToRefreshListView) yp.findViewById(R.id.yellow_info_lv);
			// With all categories chosen the first page is full at ten rows; the seeded data plus
			// the ten copies holds more than that.
			TestSupport.waitFor(() -> rows(ptr) == 10);

			// the category popup: 生活服务 has 2 + 10 entries, a full page and two more
			yp.findViewById(R.id.show_item_iv).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			GridView grid = (GridView) popup.getContentView().findViewById(R.id.yellowpage_categrory_pop_gv);
			assertEquals(3, grid.getAdapter().getCount());
			View first = grid.getAdapter().getView(0, null, grid);
			assertEquals("生活服务", ((TextView) first.findViewById(R.id.ycat_item_title)).getText().toString());
			// Picking the first grid item chooses that category and must also dismiss the popup.
			grid.performItemClick(first, 0, 0);
			assertFalse(popup.isShowing());
			// The count alone is already 10 from the all-categories list, so the wait also checks
			// the third row. The category's two seeded entries come first, which puts 家政 1 at
			// index 2.
			TestSupport.waitFor(() -> rows(ptr) == 10 && "家政 1".equals(((YellowPageListEntity) row(ptr, 2)).shop_name));
			pullUp(ptr);
			// The second page adds the remaining two, 12 in all, and the last copy ends up at
			// index 11.
			TestSupport.waitFor(() -> rows(ptr) == 12);
			assertEquals("家政 10", ((YellowPageListEntity) row(ptr, 11)).shop_name);

			// 医疗卫生 has one entry; its row opens the entry
			yp.findViewById(R.id.show_item_iv).performClick();
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			grid = (GridView) popup.getContentView().findViewById(R.id.yellowpage_categrory_pop_gv);
			// Selection goes by position, so no item view is passed: position 1 is the second
			// category.
			grid.performItemClick(null, 1, 1);
			TestSupport.waitFor(() -> rows(ptr) == 1);
			assertEquals("市第一医院", ((YellowPageListEntity) row(ptr, 0)).shop_name);
			clickRow(ptr.getRefreshableView(), 0);
			Intent detail = nextStarted(yp);
			assertEquals(ECYellowPageDetailActivity.class.getName(), detail.getComponent().getClassName());
			// The shop id is carried as a string extra, here "3", the shopid of that category's
			// only entry.
			assertEquals("3", detail.getStringExtra("shop_id"));
		} finally {
			// Removes the ten copies even when an assertion failed, so the other tests see only
			// the seeded entries.
			for (int i = 0; i < 10; i++) {
				server.getData().remove("yellow_pages", "shopid", 101 + i);
			}
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the detail screen straight from an intent with a string shop_id. It is ready once the
	 * phone label has been filled from the server, which the check on its leading text detects.
	 */
	private static ECYellowPageDetailActivity openEntry(String shopId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECYellowPageDetailActivity.class);
		intent.putExtra("shop_id", shopId);
		ECYellowPageDetailActivity detail = Robolectric.buildActivity(ECYellowPageDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(detail, R.id.replay_phone_tv).startsWith("拨打"));
		return detail;
	}

	@Test
	public void viewAnEntryCallItCollectItAndShareIt() throws Exception {
		JSONObject e = entry(2);
		int calls = e.getInt("call_count");
		int collected = e.getInt("collect_count");
		int shared = e.getInt("share_count");
		logIn(1, "zhangsan");
		// The user's score before sharing, to check the points a share adds.
		int score = server.getData().find("users", "id", 1).getInt("score");

		ECYellowPageDetailActivity detail = openEntry("2");
		assertEquals("便民开锁换锁", text(detail, R.id.business_name_tv));
		assertEquals("拨打025-84005678", text(detail, R.id.replay_phone_tv));
		assertEquals("公安备案，全天上门开锁。", text(detail, R.id.description_tv));

		// One click does two things: it starts the dialer at once, and it reports the call to the
		// server, which is counted later and so awaited.
		detail.findViewById(R.id.call_phone_ll).performClick();
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:025-84005678", dial.getData().toString());
		TestSupport.waitFor(() -> e.getInt("call_count") == calls + 1);

		detail.findViewById(R.id.yellowpage_collect).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(collected + 1, e.getInt("collect_count"));

		detail.findViewById(R.id.yellowpage_share).performClick();
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the entry's web link, built from Constants.INDUSTRY_ID and the
		// shop id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/yellow.php?accid=" + Constants.INDUSTRY_ID + "&id=2"));
		TestSupport.waitFor(() -> "分享成功,获得3积分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shared + 1, e.getInt("share_count"));
		// A share by a logged-in user adds 3 to that user's score, matching the number in the
		// toast.
		assertEquals(score + 3, server.getData().find("users", "id", 1).getInt("score"));
	}

	@Test
	public void readAndPostCommentsOnAnEntry() throws Exception {
		logIn(2, "lisi");
		ECYellowPageDetailActivity detail = openEntry("1");
		// The preview list's adapter is kept, so the check after returning from the comment screen
		// can see it updated in place.
		Adapter preview = ((ListView) detail.findViewById(R.id.new_discuss_lv)).getAdapter();
		assertEquals("评论1", text(detail, R.id.replay_num_tv));
		assertEquals(1, preview.getCount());

		detail.findViewById(R.id.new_discuss_rl).performClick();
		Intent open = nextStarted(detail);
		assertEquals(ECYellowPageDiscussActivity.class.getName(), open.getComponent().getClassName());
		ECYellowPageDiscussActivity discuss = Robolectric.buildActivity(ECYellowPageDiscussActivity.class, open).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) discuss.findViewById(R.id.disscus_lv);
		TestSupport.waitFor(() -> rows(ptr) == 1);
		assertEquals("阿姨做事很细致。", ((CommentEntity) row(ptr, 0)).getContent());

		TextView input = (TextView) discuss.findViewById(R.id.discuss_input_tv);
		// Whitespace-only input is refused at once, with no request, so the toast is asserted
		// without waiting.
		input.setText("   ");
		discuss.findViewById(R.id.discuss_commit_tv).performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());

		input.setText("师傅准时到，价格公道。");
		discuss.findViewById(R.id.discuss_commit_tv).performClick();
		TestSupport.waitFor(() -> rows(ptr) == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new comment is listed first, and the input is emptied after a successful post.
		assertEquals("师傅准时到，价格公道。", ((CommentEntity) row(ptr, 0)).getContent());
		assertEquals("", input.getText().toString());

		discuss.findViewById(R.id.return_iv).performClick();
		// Closing the comment screen sets YP_DISCUSS_CODE as its result. The two activities were
		// built separately, so that result is delivered to the detail by hand.
		assertEquals(ECYellowPageDiscussActivity.YP_DISCUSS_CODE, shadowOf(discuss).getResultCode());
		shadowOf(detail).receiveResult(open, shadowOf(discuss).getResultCode(), shadowOf(discuss).getResultIntent());
		// On that result the detail screen reloads its comment count and its preview, which then
		// shows the newest comment.
		TestSupport.waitFor(() -> "评论2".equals(text(detail, R.id.replay_num_tv)));
		assertEquals("师傅准时到，价格公道。", ((CommentEntity) preview.getItem(0)).getContent());
	}

	@Test
	public void collectAndShareAskForALoginAndAnEntryIsCollectedOnce() throws Exception {
		JSONObject e = entry(3);
		int collected = e.getInt("collect_count");
		int shared = e.getInt("share_count");
		ECYellowPageDetailActivity detail = openEntry("3");

		detail.findViewById(R.id.yellowpage_collect).performClick();
		// Both actions check the login first; logged out, each only opens the login screen.
		assertEquals(ECLoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		detail.findViewById(R.id.yellowpage_share).performClick();
		assertEquals(ECLoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		logIn(1, "zhangsan");
		detail.findViewById(R.id.yellowpage_collect).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, the wait below would be satisfied at once by the first click's toast.
		ShadowToast.reset();
		detail.findViewById(R.id.yellowpage_collect).performClick();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The second collect of the same entry gets some other reply, and the server counts only
		// one collect.
		assertNotEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(collected + 1, e.getInt("collect_count"));
		// The share tried while logged out never reached the server.
		assertEquals(shared, e.getInt("share_count"));
	}

	@Test
	public void aShareEarnsPointsOnceADay() throws Exception {
		logIn(2, "lisi");
		JSONObject lisi = server.getData().find("users", "id", 2);
		int score = lisi.getInt("score");
		int shared = entry(4).getInt("share_count");
		ECYellowPageDetailActivity detail = openEntry("4");
		// The first share of the day earns points and the second reports the daily limit. Toasts
		// are reset on each pass, so each wait catches that click's own reply.
		for (String said : new String[] { "分享成功,获得3积分", "分享成功,积分获取已达今日最大次数" }) {
			ShadowToast.reset();
			detail.findViewById(R.id.yellowpage_share).performClick();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(said, ShadowToast.getTextOfLatestToast());
		}
		assertEquals(score + 3, lisi.getInt("score"));
		// Both shares are counted on the entry, though only the first added points.
		assertEquals(shared + 2, entry(4).getInt("share_count"));
	}
}
