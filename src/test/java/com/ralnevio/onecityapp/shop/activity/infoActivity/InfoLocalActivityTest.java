/*
 * Exercises the local news screens over a SOAP server shared by the class. The tests cover the
 * sort-tabbed, paged news list, a news item's detail page with its image pager, collect and share
 * buttons and expandable text, and the comment screen with its login and empty-text checks. Tests
 * that need extra items copy a seeded news record, change its id and fields, add it to the server
 * data and remove it in a finally block. Failure tests use TestSupport.droppingServer, then close
 * it and point the soap.url system property back at the shared server for the tests that follow. A
 * login is made by putting a LoginEntity under isLogined in DataCache.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsListResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils;
import com.ralnevio.onecityapp.widget.AsyncImageView;
import com.ralnevio.wanbotongcheng.R;

import java.net.ServerSocket;

import org.json.JSONArray;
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
public class InfoLocalActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Also cleared after the last test, so a later test class does not inherit an instance
		// built against this class's server.
		SubmitCommentsUtils.mSubmitCommentsUtils = null;
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
		// its one comment action keeps the server address of the process that made it
		SubmitCommentsUtils.mSubmitCommentsUtils = null;
	}

	private static Intent nextStarted(Activity any) {
		// Reads the intent the given activity started, as Robolectric records it rather than
		// launching it.
		return shadowOf(any).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Object row(PullToRefreshListView ptr, int index) {
		ListView list = ptr.getRefreshableView();
		// The index counts data rows only, so the header view count is added to reach the adapter
		// position.
		return list.getAdapter().getItem(index + list.getHeaderViewsCount());
	}

	private static String title(PullToRefreshListView ptr, int index) {
		// Casts to NewsListResult.NewListItem, so it only suits the news list, not the comment
		// list.
		return ((NewsListResult.NewListItem) row(ptr, index)).title;
	}

	private static void clickRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		// Uses the on-screen child view, so the row must be visible; its child index is its
		// position minus the first visible position.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getAdapter().getItemId(position));
	}

	/** A finger drag from (x0, y0) to (x1, y1) over the view. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share down time t; the ten moves come 20 ms apart, and the up comes at t +
		// 220, 20 ms after the last move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i sits i tenths of the way along; for a drag from y 900 to 300, the fifth move
			// is at y 600.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** A drag up from the list's end, as a user loads the next page. */
	private static void pullUp(PullToRefreshListView ptr) throws Exception {
		ListView list = ptr.getRefreshableView();
		// The last data row is the adapter count, less one, less the footer views.
		int lastRow = list.getAdapter().getCount() - 1 - list.getFooterViewsCount();
		list.setSelection(lastRow);
		// Waits until that row is actually shown, so the drag that follows starts with the list at
		// its end.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() >= lastRow);
		float x = ptr.getWidth() / 2f;
		// Drags upward by 600 pixels along the view's horizontal centre, starting three quarters
		// of the way down; with a height of 1000 that is y 750 to 150.
		drag(ptr, x, ptr.getHeight() * 3 / 4f, x, ptr.getHeight() * 3 / 4f - 600);
	}

	private static void logIn(int id, String username) {
		LoginEntity login = new LoginEntity();
		login.id = String.valueOf(id);
		login.username = username;
		// The screens read the current user from DataCache under isLogined, so putting an entity
		// there logs the user in without going through the login screen.
		DataCache.getInstance().put("isLogined", login);
	}

	private JSONObject news(int id) {
		return server.getData().find("news", "id", id);
	}

	private int commentsOn(int newsId) {
		int n = 0;
		// Only comments whose subject_type is news are counted, so comments on other kinds of
		// subject with the same id are left out.
		for (JSONObject c : server.getData().where("comments", "subject_id", newsId)) {
			n += "news".equals(c.optString("subject_type")) ? 1 : 0;
		}
		return n;
	}

	private static InfodetailsActivity openNews(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfodetailsActivity.class);
		intent.putExtra("values", id);
		InfodetailsActivity detail = Robolectric.buildActivity(InfodetailsActivity.class, intent).setup().get();
		// The 发布时间 prefix on the issue time label shows that the detail data has arrived and been
		// displayed.
		TestSupport.waitFor(() -> text(detail, R.id.info_issue_time_tv).startsWith("发布时间"));
		return detail;
	}

	@Test
	public void browseLocalNewsBySortPageByPageAndOpenAnItem() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Copies item 2 as ids 101 to 110, titled 旧闻 1 to 旧闻 10, with dates one day apart and
			// falling, so 旧闻 10 is the oldest.
			JSONObject n = new JSONObject(news(2).toString());
			n.put("id", 101 + i);
			n.put("title", "旧闻 " + (i + 1));
			n.put("date", "2015-05-" + (20 - i));
			server.getData().add("news", n);
		}
		try {
			ECMainContainerActivity main = TestSupport.openMain();
			Activity home = main.getLocalActivityManager().getCurrentActivity();
			home.findViewById(R.id.os_layout_4).performClick(); // 看资讯
			Intent open = nextStarted(main);
			assertEquals(InfoLocalActivity.class.getName(), open.getComponent().getClassName());
			InfoLocalActivity info = Robolectric.buildActivity(InfoLocalActivity.class, open).setup().get();
			PullToRefreshListView ptr = (PullToRefreshListView) info.findViewById(R.id.info_lv);

			// the first sort, 本地新闻: 2 + 10 items, newest first, a full page and two more
			TestSupport.waitFor(() -> rows(ptr) == 10);
			assertEquals("城南新公园今日开放", title(ptr, 0));
			pullUp(ptr);
			TestSupport.waitFor(() -> rows(ptr) == 12);
			// Newest first puts the oldest copy, 旧闻 10, in the twelfth row, index 11.
			assertEquals("旧闻 10", title(ptr, 11));

			// the sort tabs: 民生 has one item; its row opens it
			GridView sorts = (GridView) info.findViewById(R.id.news_sort_gridview);
			// There are three sort tabs; index 1 is 民生, and index 0 is the first sort, 本地新闻, which
			// other tests click to return to.
			assertEquals(3, sorts.getAdapter().getCount());
			View tab = sorts.getChildAt(1);
			assertEquals("民生", ((TextView) tab.findViewById(R.id.type_name_tv)).getText().toString());
			// The tab click is made on its view_bg_rl child, not on the grid item.
			tab.findViewById(R.id.view_bg_rl).performClick();
			TestSupport.waitFor(() -> rows(ptr) == 1);
			assertEquals("社区义诊本周末举行", title(ptr, 0));
			clickRow(ptr.getRefreshableView(), 0);
			Intent detail = nextStarted(info);
			assertEquals(InfodetailsActivity.class.getName(), detail.getComponent().getClassName());
			// The detail screen receives the news id as the String extra values, here 3.
			assertEquals("3", detail.getStringExtra("values"));
		} finally {
			for (int i = 0; i < 10; i++) {
				server.getData().remove("news", "id", 101 + i);
			}
		}
	}

	@Test
	public void readANewsItemSwipeItsImagesCollectAndShareIt() throws Exception {
		JSONObject n = news(1);
		// Both counts are read before acting, so the asserts check a rise of one rather than fixed
		// numbers; n is read again afterwards, relying on find returning the record the server
		// updates.
		int collected = n.getInt("collect_count");
		int shared = n.getInt("share_count");
		// Collecting and sharing are done as logged-in user 2.
		logIn(2, "lisi");

		InfodetailsActivity detail = openNews("1");
		assertEquals("城南新公园今日开放", text(detail, R.id.info_title_tv));
		assertEquals("同城日报", text(detail, R.id.info_source_tv));
		assertEquals("发布时间: 2015-06-15", text(detail, R.id.info_issue_time_tv));
		assertTrue(text(detail, R.id.info_details_tv).endsWith("园内有湖区、步道和儿童乐园。"));
		// The expected label is built from the server's own comment count for item 1.
		assertEquals("评论(" + commentsOn(1) + ")", text(detail, R.id.discuss_count_tv));

		ViewPager pager = (ViewPager) detail.findViewById(R.id.show_viewpager);
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.linear_point);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// The pager's page views appear only after layout, so the test waits for the first one.
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
		View page = pager.getChildAt(0); // the fragment's view, in the frame the fragment manager wraps it in
		assertTrue(page instanceof AsyncImageView || ((ViewGroup) page).getChildAt(0) instanceof AsyncImageView);
		float y = pager.getHeight() / 2f;
		// Swipes right to left across 80 percent of the width, which moves the pager to page index
		// 1.
		drag(pager, pager.getWidth() * 0.9f, y, pager.getWidth() * 0.1f, y);
		TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
		// The dots follow the page: dot 1 becomes selected and dot 0 goes back to default.
		assertEquals(R.drawable.cs_point_selected, dotResource(dots, 1));
		assertEquals(R.drawable.cs_point_default, dotResource(dots, 0));

		detail.findViewById(R.id.yellowpage_detail_collection).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(collected + 1, n.getInt("collect_count"));

		detail.findViewById(R.id.yellowpage_detail_share).performClick();
		Intent chooser = nextStarted(detail);
		// Sharing starts a chooser that wraps the send intent in EXTRA_INTENT; its subject is the
		// title, and its text ends with the news.php path carrying INDUSTRY_ID and the item id.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("城南新公园今日开放", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/news.php?accid=" + Constants.INDUSTRY_ID + "&id=1"));
		// The share is also reported to the server, which answers with the points toast and raises
		// share_count by one.
		TestSupport.waitFor(() -> "分享成功,获得3积分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shared + 1, n.getInt("share_count"));
	}

	@Test
	public void aLongTextOpensAndClosesWithOneTapOnItsLabel() throws Exception {
		InfodetailsActivity brief = openNews("1");
		// Waits until the body has been laid out, so the label check below runs after the lines
		// are counted.
		TestSupport.waitFor(() -> ((TextView) brief.findViewById(R.id.info_details_tv)).getLineCount() > 0);
		// Item 1's text is short, so no expand label is shown.
		assertEquals(View.GONE, brief.findViewById(R.id.expand_tv).getVisibility());

		JSONObject n = new JSONObject(news(1).toString());
		n.put("id", 120);
		// Twelve lines, two more than the collapsed body shows.
		n.put("content", "第1段\n第2段\n第3段\n第4段\n第5段\n第6段\n第7段\n第8段\n第9段\n第10段\n第11段\n第12段");
		server.getData().add("news", n);
		try {
			InfodetailsActivity detail = openNews("120");
			TextView body = (TextView) detail.findViewById(R.id.info_details_tv);
			TextView label = (TextView) detail.findViewById(R.id.expand_tv);
			TestSupport.waitFor(() -> label.getVisibility() == View.VISIBLE);
			assertEquals("展开全部", label.getText().toString());
			label.performClick();
			// Expanded, the body shows all 12 lines; collapsed again at the next tap, it shows 10.
			TestSupport.waitFor(() -> body.getLineCount() == 12);
			assertEquals("收起全部", label.getText().toString());
			label.performClick();
			TestSupport.waitFor(() -> body.getLineCount() == 10);
			assertEquals("展开全部", label.getText().toString());
		} finally {
			server.getData().remove("news", "id", 120);
		}
	}

	@Test
	public void anItemWithoutPicturesOpensAndSharesTheLogo() throws Exception {
		TestSupport.openMain(); // the portal's logo comes with the home page
		logIn(2, "lisi");
		JSONObject n = new JSONObject(news(1).toString());
		n.put("id", 121);
		// An empty images array gives the pager no pictures, so no dots are made.
		n.put("images", new JSONArray());
		server.getData().add("news", n);
		try {
			InfodetailsActivity detail = openNews("121");
			assertTrue(text(detail, R.id.info_details_tv).endsWith("园内有湖区、步道和儿童乐园。"));
			assertEquals(0, ((LinearLayout) detail.findViewById(R.id.linear_point)).getChildCount());
			detail.findViewById(R.id.yellowpage_detail_share).performClick();
			// Sharing still starts a chooser when the item has no pictures.
			assertEquals(Intent.ACTION_CHOOSER, nextStarted(detail).getAction());
		} finally {
			server.getData().remove("news", "id", 121);
		}
	}

	private static int dotResource(LinearLayout dots, int i) {
		// Finds which drawable resource the dot's image was created from, using Robolectric's
		// shadow.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void readAndPostNewsComments() throws Exception {
		logIn(1, "zhangsan");
		// Taken before posting; the comment screen must list exactly this many rows for item 1.
		int before = commentsOn(1);
		InfodetailsActivity detail = openNews("1");
		// Kept from before the post; the final check relies on the detail screen refilling this
		// same adapter.
		Adapter preview = ((ListView) detail.findViewById(R.id.discuss_list)).getAdapter();
		assertEquals("点击查看更多评论", text(detail, R.id.discuss_enter_tv));

		detail.findViewById(R.id.discuss_enter_tv).performClick();
		Intent open = nextStarted(detail);
		assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.disscus_lv);
		TestSupport.waitFor(() -> rows(ptr) == before);
		// Comments are listed newest first, as the posted one later shows at index 0.
		assertEquals("湖边的步道很舒服。", ((CommentEntity) row(ptr, 0)).getContent());

		TextView input = (TextView) comments.findViewById(R.id.discuss_input_tv);
		input.setText("周末去跑了一圈。");
		comments.findViewById(R.id.discuss_commit_tv).performClick();
		// Posting reloads the list with one more row, with the new comment at the top.
		TestSupport.waitFor(() -> rows(ptr) == before + 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周末去跑了一圈。", ((CommentEntity) row(ptr, 0)).getContent());

		comments.findViewById(R.id.return_iv).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
		// Robolectric does not carry results between activities on its own, so the comment
		// screen's result is handed to the detail screen here.
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		TestSupport.waitFor(() -> ("评论(" + (before + 1) + ")").equals(text(detail, R.id.discuss_count_tv)));
		assertEquals("周末去跑了一圈。", ((CommentEntity) preview.getItem(0)).getContent());

		detail.findViewById(R.id.merchant_detail_back).performClick();
		// Leaving the detail screen after a new comment reports INFO_UPDATE_COMMENT_FLAG to its
		// caller.
		assertEquals(InfodetailsActivity.INFO_UPDATE_COMMENT_FLAG, shadowOf(detail).getResultCode());
	}


	@Test
	public void aSortWithoutNewsAndAnUnreachableServerSaySo() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		Intent intent = new Intent(main, InfoLocalActivity.class);
		// With parent_id 9, the server has no news to return, which brings the no-data toast.
		intent.putExtra("parent_id", 9);
		InfoLocalActivity info = Robolectric.buildActivity(InfoLocalActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> "抱歉,暂时没有数据...".equals(ShadowToast.getTextOfLatestToast()));
		PullToRefreshListView ptr = (PullToRefreshListView) info.findViewById(R.id.info_lv);
		assertEquals(0, rows(ptr));
		// With no rows, the list only allows a pull from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// Until it is closed, requests fail against this socket; the finally block closes it and
		// restores soap.url.
		ServerSocket dropping = TestSupport.droppingServer();
		try {
			// Clears the earlier no-data toast so the wait below sees only the new one.
			ShadowToast.reset();
			((GridView) info.findViewById(R.id.news_sort_gridview)).getChildAt(0)
					.findViewById(R.id.view_bg_rl).performClick();
			TestSupport.waitFor(() -> "网络异常,请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, rows(ptr));
		} finally {
			dropping.close();
			System.setProperty("soap.url", server.getUrl());
		}
	}

	/** The answer for a sort the user left before it came does not fill the list of the sort now chosen. */
	@Test
	public void aLateAnswerForASortLeftBehindIsDropped() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		InfoLocalActivity info = Robolectric.buildActivity(InfoLocalActivity.class, new Intent(main, InfoLocalActivity.class))
				.setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) info.findViewById(R.id.info_lv);
		// The default sort shows its two seeded items.
		TestSupport.waitFor(() -> rows(ptr) == 2);
		GridView sorts = (GridView) info.findViewById(R.id.news_sort_gridview);
		sorts.getChildAt(1).findViewById(R.id.view_bg_rl).performClick(); // 民生
		Thread.sleep(1000); // its answer waits in the main thread's queue

		ServerSocket dropping = TestSupport.droppingServer();
		try {
			sorts.getChildAt(0).findViewById(R.id.view_bg_rl).performClick(); // back to 本地新闻, unanswered
			TestSupport.waitFor(() -> "网络异常,请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
			// The late 民生 answer is not applied, so the list still holds the two 本地新闻 rows from
			// before.
			assertEquals(2, rows(ptr));
			assertEquals("城南新公园今日开放", title(ptr, 0));
		} finally {
			dropping.close();
			System.setProperty("soap.url", server.getUrl());
		}
	}

	@Test
	public void aMissingItemSaysSoAndAnUnreachableServerClosesTheDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfodetailsActivity.class);
		intent.putExtra("values", "999");
		InfodetailsActivity missing = Robolectric.buildActivity(InfodetailsActivity.class, intent).setup().get();
		// Id 999 is not on the server; the screen shows the server's message and stays open.
		TestSupport.waitFor(() -> "获取数据失败: 资讯不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(missing.isFinishing());

		ServerSocket dropping = TestSupport.droppingServer();
		try {
			// The same intent now asks for item 1, which exists, so only the dropped connection
			// can make the screen close.
			intent.putExtra("values", "1");
			InfodetailsActivity detail = Robolectric.buildActivity(InfodetailsActivity.class, intent).setup().get();
			TestSupport.waitFor(() -> detail.isFinishing());
			assertEquals("获取数据出错", ShadowToast.getTextOfLatestToast());
		} finally {
			dropping.close();
			System.setProperty("soap.url", server.getUrl());
		}
	}

	@Test
	public void commentingAsksForALoginAndTextAndLeavingWithoutOneReportsNothing() throws Exception {
		int before = commentsOn(3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("subjectId", "3");
		intent.putExtra("type", 3);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		TextView input = (TextView) comments.findViewById(R.id.discuss_input_tv);
		input.setText("什么时候还有？");
		comments.findViewById(R.id.discuss_commit_tv).performClick();
		// With no user in DataCache, committing opens the login screen instead of posting.
		assertEquals(ECLoginActivity.class.getName(), nextStarted(comments).getComponent().getClassName());

		logIn(1, "zhangsan");
		// Text made only of spaces counts as empty and is refused before any request.
		input.setText("  ");
		comments.findViewById(R.id.discuss_commit_tv).performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> true);
		// The server's count is unchanged, so the blank text was not posted.
		assertEquals(before, commentsOn(3));

		comments.findViewById(R.id.return_iv).performClick();
		assertTrue(comments.isFinishing());
		// Nothing was posted, so the screen returns RESULT_CANCELED, unlike the RESULT_OK after a
		// successful post.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(comments).getResultCode());
	}
}
