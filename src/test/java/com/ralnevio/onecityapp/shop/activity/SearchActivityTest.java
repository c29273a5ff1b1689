/*
 * Drives the search screen against the stub server: typing a keyword, searching goods or shops,
 * reading the result rows through the adapter, and opening a result. It also checks a blank
 * keyword, a keyword with no match, and a pull-up on the list before any search. Each search waits
 * for the progress dialog shown by the button to close before the results are read.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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

	/** Types the keyword, taps search and waits for the progress to close. */
	private static void search(SearchActivity screen, String keyword) throws Exception {
		((EditText) screen.findViewById(R.id.keyword)).setText(keyword);
		screen.findViewById(R.id.search_button).performClick();
		// Takes the latest dialog after the click; if the click showed none, an earlier dialog
		// would be waited on instead.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !progress.isShowing());
	}

	/** What the result rows show in the text view id. */
	private static List<String> rows(SearchActivity screen, int id) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.keys_list)).getRefreshableView();
		// The pull-to-refresh list wraps its adapter to add header and footer views, so the result
		// adapter is unwrapped before rows are counted.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh from the adapter, so rows count even when they are not
			// laid out on screen.
			shown.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return shown;
	}

	/** Taps a result row and returns what it opens. */
	private static Intent open(SearchActivity screen, int index) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.keys_list)).getRefreshableView();
		// List positions include header views, so the index is shifted by the header count; the id
		// passed is the index itself.
		list.performItemClick(null, index + list.getHeaderViewsCount(), index);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void searchGoodsThenShopsByKeywordAndOpenAResult() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Goods is the default search type.
		assertEquals("商品", ((TextView) screen.findViewById(R.id.mult_button)).getText().toString());

		search(screen, "手机");
		assertEquals(Arrays.asList("手机壳", "智能手机"), rows(screen, R.id.fav_shop_title));
		// Goods rows show a title and a shop name; both matches here come from the same shop.
		assertEquals(Arrays.asList("数码之家", "数码之家"), rows(screen, R.id.fav_shop_name));
		Intent product = open(screen, 1);
		assertEquals(ECSupplyDetailsActivity.class.getName(), product.getComponent().getClassName());
		// The second result opens the product detail with its id.
		assertEquals(6, product.getIntExtra("intent.id", 0));

		screen.findViewById(R.id.mult_button).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 in the type dialog switches the search to shops.
		shadowOf(types).clickOnItem(1);
		assertEquals("商铺", ((TextView) screen.findViewById(R.id.mult_button)).getText().toString());
		search(screen, "服饰");
		// Shop results use another row layout and are read through shop_name.
		assertEquals(Arrays.asList("潮流服饰"), rows(screen, R.id.shop_name));
		Intent shop = open(screen, 0);
		assertEquals(ECShopsDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("intent.id", 0));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndNoMatchIsToldSo() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(screen, "小笼包");
		assertEquals(Arrays.asList("蟹黄小笼包"), rows(screen, R.id.fav_shop_title));

		// Blank: the server refuses it, the results stay and nothing is said.
		search(screen, "   ");
		assertEquals(Arrays.asList("蟹黄小笼包"), rows(screen, R.id.fav_shop_title));
		assertNull(ShadowToast.getLatestToast());

		search(screen, "冰箱");
		// A keyword with no match empties the list and shows a toast.
		assertEquals(Arrays.asList(), rows(screen, R.id.fav_shop_title));
		assertEquals("抱歉,没有搜索到相对应的商品!", ShadowToast.getTextOfLatestToast());
	}

	/** Pulling up the empty list before any search: the refresh ends at once. */
	@Test
	public void pullingUpBeforeASearchEndsTheRefresh() throws Exception {
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.keys_list);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The touch starts 10 px above the bottom of the list, at its horizontal centre.
		int y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Forty moves of 10 px drag the finger 400 px up, and the assert below shows that is
		// enough to start the pull-up refresh.
		for (int i = 0; i < 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y -= 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(list.isRefreshing());
		TestSupport.waitFor(() -> true);
		// The refresh is over after one pass of the wait, with no search having run.
		assertFalse(list.isRefreshing());
	}
}
