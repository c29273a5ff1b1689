/*
 * Robolectric tests of a forum post's detail screen, run against the shared SOAP stub server. They
 * cover showing a post, paging its comments with pull-ups, replying through a popup, collecting
 * and sharing, and a post id the server does not know. Helpers open the screen by tapping a hot
 * post on the forum tab, log a user in by putting a LoginEntity into DataCache under isLogined,
 * and read comment texts from the list adapter. Tests that add comments to the stub data remove
 * them in finally blocks so the shared server stays as it was. Started activities are built by
 * hand from the recorded intents, and results are handed back with receiveResult.
 */
package com.ralnevio.onecityapp.bbs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.ImagePagerActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyCollectActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
	}

	/** The hot post with this title tapped: the detail screen it opens, once the post shows. */
	static ActivityController<ForumDetailActivity> openHotPost(ForumActivity forum, String title) throws Exception {
		ListView hot = (ListView) forum.findViewById(R.id.forum_listview);
		// If several rows have the title, the last one found is the one tapped.
		int position = -1;
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			if (title.equals(((ForumListItem) hot.getAdapter().getItem(i)).getTitle())) {
				position = i;
			}
		}
		// performItemClick with a null view calls the list's item-click listener for that
		// position, and the listener starts the detail screen; the started intent is then read
		// back from the forum activity's shadow.
		hot.performItemClick(null, position, 0);
		Intent intent = shadowOf((Activity) forum).getNextStartedActivity();
		ActivityController<ForumDetailActivity> detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup();
		// A shown title is the sign that the post has loaded. The controller, not the activity, is
		// returned, and one caller uses it to reach the activity.
		TestSupport.waitFor(() -> title.equals(text(detail.get(), R.id.forum_detail_title)));
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The user id is stored as a string in the JSON. The entity goes into the same DataCache key
	 * that the screens read to decide whether a login is needed.
	 */
	static void logIn(int id, String username, String nickname) throws Exception {
		JSONObject user = new JSONObject();
		user.put("id", String.valueOf(id));
		user.put("username", username);
		user.put("nickname", nickname);
		DataCache.getInstance().put("isLogined", new LoginEntity(user));
	}

	private static List<String> comments(ForumDetailActivity detail) {
		ListAdapter adapter = ((ListView) detail.findViewById(R.id.forum_detail_comment_listview)).getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((CommentEntity) adapter.getItem(i)).getContent());
		}
		return texts;
	}

	private static String latestToast() {
		// String.valueOf turns a missing toast (null) into the text "null", so the equals checks
		// on the result never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPostShowsItsAuthorPicturesAndCommentsPageByPage() throws Exception {
		// Ten more replies: eleven in all, one more than a page.
		for (int i = 0; i < 10; i++) {
			JSONObject reply = new JSONObject();
			reply.put("id", 700 + i);
			reply.put("subject_type", "forum");
			reply.put("subject_id", 3);
			reply.put("userid", 2);
			reply.put("content", "第" + i + "楼");
			reply.put("time", "2015-06-03 10:00:0" + i);
			server.getData().add("comments", reply);
		}
		try {
			// With ten more replies added, eleven comments are expected in all for this post.
			ForumDetailActivity detail = openHotPost(ForumActivityTest.openForumTab(), "老街的鸭血粉丝汤").get();
			assertEquals("汤头浓，十二块一碗。", text(detail, R.id.forum_detail_content));
			assertEquals("李四", text(detail, R.id.forum_detail_name));
			assertEquals("南京市", text(detail, R.id.forum_detail_city));
			assertEquals("美食分享", text(detail, R.id.forum_detail_from));
			assertEquals("2015-06-02 12:00:00", text(detail, R.id.forum_detail_publish_time));
			assertEquals("51", text(detail, R.id.forum_detail_scan_count));
			// Only the first page of ten is loaded. Reply 9, which has the latest time, comes
			// first, so comments are listed newest first. The count label shows 10, the number
			// loaded, not the 11 that exist.
			assertEquals(10, comments(detail).size());
			assertEquals("第9楼", comments(detail).get(0));
			assertEquals("10", text(detail, R.id.forum_detail_comment_count));

			GridView pictures = (GridView) detail.findViewById(R.id.forum_detail_gridview);
			assertEquals(1, pictures.getAdapter().getCount());
			// The cell is built with getView and clicked, which runs its own listener. That
			// listener starts the image pager with the single picture URL and position 0.
			pictures.getAdapter().getView(0, null, pictures).performClick();
			Intent full = shadowOf(detail).getNextStartedActivity();
			assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
			// The expected URL comes from the stub server, which resolves the picture path against
			// its own address.
			assertArrayEquals(new String[] { server.getData().url("img/fp3.png") }, full.getStringArrayExtra("imageUrls"));
			assertEquals(0, full.getIntExtra("image_position", -1));
			ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
			assertEquals("1/1", text(pager, R.id.image_pager_indicator));

			// The first pull fetches the first page again, the next one the rest.
			PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) detail.findViewById(R.id.forum_detail_scrollview);
			// Checking isRefreshing right after the gesture shows that the pull went far enough to
			// start a refresh.
			ForumActivityTest.pull(scroll, false);
			assertTrue(scroll.isRefreshing());
			TestSupport.waitFor(() -> !scroll.isRefreshing());
			assertEquals(10, comments(detail).size());
			ForumActivityTest.pull(scroll, false);
			// The eleventh comment, the oldest, is appended at index 10, and the count label grows
			// to match. A toast then reports that no further page exists.
			TestSupport.waitFor(() -> comments(detail).size() == 11);
			assertEquals("明天去尝尝。", comments(detail).get(10));
			assertEquals("11", text(detail, R.id.forum_detail_comment_count));
			TestSupport.waitFor(() -> latestToast().equals("没有更多数据了"));
		} finally {
			// The removal sits in finally, so a failed assertion still leaves the shared stub data
			// as it was.
			for (int i = 0; i < 10; i++) {
				server.getData().remove("comments", "id", 700 + i);
			}
		}
	}

	@Test
	public void aReplyNeedsALoginAndTextThenShowsFirstAndTheCountGrows() throws Exception {
		ForumActivity forum = ForumActivityTest.openForumTab();
		ActivityController<ForumDetailActivity> controller = openHotPost(forum, "周末去哪儿玩");
		ForumDetailActivity detail = controller.get();
		assertEquals("2", text(detail, R.id.forum_detail_comment_count));

		detail.findViewById(R.id.forum_detail_comment_ll).performClick();
		// The reply popup is not part of the activity's views; it is found through the application
		// shadow as the latest PopupWindow shown.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		EditText box = (EditText) pop.getContentView().findViewById(R.id.forum_detail_comment_et);
		View send = pop.getContentView().findViewById(R.id.forum_detail_comment_submit);
		box.setText("我也想去");
		send.performClick();
		// Without a login, the send click starts the login screen and sends nothing.
		assertEquals(ECLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		logIn(2, "lisi", "李四");
		// Text that is only whitespace counts as empty: a toast asks for content and no reply is
		// sent.
		box.setText("  ");
		send.performClick();
		assertEquals("请输入评论内容", latestToast());

		box.setText("我也想去");
		send.performClick();
		// After a successful reply, the new comment is first in the list, the count goes from 2 to
		// 3 and the popup is closed.
		TestSupport.waitFor(() -> "我也想去".equals(comments(detail).get(0)));
		assertEquals("评论成功", latestToast());
		assertEquals("3", text(detail, R.id.forum_detail_comment_count));
		assertTrue(!pop.isShowing());

		// Back on the forum tab, the post's row counts the reply and the view.
		detail.findViewById(R.id.pub_second_base_title_left).performClick();
		// The back button only sets a result on the detail screen. Passing it to the forum screen
		// by hand lets the test check that the hot row shows the new comment count and click
		// count.
		shadowOf((Activity) forum).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView hot = (ListView) forum.findViewById(R.id.forum_listview);
		ForumListItem row = (ForumListItem) hot.getAdapter().getItem(0);
		assertEquals("周末去哪儿玩", row.getTitle());
		assertEquals("3", row.getComment_count());
		assertEquals("31", row.getClick_count());
	}

	@Test
	public void aLoggedInUserCollectsAPostOnceFindsItInTheCollectionsAndSharesIt() throws Exception {
		ForumDetailActivity detail = openHotPost(ForumActivityTest.openForumTab(), "周末去哪儿玩").get();
		detail.findViewById(R.id.forum_detail_collection_ll).performClick();
		// Like replying, collecting without a login starts the login screen.
		assertEquals(ECLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		logIn(1, "zhangsan", "张三");
		detail.findViewById(R.id.forum_detail_collection_ll).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(latestToast()));
		detail.findViewById(R.id.forum_detail_collection_ll).performClick();
		// Collecting the same post a second time gets a different toast, the one for a post
		// already collected.
		TestSupport.waitFor(() -> "您已经收藏过了".equals(latestToast()));

		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		collections.findViewById(R.id.myFavoriteNotice).performClick();
		// The collections list may not exist yet when the wait starts, so a null view counts as
		// not ready. Ready means three rows, with this post at index 1.
		TestSupport.waitFor(() -> {
			View list = collections.findViewById(R.id.collect_info_lv);
			if (list == null) {
				return false;
			}
			ListAdapter rows = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
			return rows != null && rows.getCount() == 3
					&& "周末去哪儿玩".equals(((ForumListItem) rows.getItem(1)).getTitle());
		});

		detail.findViewById(R.id.forum_detail_share_ll).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// Sharing starts a chooser that wraps the send intent. The send intent's subject is the
		// post title and its text ends with the share link for this post.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("周末去哪儿玩", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("share.php?accid=36&id=1"));
		// The first share earns points. A second share gets another toast, which says the daily
		// limit for earning points is reached.
		TestSupport.waitFor(() -> "分享成功,获得3积分".equals(latestToast()));
		detail.findViewById(R.id.forum_detail_share_ll).performClick();
		TestSupport.waitFor(() -> "分享成功,积分获取已达今日最大次数".equals(latestToast()));
	}

	@Test
	public void aPostThatIsGoneShowsTheServersMessageAndHandsBackItsId() throws Exception {
		logIn(1, "zhangsan", "张三");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class);
		// The stub data has no post 999, so the screen shows the server's message as a toast and
		// the title stays empty.
		intent.putExtra("forumId", 999);
		ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> "帖子不存在".equals(latestToast()));
		assertEquals("", text(detail, R.id.forum_detail_title));

		detail.findViewById(R.id.forum_detail_collection_ll).performClick();
		detail.findViewById(R.id.forum_detail_share_ll).performClick();
		// With no post loaded, neither collect nor share starts anything. Because the user is
		// logged in, the login screen is not started either.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.pub_second_base_title_left).performClick();
		// Back still returns RESULT_OK, with the id from the intent and a comment count of 0.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(999, shadowOf(detail).getResultIntent().getIntExtra("forumId", -1));
		assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("commentCount", -1));
	}

	/** Pulling up again after the last short page of comments adds none twice. */
	@Test
	public void aPullPastTheLastPageOfCommentsAddsNoneTwice() throws Exception {
		// Ids 720 to 729 are a different range from the one the first test uses on the same
		// subject.
		for (int i = 0; i < 10; i++) {
			server.getData().add("comments", new JSONObject().put("id", 720 + i).put("subject_type", "forum")
					.put("subject_id", 3).put("userid", 2).put("content", "楼" + i).put("time", "2015-06-04 10:00:0" + i));
		}
		try {
			ForumDetailActivity detail = openHotPost(ForumActivityTest.openForumTab(), "老街的鸭血粉丝汤").get();
			PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) detail.findViewById(R.id.forum_detail_scrollview);
			// The first pull refreshes page one; after it, the second pull appends the eleventh
			// comment and shows the toast that there is no more data.
			ForumActivityTest.pull(scroll, false);
			TestSupport.waitFor(() -> !scroll.isRefreshing());
			ForumActivityTest.pull(scroll, false);
			TestSupport.waitFor(() -> latestToast().equals("没有更多数据了"));
			// Clearing the toasts makes sure the next wait is met by a new toast from the third
			// pull, not by the one already shown.
			ShadowToast.reset();
			ForumActivityTest.pull(scroll, false);
			TestSupport.waitFor(() -> latestToast().equals("没有更多数据了"));
			// The third pull must not add the last page again: there are still eleven comments,
			// with the same one last, and the count label agrees.
			assertEquals(11, comments(detail).size());
			assertEquals("明天去尝尝。", comments(detail).get(10));
			assertEquals("11", text(detail, R.id.forum_detail_comment_count));
		} finally {
			for (int i = 0; i < 10; i++) {
				server.getData().remove("comments", "id", 720 + i);
			}
		}
	}

	/** A reply typed under a post that is gone is not sent and the screen stays open. */
	@Test
	public void aReplyUnderAPostThatIsGoneIsNotSent() throws Exception {
		logIn(1, "zhangsan", "张三");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class).putExtra("forumId", 999);
		ForumDetailActivity detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
		// Waiting for the toast first makes sure the failed load has finished before the reply is
		// tried.
		TestSupport.waitFor(() -> "帖子不存在".equals(latestToast()));
		detail.findViewById(R.id.forum_detail_comment_ll).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.forum_detail_comment_et)).setText("还在吗");
		pop.getContentView().findViewById(R.id.forum_detail_comment_submit).performClick();
		// The popup stays open, no comment is added and the latest toast is still the missing-post
		// message, so the send was refused without a new call.
		assertTrue(pop.isShowing());
		assertEquals(0, comments(detail).size());
		assertEquals("帖子不存在", latestToast());
	}
}
