/*
 * Robolectric tests of the coupon screen against a stub SOAP server: claiming, listing by tab,
 * deleting an expired copy, and picking a coupon at checkout. The server starts once for the
 * class, and its member_coupons rows are saved as text before any test runs. Before each test the
 * process is reset, that table is restored and member 1 is put in the cache as logged in, so
 * claims and deletions in one test do not carry into another. Screens are opened the way the app
 * opens them: a click in the caller, then the activity is built from the intent that click
 * started. Server effects are checked by querying the stub's data directly.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.OrderSubmitActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/**
 * Coupons (seed): 1 满50减10 and 2 满200减30 zhangsan holds unused, 3 满100减15 he can claim, 4
 * 端午满30减5 he holds and has expired, 5 开业满80减8 he has used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class MyCouponActivityTest {

	/**
	 * A single stub server is shared by all tests in the class; startServer starts it and
	 * stopServer stops it.
	 */
	private static SoapServer server;
	/**
	 * The seed member_coupons rows as JSON text, captured before any test changes them, so that
	 * restore can undo claims and deletions.
	 */
	private static String seedCopies;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		seedCopies = server.getData().list("member_coupons").toString();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		// Only member_coupons is restored here, so a test that changes another table must undo
		// that itself, as the fraction test does in its finally block.
		TestSupport.restore(server, "member_coupons", seedCopies);
		logIn("1");
	}

	/**
	 * Marks a member as logged in by caching a LoginEntity that has only its id set, under the key
	 * the screens read; no server call is made.
	 */
	private static void logIn(String id) {
		LoginEntity user = new LoginEntity();
		user.id = id;
		DataCache.getInstance().put("isLogined", user);
	}

	/** My coupons as the My tab's shortcut opens it. */
	private static MyCouponActivity open() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.my_coupon_item).performClick();
		// The coupon screen is built from the exact intent the My tab started, so any extras the
		// tab adds reach the screen.
		return Robolectric.buildActivity(MyCouponActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
	}

	private static void tab(MyCouponActivity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// The condition is already true, so this call waits for no result of the tab click; the
		// helpers that follow wait for the rows themselves.
		TestSupport.waitFor(() -> true);
	}

	private static ListView list(Activity screen) {
		// The pull-to-refresh widget wraps the real ListView, which carries the adapter and
		// handles item clicks.
		return ((PullToRefreshListView) screen.findViewById(R.id.forum_sort_listview)).getRefreshableView();
	}

	/** What the rows of the shown tab show in the text view id (the pull header left out). */
	private static List<String> rows(Activity screen, int id) {
		ListView view = list(screen);
		ListAdapter adapter = view.getAdapter();
		// The pull header makes the list wrap its adapter; unwrapping it keeps the indexes aligned
		// with the coupons, so row 0 is the first coupon.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> shown = new ArrayList<String>();
		// A null adapter counts as no rows. Each row is inflated afresh with a null convertView,
		// so its text reflects the adapter's current data.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			shown.add(((TextView) adapter.getView(i, null, view).findViewById(id)).getText().toString());
		}
		return shown;
	}

	private static void expectCoupons(Activity screen, String... names) throws Exception {
		List<String> want = Arrays.asList(names);
		try {
			// If waitFor gives up by throwing AssertionError, the comparison is repeated with
			// assertEquals, so the failure shows the rows that are actually listed.
			TestSupport.waitFor(() -> want.equals(rows(screen, R.id.coupon_name)));
		} catch (AssertionError timedOut) {
			assertEquals(want, rows(screen, R.id.coupon_name));
		}
	}

	private static void tap(Activity screen, int index) {
		ListView view = list(screen);
		// The position is shifted past the header views while the id stays the coupon's index;
		// with one header, for example, index 0 clicks position 1.
		view.performItemClick(null, view.getHeaderViewsCount() + index, index);
	}

	private static String toastAfter(Runnable action) throws Exception {
		// Counting toasts first means an earlier toast with the same text cannot be mistaken for
		// the result of the action.
		int shown = ShadowToast.shownToastCount();
		action.run();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Button button(View v, String label) {
		// Searches the view tree depth first for the first Button whose text equals the label, and
		// returns null when none matches.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static boolean holds(int couponId) {
		// Returns true when member 1 holds a copy of the coupon, reading the server's data rather
		// than the screen.
		return server.getData().where("member_coupons", "userid", 1).stream().anyMatch(m -> m.optInt("couponid") == couponId);
	}

	@Test
	public void claimACoupon() throws Exception {
		MyCouponActivity screen = open();
		// Of the seed coupons, only coupon 3 is claimable for member 1, since he already holds
		// every other one.
		expectCoupons(screen, "满100减15");
		assertEquals(Arrays.asList("立刻领取"), rows(screen, R.id.coupon_state));
		assertEquals(Arrays.asList("满100.00才能使用"), rows(screen, R.id.coupon_description));
		assertEquals("领取成功!", toastAfter(() -> tap(screen, 0)));
		// Once claimed, coupon 3 leaves the claimable list and appears on the to-use tab as the
		// third entry, after the two copies he already held.
		expectCoupons(screen);
		assertTrue(holds(3));

		tab(screen, R.id.rd_coupon_toused);
		expectCoupons(screen, "满50减10", "满200减30", "满100减15");
		assertEquals(Arrays.asList("可使用", "可使用", "可使用"), rows(screen, R.id.coupon_state));
	}

	@Test
	public void usedAndExpiredCouponsAreListedAndAnExpiredOneDeleted() throws Exception {
		MyCouponActivity screen = open();
		tab(screen, R.id.rd_coupon_used);
		expectCoupons(screen, "开业满80减8");
		assertEquals(Arrays.asList("已使用"), rows(screen, R.id.coupon_state));

		tab(screen, R.id.rd_coupon_past);
		expectCoupons(screen, "端午满30减5");
		assertEquals(Arrays.asList("2015-06-15到2015-06-30"), rows(screen, R.id.coupon_date));
		tap(screen, 0);
		// The delete confirmation is a dialog; its text and its confirm button are looked up in
		// the latest dialog's decor view.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("你确定要删除这条优惠券吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		assertEquals("删除成功!", toastAfter(() -> dialog.findViewById(R.id.confirm_btn).performClick()));
		expectCoupons(screen);
		assertFalse(holds(4));
	}

	/** A 纯棉T恤 (L, 黑色) bought now: the checkout screen it opens. */
	private static OrderSubmitActivity checkOutAShirt() throws Exception {
		// Opens product 4's detail screen directly and waits until the price is no longer "0",
		// meaning the detail has loaded, before pressing buy.
		Intent product = new Intent(RuntimeEnvironment.getApplication(), ECSupplyDetailsActivity.class).putExtra("intent.id", 4);
		ECSupplyDetailsActivity detail = Robolectric.buildActivity(ECSupplyDetailsActivity.class, product).setup().get();
		TestSupport.waitFor(() -> !"0".equals(((TextView) detail.findViewById(R.id.display_price_text)).getText().toString()));
		detail.findViewById(R.id.buyItNowView).performClick();
		TestSupport.waitFor(() -> true);
		// Buy-it-now shows its size and colour choices in a popup window, which is fetched through
		// the application shadow.
		PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		button(popup.getContentView(), "L").performClick();
		button(popup.getContentView(), "黑色").performClick();
		popup.getContentView().findViewById(R.id.yesBuyImage).performClick();
		return Robolectric.buildActivity(OrderSubmitActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** A 纯棉T恤 (79.00) and 10.00 shipping come to 89: 满50 can be used, 满200 can't. */
	@Test
	public void atCheckoutACouponWhoseMinimumTheAmountReachesIsPicked() throws Exception {
		OrderSubmitActivity checkout = checkOutAShirt();

		checkout.findViewById(R.id.gouwujuanlayout).performClick();
		Intent pick = shadowOf(checkout).getNextStartedActivity();
		// The shirt at 79.00 plus 10.00 shipping makes 89, passed as goodsAmount "89.0"; the
		// coupon screen compares this with each coupon's minimum.
		assertEquals("89.0", pick.getStringExtra("goodsAmount"));
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, pick).setup().get();
		tab(coupons, R.id.rd_coupon_toused);
		expectCoupons(coupons, "满50减10", "满200减30");
		// Index 1 has a minimum of 200, above 89, so it is refused with a toast and the screen
		// stays open. Index 0, with a minimum of 50, is accepted and finishes the screen with
		// result code 1.
		assertEquals("满200才能够使用，请重新选择！", toastAfter(() -> tap(coupons, 1)));
		assertFalse(coupons.isFinishing());
		tap(coupons, 0);
		assertTrue(coupons.isFinishing());
		assertEquals(1, shadowOf(coupons).getResultCode());

		// The result is delivered to the checkout by hand; 89 minus 10 off gives the total 79.0.
		shadowOf(checkout).receiveResult(pick, 1, shadowOf(coupons).getResultIntent());
		TestSupport.waitFor(() -> "满50减10抵扣10.0元".equals(((TextView) checkout.findViewById(R.id.youhuijuan)).getText().toString()));
		assertEquals("¥79.0", ((TextView) checkout.findViewById(R.id.sum_total)).getText().toString());
	}

	/**
	 * A coupon is claimed once: claimed meanwhile from another screen it is refused here and stays
	 * listed. Claimable are the unexpired coupons a member holds no copy of.
	 */
	@Test
	public void aCouponIsClaimedOnlyOnce() throws Exception {
		MyCouponActivity first = open();
		MyCouponActivity second = open();
		expectCoupons(first, "满100减15");
		expectCoupons(second, "满100减15");
		assertEquals("领取成功!", toastAfter(() -> tap(second, 0)));
		// The first screen still lists coupon 3 and tries to claim it after the second screen
		// already has. The sleep and the extra waitFor give the reply time to arrive, and the
		// toast count staying at 1 shows that no second success was reported.
		tap(first, 0);
		Thread.sleep(150);
		TestSupport.waitFor(() -> true);
		assertEquals("领取成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		expectCoupons(first, "满100减15");
		// Exactly one copy of coupon 3 exists on the server for member 1.
		assertEquals(1, server.getData().where("member_coupons", "userid", 1).stream()
				.filter(m -> m.optInt("couponid") == 3).count());

		logIn("2");
		// Member 2 holds no copies, so every unexpired coupon is claimable: 1, 2, 3 and 5, with
		// the expired coupon 4 left out.
		expectCoupons(open(), "满50减10", "满200减30", "满100减15", "开业满80减8");
	}

	/** A minimum with a fraction counts in full: 满0.50 is shown as a minimum, 满89.50 is refused at 89. */
	@Test
	public void aMinimumWithAFractionCountsInFull() throws Exception {
		// The coupon rows are changed in place on the server. Because newProcess restores only
		// member_coupons, the finally block puts the seed minimums back.
		JSONObject low = server.getData().find("coupons", "id", 1), high = server.getData().find("coupons", "id", 2);
		low.put("required_money", "0.50");
		high.put("required_money", "89.50");
		try {
			OrderSubmitActivity checkout = checkOutAShirt();
			checkout.findViewById(R.id.gouwujuanlayout).performClick();
			MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
			tab(coupons, R.id.rd_coupon_toused);
			expectCoupons(coupons, "满50减10", "满200减30");
			assertEquals(Arrays.asList("满0.50才能使用", "满89.50才能使用"), rows(coupons, R.id.coupon_description));
			// The descriptions keep the fraction, but against 89 the 89.50 minimum is refused, and
			// the toast shows the minimum as 89 without its fraction.
			assertEquals("满89才能够使用，请重新选择！", toastAfter(() -> tap(coupons, 1)));
			assertFalse(coupons.isFinishing());
		} finally {
			low.put("required_money", "50.00");
			high.put("required_money", "200.00");
		}
	}
}
