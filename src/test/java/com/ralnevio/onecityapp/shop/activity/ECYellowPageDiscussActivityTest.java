/*
 * Exercises the comment screen ECYellowPageDiscussActivity when it is opened from a product detail
 * screen, against a stub SOAP server shared by the class. ECSupplyDetailsActivityTest supplies the
 * helpers that open the product, log a user in and click while waiting for a toast. The tests
 * check the listing order, the trimming of a posted comment, and the order of the login check and
 * the empty-content check. The comment list is read through the wrapped adapter, so its indices
 * are data rows.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ECYellowPageDiscussActivityTest {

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

	/** The comment list the product screen's comment row opens, once its first page has loaded. */
	private static ECYellowPageDiscussActivity openFromProduct(int id) throws Exception {
		// The comment row of the product screen only records its start intent, so the comment
		// screen is built from that intent by hand.
		ECSupplyDetailsActivity product = ECSupplyDetailsActivityTest.open(id, false);
		product.findViewById(R.id.comment_rrlyout).performClick();
		Intent intent = shadowOf(product).getNextStartedActivity();
		ECYellowPageDiscussActivity a = Robolectric.buildActivity(ECYellowPageDiscussActivity.class, intent).setup().get();
		// It is ready once at least one comment has arrived.
		TestSupport.waitFor(() -> comments(a).getCount() > 0);
		return a;
	}

	private static ListAdapter comments(ECYellowPageDiscussActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.disscus_lv)).getRefreshableView();
		// Unwrapping the HeaderViewListAdapter drops the pull-to-refresh header and footer
		// positions, so row 0 is the first comment.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String content(ECYellowPageDiscussActivity a, int row) {
		return ((CommentEntity) comments(a).getItem(row)).getContent();
	}

	@Test
	public void readAProductsCommentsAndPostOne() throws Exception {
		ECYellowPageDiscussActivity a = openFromProduct(1);
		assertEquals("分量足。", content(a, 0));
		assertEquals("汤很鲜，粉丝够劲道。", content(a, 1));

		ECSupplyDetailsActivityTest.logIn("2");
		EditText input = (EditText) a.findViewById(R.id.discuss_input_tv);
		input.setText("  再来一碗  ");
		// The posted text keeps its surrounding spaces here, but the list below shows it trimmed.
		assertEquals("评论成功", ECSupplyDetailsActivityTest.clickForToast(a.findViewById(R.id.discuss_commit_tv)));
		TestSupport.waitFor(() -> "再来一碗".equals(content(a, 0)));
		assertEquals("", input.getText().toString());
		// The newest comment goes first, which moves the previous first comment down to row 1.
		assertEquals("分量足。", content(a, 1));
	}

	@Test
	public void anEmptyCommentIsRefusedAndALoggedOutUserLogsInFirst() throws Exception {
		int stored = server.getData().list("comments").length();
		ECYellowPageDiscussActivity a = openFromProduct(4);
		// With an empty input and no login, the login screen opens: the login is checked before
		// the content.
		a.findViewById(R.id.discuss_commit_tv).performClick();
		assertEquals(ECLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ECSupplyDetailsActivityTest.logIn("1");
		EditText input = (EditText) a.findViewById(R.id.discuss_input_tv);
		input.setText("   ");
		a.findViewById(R.id.discuss_commit_tv).performClick();
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		// Whitespace-only input gets the toast, but a completely empty one gets no reply at all.
		input.setText("");
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.discuss_commit_tv).performClick();
		// The sleep and the single wait give any request the click might start time to run, so the
		// two counts below would show it.
		Thread.sleep(100);
		TestSupport.waitFor(() -> true);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(stored, server.getData().list("comments").length());
	}
}
