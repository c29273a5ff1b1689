/*
 * Tests EcSupplyCommentActivity for product 1 against a stub SOAP server shared by the class,
 * resetting the CommentUtils singleton before each test. A posted comment is appended to the list
 * at once and confirmed by a later toast and a stored record. For paging, a drag on the refresh
 * container loads the next page. While a connection-dropping socket stands in for the server, the
 * page fails and must be requested again once soap.url points back at the stub. Any rows added are
 * removed afterwards, so the other tests see the two seeded comments.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.utils.CommentUtils;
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

import java.net.ServerSocket;
import java.util.List;

import stubs.soap.SoapServer;

/** The old product comment screen EcSupplyCommentActivity: a product's comments and posting one. */
@RunWith(RobolectricTestRunner.class)
public class EcSupplyCommentActivityTest {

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
		// The field is private, so reflection clears it and each test builds its own instance.
		ReflectionHelpers.setStaticField(CommentUtils.class, "mCommentUtils", null);
	}

	/** The comments of product 1. */
	private static EcSupplyCommentActivity open() throws Exception {
		// Both extras are ints; itemId 1 is the product whose two seeded comments the tests
		// expect.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcSupplyCommentActivity.class)
				.putExtra("itemId", 1).putExtra("info.type", 1);
		EcSupplyCommentActivity a = Robolectric.buildActivity(EcSupplyCommentActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> list(a).getAdapter().getCount() == 2);
		return a;
	}

	private static ListView list(EcSupplyCommentActivity a) {
		return (ListView) a.findViewById(R.id.comment_list);
	}

	private static String text(EcSupplyCommentActivity a, int row, int id) {
		// Renders the row anew through getView with no view to reuse, so it works whether or not
		// that row is on screen.
		View v = list(a).getAdapter().getView(row, null, list(a));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theCommentsAreListedAndAPostedOneJoinsThem() throws Exception {
		EcSupplyCommentActivity a = open();
		assertEquals("lisi", text(a, 0, R.id.dcomment_name));
		assertEquals("2015-06-11 18:05:00", text(a, 0, R.id.dcomment_time));
		assertEquals("分量足。", text(a, 0, R.id.dcomment_content));
		assertEquals("汤很鲜，粉丝够劲道。", text(a, 1, R.id.dcomment_content));

		ECDetailCommentActivityTest.logIn();
		EditText input = (EditText) a.findViewById(R.id.comment_et);
		input.setText("再来一碗");
		a.findViewById(R.id.comment_send).performClick();
		// The count is checked right after the click with no wait, because the screen appends the
		// comment before the server answers; only the toast is awaited.
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals("zhangsan", text(a, 2, R.id.dcomment_name));
		assertEquals("再来一碗", text(a, 2, R.id.dcomment_content));
		assertEquals("", input.getText().toString());
		TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> mine = server.getData().where("comments", "content", "再来一碗");
		assertEquals(1, mine.size());
		// The server stores it against subject type "goods" and subject id 1, the extras given
		// when opening.
		assertEquals("goods", mine.get(0).getString("subject_type"));
		assertEquals(1, mine.get(0).getInt("subject_id"));
		// Removed so that later tests still find exactly two comments.
		server.getData().remove("comments", "content", "再来一碗");
	}

	/** Scrolls the list to its end and drags the screen up past the footer. */
	private static void pullUp(EcSupplyCommentActivity a) throws Exception {
		ListView list = list(a);
		list.setSelection(list.getAdapter().getCount() - 1);
		// The drag only loads more once the list cannot scroll further down.
		TestSupport.waitFor(() -> !list.canScrollVertically(1));
		View v = a.findViewById(R.id.ll_comment_detail_refresh);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		// One gesture on the refresh container: ten moves 10 ms apart, each 60 px higher, from
		// mid-height, ending 600 px above the start.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgain() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten more comments for product 1 make twelve, so the first page fills with 10 and two
			// wait on the next page. Their ids 301 to 310 are what the cleanup removes.
			server.getData().add("comments", new JSONObject().put("id", 301 + i).put("subject_type", "goods")
					.put("subject_id", 1).put("userid", 1).put("content", "旧评 " + i).put("time", "2015-05-0" + i + " 10:00:00"));
		}
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcSupplyCommentActivity.class)
					.putExtra("itemId", 1).putExtra("info.type", 1);
			EcSupplyCommentActivity a = Robolectric.buildActivity(EcSupplyCommentActivity.class, intent).setup().get();
			TestSupport.waitFor(() -> list(a).getAdapter().getCount() == 10);
			// The finally block closes this socket and sets soap.url back to the stub server, so
			// the next request goes to the stub again.
			ServerSocket dropping = TestSupport.droppingServer();
			try {
				pullUp(a);
				// A failed page changes nothing visible, so the wait simply runs for a fixed
				// second.
				long end = System.currentTimeMillis() + 1000;
				TestSupport.waitFor(() -> System.currentTimeMillis() > end);
			} finally {
				dropping.close();
				System.setProperty("soap.url", server.getUrl());
			}
			// The failed page added no rows, and a second pull must ask for that page again to
			// reach all twelve.
			assertEquals(10, list(a).getAdapter().getCount());
			pullUp(a);
			TestSupport.waitFor(() -> list(a).getAdapter().getCount() == 12);
		} finally {
			for (int i = 0; i < 10; i++) {
				server.getData().remove("comments", "id", 301 + i);
			}
		}
	}

	@Test
	public void anEmptyCommentIsRefusedAndALoggedOutUserIsSentToTheLogin() throws Exception {
		EcSupplyCommentActivity a = open();
		EditText input = (EditText) a.findViewById(R.id.comment_et);
		input.setText(" ");
		a.findViewById(R.id.comment_send).performClick();
		// A single space is refused with a toast and no login screen: here the content is checked
		// before the login.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		input.setText("好吃");
		a.findViewById(R.id.comment_send).performClick();
		assertEquals(ECLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A logged-out send opens the login but keeps the typed text and leaves the list as it
		// was.
		assertEquals("好吃", input.getText().toString());
		assertEquals(2, list(a).getAdapter().getCount());
	}
}
