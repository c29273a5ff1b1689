/*
 * Loads the comments of product 1 into a list with a pull-to-refresh header, posts a comment and
 * reloads, and checks that a blank comment and a logged-out user are refused. Each test starts a
 * fresh process with the CommentUtils static field cleared. The first test deletes its posted
 * comment from the shared server data at the end, so the other test again finds two comments.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItem;
import com.ralnevio.onecityapp.shop.utils.CommentUtils;
import com.ralnevio.onecityapp.core.base.DataCache;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.soap.SoapServer;

/** The old comment screen ECDetailCommentActivity: a subject's comments and posting one. */
@RunWith(RobolectricTestRunner.class)
public class ECDetailCommentActivityTest {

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
		// Sets the static field to null by reflection so no CommentUtils instance from an earlier
		// test is reused.
		ReflectionHelpers.setStaticField(CommentUtils.class, "mCommentUtils", null);
	}

	/** zhangsan (id 1), as the login screen caches him. */
	static void logIn() throws Exception {
		DataCache.getInstance().put("isLogined",
				new LoginEntity(new JSONObject().put("id", "1").put("username", "zhangsan")));
	}

	/** The comments of product 1, as a product's comment link would open them. */
	private static ECDetailCommentActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECDetailCommentActivity.class)
				.putExtra("info.entry", 1).putExtra("info.type", 1);
		return Robolectric.buildActivity(ECDetailCommentActivity.class, intent).setup().get();
	}

	private static ListAdapter comments(ECDetailCommentActivity a) {
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		// The list's adapter wraps the comment adapter with header and footer views; unwrapping it
		// makes row 0 the first comment rather than a header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String content(ECDetailCommentActivity a, int row) {
		return ((CommentItem) comments(a).getItem(row)).getContent();
	}

	/** A pull down on the list, far enough to refresh it. */
	private static void pullDown(ListView list) {
		// All four events share one down time and stay on x = 100, so the gesture is a straight
		// downward drag.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
		// The jump from y 20 to 600 is the long part of the pull, 580 pixels; the up event at the
		// same point releases it.
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void theCommentsAreListedAndAPostedOneJoinsThem() throws Exception {
		ECDetailCommentActivity a = open();
		// The two seeded comments; a posted one later goes in front of them.
		TestSupport.waitFor(() -> comments(a).getCount() == 2);
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		View first = comments(a).getView(0, null, list);
		assertEquals("lisi", ((TextView) first.findViewById(R.id.comment_userName)).getText().toString());
		assertEquals("2015-06-11 18:05:00", ((TextView) first.findViewById(R.id.comment_date)).getText().toString());
		assertEquals("分量足。", content(a, 0));
		assertEquals("汤很鲜，粉丝够劲道。", content(a, 1));

		logIn();
		EditText input = (EditText) a.findViewById(R.id.info_comment);
		input.requestFocus();
		shadowOf(a).setCurrentFocus(input); // the user tapped into the box (Robolectric keeps the focus for getCurrentFocus)
		// Surrounding spaces are trimmed before sending: the server row holds "下次还来".
		input.setText(" 下次还来 ");
		a.findViewById(R.id.comment_submit).performClick();
		// The box is cleared as soon as submit is tapped, before the server answers.
		assertEquals("", input.getText().toString());
		TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> mine = server.getData().where("comments", "content", "下次还来");
		assertEquals(1, mine.size());
		// Stored under the cached user's id and the opened subject.
		assertEquals(1, mine.get(0).getInt("userid"));
		assertEquals(1, mine.get(0).getInt("subject_id"));

		// A pull refresh reloads from the server: three rows, with the new comment first.
		pullDown(list);
		TestSupport.waitFor(() -> comments(a).getCount() == 3);
		assertEquals("下次还来", content(a, 0));
		// Removes the posted row so the other test's wait for two comments can still be met.
		server.getData().remove("comments", "content", "下次还来");
	}

	@Test
	public void anEmptyCommentIsRefusedAndALoggedOutUserIsSentToTheLogin() throws Exception {
		// The server's comment count before anything is tried, compared at the end.
		int comments = server.getData().all("comments").size();
		ECDetailCommentActivity a = open();
		TestSupport.waitFor(() -> comments(a).getCount() == 2);
		EditText input = (EditText) a.findViewById(R.id.info_comment);
		// Whitespace only counts as empty: a toast, and no screen opens, before any login check.
		input.setText("   ");
		a.findViewById(R.id.comment_submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		input.setText("好吃");
		// No user is cached, so the login screen opens and the typed text stays in the box.
		a.findViewById(R.id.comment_submit).performClick();
		assertEquals(ECLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("好吃", input.getText().toString());
		// Gives any post that was sent time to reach the server before the count is compared.
		Thread.sleep(200);
		assertEquals(comments, server.getData().all("comments").size());
	}
}
