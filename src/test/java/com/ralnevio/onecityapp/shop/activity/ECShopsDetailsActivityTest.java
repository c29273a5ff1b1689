/*
 * Runs the shop detail screen against the SOAP stub. The tests cover loading a shop, paging its
 * goods with pull gestures, the map and call actions, the coupon login check, and an unknown shop.
 * The stub starts once per class and each test starts from a fresh process. Because the stub's
 * data outlives a test, tests that add goods remove them in finally. The pull helper imitates a
 * finger drag with raw touch events on the PullToRefreshScrollView.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyCouponActivity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ECShopsDetailsActivityTest {

	/**
	 * Shared by every test in the class; rows added to its data stay until removed.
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

	/** The shop screen as the lists open it, once the shop has loaded. */
	private static ECShopsDetailsActivity open(int shopid) throws Exception {
		// The screen takes the shop id from the "intent.id" extra.
		Intent intent = new Intent().putExtra("intent.id", shopid);
		ECShopsDetailsActivity a = Robolectric.buildActivity(ECShopsDetailsActivity.class, intent).setup().get();
		// Waiting ends once the address text differs from its initial value, which marks the shop
		// as loaded.
		TestSupport.waitFor(() -> !ECSupplyDetailsActivityTest.text(a, R.id.address).equals("地址"));
		return a;
	}

	/** Drags the goods up from the end of the page, or down from its top, and lets go, as a finger does. */
	private static void pull(ECShopsDetailsActivity a, boolean down) throws Exception {
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview);
		ScrollView scroll = ptr.getRefreshableView();
		// Scrolls to the top for a pull down, or to the content's height (clamped to the bottom)
		// for a pull up, so the drag starts at the edge where the pull-to-refresh view reacts.
		scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// The finger goes down 10 pixels inside the edge it drags from.
		int y = down ? 10 : ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 40 moves of 20 pixels each drag the finger 800 pixels, downward or upward.
		for (int i = 0; i < 40; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y += down ? 20 : -20, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int rows(ECShopsDetailsActivity a) {
		// Counts the entries in the goods list's adapter, which is what paging adds to.
		return ((ListView) a.findViewById(R.id.lv_devices)).getAdapter().getCount();
	}

	@Test
	public void viewAShopAndPageItsGoods() throws Exception {
		// Shop 1 gets 11 more goods, so the first load shows 10 rows and one pull-up adds the
		// remaining 4, giving 14.
		for (int i = 0; i < 11; i++) {
			server.getData().add("goods", new JSONObject().put("id", 100 + i).put("shopid", 1)
					.put("name", "点心" + i).put("price", "9.00").put("discount_price", "8.00").put("sale_count", i)
					.put("onhand", 50));
		}
		try {
			ECShopsDetailsActivity a = open(1);
			assertEquals("09:00-22:00", ECSupplyDetailsActivityTest.text(a, R.id.openandcloseTime));
			assertEquals("南京市秦淮区夫子庙贡院街8号", ECSupplyDetailsActivityTest.text(a, R.id.address));
			assertEquals("金陵小馆", ECSupplyDetailsActivityTest.text(a, R.id.shopAddressTv));
			assertEquals("     地道南京小吃，鸭血粉丝汤、小笼包。", ECSupplyDetailsActivityTest.text(a, R.id.display_description_tv));
			assertEquals("2", ECSupplyDetailsActivityTest.text(a, R.id.pictureCount));
			assertEquals(2, ((ViewPager) a.findViewById(R.id.shopImageView)).getAdapter().getCount());
			assertEquals(10, rows(a));

			pull(a, false);
			TestSupport.waitFor(() -> rows(a) == 14);
			// A pull-up with no pages left must keep 14 rows; the sleep gives a stray page time to
			// arrive before counting.
			pull(a, false);
			Thread.sleep(300);
			TestSupport.waitFor(() -> true);
			assertEquals(14, rows(a));

			ListView goods = (ListView) a.findViewById(R.id.lv_devices);
			goods.getChildAt(0).performClick();
			Intent product = shadowOf(a).getNextStartedActivity();
			assertEquals(ECSupplyDetailsActivity.class.getName(), product.getComponent().getClassName());
			// The first row opens product 1, passing its id under the same extra name the shop
			// screen uses.
			assertEquals(1, product.getIntExtra("intent.id", -1));
		} finally {
			for (int i = 0; i < 11; i++) {
				// Removed in finally so later tests see the stub's original goods.
				server.getData().remove("goods", "id", 100 + i);
			}
		}
	}

	@Test
	public void openTheShopsPlaceOnTheMapAndCallIt() throws Exception {
		ECShopsDetailsActivity a = open(1);
		a.findViewById(R.id.location).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// Pins the exact extra keys the map screen is opened with.
		assertEquals(32.021, map.getDoubleExtra("info.lat", 0), 1e-9);
		assertEquals(118.789, map.getDoubleExtra("intent.lon", 0), 1e-9);
		MapActivity place = Robolectric.buildActivity(MapActivity.class, map).setup().get();
		assertEquals("金陵小馆", ECSupplyDetailsActivityTest.text(place, R.id.ec_title));
		assertEquals("南京市秦淮区夫子庙贡院街8号", ECSupplyDetailsActivityTest.text(place, R.id.map_address_tv));

		a.findViewById(R.id.phone).performClick();
		// The call starts only after the confirm button in the dialog is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025-84440001", call.getDataString());
	}

	@Test
	public void theCouponsOpenForALoggedInUserOnly() throws Exception {
		ECShopsDetailsActivity a = open(2);
		View coupons = a.findViewById(R.id.youhuijuanlingqu);
		coupons.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Without a login the click shows a toast and opens the login screen.
		assertEquals(ECLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ECSupplyDetailsActivityTest.logIn("1");
		// Only the cache entry changed, with no new screen, so the login is checked again on every
		// click.
		coupons.performClick();
		assertEquals(MyCouponActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A shop the server doesn't have: the spinner goes and the screen says it wasn't found. */
	@Test
	public void anUnknownShopIsToldAndTheSpinnerGoes() throws Exception {
		Intent intent = new Intent().putExtra("intent.id", 99);
		ECShopsDetailsActivity a = Robolectric.buildActivity(ECShopsDetailsActivity.class, intent).setup().get();
		// Captures the progress dialog shown during setup, so its dismissal can be checked after
		// the failure.
		Dialog progress = ShadowDialog.getLatestDialog();
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertEquals("没有找到商铺", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
	}

	/** Pulling down starts the goods again from the first page, so the next pull-up brings the second. */
	@Test
	public void pullingDownStartsThePagesAgain() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.getData().add("goods", new JSONObject().put("id", 100 + i).put("shopid", 1)
					.put("name", "点心" + i).put("price", "9.00").put("sale_count", i).put("onhand", 50));
		}
		try {
			ECShopsDetailsActivity a = open(1);
			pull(a, false);
			TestSupport.waitFor(() -> rows(a) == 14);
			pull(a, true);
			// Pulling down reloads from the first page, dropping back to 10 rows.
			TestSupport.waitFor(() -> rows(a) == 10);
			pull(a, false);
			PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview);
			// Waits on the refresh ending instead of on the row count, so the check below also
			// catches a pull-up that loaded the wrong page.
			TestSupport.waitFor(() -> !ptr.isRefreshing());
			assertEquals(14, rows(a));
		} finally {
			for (int i = 0; i < 11; i++) {
				server.getData().remove("goods", "id", 100 + i);
			}
		}
	}
}
