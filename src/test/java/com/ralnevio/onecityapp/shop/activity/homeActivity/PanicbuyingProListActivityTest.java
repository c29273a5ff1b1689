/*
 * Robolectric tests of the home page's flash-sale clock and the flash-sale product list, against a
 * SOAP server started once for the class. Each test opens the main container, reads HomeActivity
 * as its current child and polls views through TestSupport.waitFor. The list test adds goods to
 * the server data and removes them in a finally block. The clock tests read the countdown from
 * three text views, and the last one drives CountDownService by hand.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.Panicprodtime;
import com.ralnevio.onecityapp.shop.activity.homeActivity.service.CountDownService;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class PanicbuyingProListActivityTest {

	/**
	 * Shared by all tests in the class; tests that change its data undo the change in a finally
	 * block so later tests see the same data.
	 */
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

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static HomeActivity openHome() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		return (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static Intent nextStarted() throws Exception {
		// The wait runs before the started intent is read, so the click has its turn to start the
		// activity.
		TestSupport.waitFor(() -> true);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The flash-sale clock as the page shows it, in seconds. */
	private static int countdown(HomeActivity home) {
		int h = Integer.parseInt(((TextView) home.findViewById(R.id.countdown_hour)).getText().toString());
		int m = Integer.parseInt(((TextView) home.findViewById(R.id.countdown_min)).getText().toString());
		int s = Integer.parseInt(((TextView) home.findViewById(R.id.countdowm_sec)).getText().toString());
		// For example, 01:00:05 gives 3600 + 0 + 5 = 3605.
		return h * 3600 + m * 60 + s;
	}

	private static int rows(ListView list) {
		// Counts data rows only; an adapter of 14 with one header and one footer gives 12.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void theCountdownRunsAndATileOpensTheListThatPagesAndOpensAProduct() throws Exception {
		HomeActivity home = openHome();
		TestSupport.waitFor(() -> countdown(home) > 0);
		int shown = countdown(home);
		// Waits for the next tick and checks it went down, proving the clock runs rather than just
		// showing a value.
		TestSupport.waitFor(() -> countdown(home) != shown);
		assertTrue(countdown(home) < shown);

		List<Integer> added = new ArrayList<Integer>();
		// Adds goods with ids 300 to 309, all with panic_buy set.
		for (int i = 0; i < 10; i++) {
			JSONObject g = new JSONObject();
			g.put("id", 300 + i).put("name", "抢购" + i).put("shopid", 2).put("panic_buy", 1)
					.put("price", "50.00").put("discount_price", "45.00").put("panic_buy_price", "29.90")
					.put("image", "img/goods5.png");
			server.getData().add("goods", g);
			added.add(300 + i);
		}
		try {
			home.findViewById(R.id.panicbuying_layout_2).performClick();
			Intent open = nextStarted();
			assertEquals(PanicbuyingProListActivity.class.getName(), open.getComponent().getClassName());
			PanicbuyingProListActivity sale = Robolectric.buildActivity(PanicbuyingProListActivity.class, open).setup().get();
			assertEquals("限时抢购", ((TextView) sale.findViewById(R.id.recommend_shop_title)).getText().toString());
			PullToRefreshListView ptr = (PullToRefreshListView) sale.findViewById(R.id.panicbuyingPro_lv);
			ListView list = ptr.getRefreshableView();
			// The first page shows ten rows; the first pull-up below brings twelve and the second
			// adds none and raises the toast.
			TestSupport.waitFor(() -> rows(list) == 10);

			pullUp(ptr);
			// Waiting for refreshing to end as well keeps the second pull-up from landing on a
			// refresh still in progress.
			TestSupport.waitFor(() -> rows(list) == 12 && !ptr.isRefreshing());
			pullUp(ptr);
			TestSupport.waitFor(() -> "已经是最后一条了".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(12, rows(list));

			ListAdapter rowsAdapter = list.getAdapter();
			// Header count plus 11 is the twelfth data row, expected to be the last added item, id
			// 309.
			View row = rowsAdapter.getView(list.getHeaderViewsCount() + 11, null, list);
			assertEquals("抢购9", ((TextView) row.findViewById(R.id.pro_name)).getText().toString());
			assertEquals("¥29.90", ((TextView) row.findViewById(R.id.dis_price)).getText().toString());
			row.findViewById(R.id.paicbuying_btn).performClick();
			Intent detail = nextStarted();
			assertEquals(ECSupplyDetailsActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(309, detail.getIntExtra("intent.id", -1));
			assertTrue(detail.getBooleanExtra("isPanci", false));

			// Scrolling to the top and dragging down reloads from the first page, so the list
			// drops back to ten rows.
			ptr.getRefreshableView().setSelection(0);
			HomeActivityTest.settle(ptr);
			HomeActivityTest.drag(ptr, 600);
			TestSupport.waitFor(() -> rows(list) == 10 && !ptr.isRefreshing());
		} finally {
			// Runs even when an assertion fails, so the added goods never leak into other tests.
			for (int id : added) {
				server.getData().remove("goods", "id", id);
			}
		}
	}

	private static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Selects the last data row, above any footer, so the drag that follows reaches the
		// pull-up end.
		list.setSelection(list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
		HomeActivityTest.settle(ptr);
		// A negative distance drags upward to load more; the pull-down in the first test uses a
		// positive one.
		HomeActivityTest.drag(ptr, -600);
	}

	@Test
	public void theCountdownTakesAnHourWhenItsMinutesRunOut() throws Exception {
		HomeActivity home = openHome();
		JSONObject time = server.getData().object("app").getJSONObject("panic_time");
		// the sale starts in an hour and a few seconds: ... 01:00:01, 01:00:00, 00:59:59
		time.put("start", new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + 3605 * 1000L)));
		try {
			// Reloads the home page so the new start time is read.
			HomeActivityTest.pullDown(home);
			TestSupport.waitFor(() -> countdown(home) > 0);
			int shown = countdown(home);
			assertTrue(shown >= 3600 && shown <= 3605);
			// Keeps reading ticks until the clock falls below 3600, crossing 01:00:00 to 00:59:59,
			// where the hour has to drop as the minutes wrap.
			while (shown >= 3600) {
				int before = shown;
				TestSupport.waitFor(() -> countdown(home) != before);
				shown = countdown(home);
				// a tick a second; a busy main thread may show two at once
				assertTrue(before + " then " + shown, shown < before && shown >= before - 2);
			}
		} finally {
			// Puts back the start time the other tests expect.
			time.put("start", "10:00:00");
		}
	}

	@Test
	public void theCountDownServiceKeepsTheSaleClockTicking() throws Exception {
		openHome();
		Intent started = shadowOf(app()).getNextStartedService();
		// Skips any other started services until the CountDownService intent comes up.
		while (started != null && !CountDownService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		assertNotNull(started);
		Panicprodtime clock = WiseSiteApplication.getContext().getHomeResult().getPanicprodtime();
		int left = clock.getLeft();
		int interval = clock.getInterval();
		// A started service only goes on record here, so the test creates it and delivers the
		// start command itself.
		Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
		// When nothing is left on the clock, the interval is watched instead.
		TestSupport.waitFor(() -> left > 0 ? clock.getLeft() < left : clock.getInterval() < interval);
	}
}
