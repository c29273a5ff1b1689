/*
 * Exercises the cart screen against the SOAP server: how its lines are grouped by shop, how the
 * ticked lines add up, deleting a line, checkout, and the logged-out and empty-cart cases. The
 * seeded cart rows are captured once and put back before every test, because the delete and order
 * tests change them on the server. The helpers find a row by the text in one of its views and tick
 * it through its check area, so tests address lines by name. The total shown on the cart leaves
 * shipping out, while the goodsAmount extra sent on checkout adds the one chosen shop's shipping,
 * for example 79.00 + 10 = 89.0.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivityTest;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyOrderActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.model.CartOrder;
import com.ralnevio.wanbotongcheng.R;

import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/**
 * The cart of zhangsan (seed): 金陵小馆 (shipping 5) with 鸭血粉丝汤 大份 2 × 15.00 and 蟹黄小笼包 小份
 * 1 × 25.00, then 潮流服饰 (shipping 10) with 纯棉T恤 L 黑色 1 × 79.00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class CartActivityTest {

	private static SoapServer server;
	/**
	 * The cart rows as JSON text, taken before any test changes them.
	 */
	private static String seedCart;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		seedCart = server.getData().list("cart").toString();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		// Puts back deleted and ordered lines so each test starts from the three seeded lines.
		TestSupport.restore(server, "cart", seedCart);
	}

	static void logIn(String id, String username) {
		LoginEntity user = new LoginEntity();
		user.id = id;
		user.username = username;
		// Login state is a LoginEntity cached under "isLogined"; without it the cart opens the
		// login screen, as the logged-out test shows.
		DataCache.getInstance().put("isLogined", user);
	}

	/** The cart as a user opens it, once its lines have loaded. */
	static CartActivity openCart() throws Exception {
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.listview);
		// The lines load asynchronously; while the list has no children the request has not come
		// back yet.
		TestSupport.waitFor(() -> list.getChildCount() > 0);
		return cart;
	}

	/** The row of the cart's (or the confirmation screen's) list showing text in the view id. */
	static View row(Activity screen, int id, String text) throws Exception {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listview);
		// The confirmation screen has no R.id.listview, so its list is looked up under
		// lv_pay_order.
		if (list == null) {
			list = (ExpandableListView) screen.findViewById(R.id.lv_pay_order);
		}
		TestSupport.waitFor(() -> true);
		// Only rows laid out as children are searched, shop rows and line rows alike; a row
		// scrolled out of view would not be found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView shown = (TextView) list.getChildAt(i).findViewById(id);
			// Rows without the given view, such as a shop row when a line title is sought, are
			// skipped by the null check.
			if (shown != null && text.equals(shown.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void tick(Activity screen, int id, String text) throws Exception {
		// Clicks the matched row's check area; on a shop row this also ticks that shop's line,
		// which takes the total from 25.0 to 104.0 below.
		row(screen, id, text).findViewById(R.id.checkLayout).performClick();
		TestSupport.waitFor(() -> true);
	}

	private static String total(CartActivity cart) {
		return ((TextView) cart.findViewById(R.id.cart_total_price)).getText().toString();
	}

	@Test
	public void theCartShowsItsLinesByShopAndTotalsWhatIsTicked() throws Exception {
		logIn("1", "zhangsan");
		CartActivity cart = openCart();
		assertEquals("规格: 大份", ((TextView) row(cart, R.id.cart_title, "鸭血粉丝汤").findViewById(R.id.cart_good_attr))
				.getText().toString().trim());
		assertEquals("15.00", ((TextView) row(cart, R.id.cart_title, "鸭血粉丝汤").findViewById(R.id.cart_price)).getText());
		assertEquals("2", ((TextView) row(cart, R.id.cart_title, "鸭血粉丝汤").findViewById(R.id.cart_number)).getText());
		row(cart, R.id.cart_shop, "金陵小馆");
		row(cart, R.id.cart_shop, "潮流服饰");

		// Only the small-bun line is ticked: 1 × 25.00 gives 25.0.
		tick(cart, R.id.cart_title, "蟹黄小笼包");
		assertEquals("25.0", total(cart));
		// Ticking the clothing shop adds its single line: 25 + 79 = 104.0, with no shipping in the
		// shown total.
		tick(cart, R.id.cart_shop, "潮流服饰");
		assertEquals("104.0", total(cart));
		// Tick-all adds the soup line, 2 × 15.00: 104 + 30 = 134.0; the second tap below clears
		// every tick back to 0.0.
		cart.findViewById(R.id.checkallLayout).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("134.0", total(cart));
		cart.findViewById(R.id.checkallLayout).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("0.0", total(cart));
	}

	private static void delete(CartActivity cart, String title, int id) throws Exception {
		// A long press opens the delete confirmation; the wait ends only once the server holds no
		// cart row with the given id.
		row(cart, R.id.cart_title, title).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> server.getData().find("cart", "id", id) == null);
	}

	@Test
	public void aLongPressDeletesTheLineHereAndOnTheServer() throws Exception {
		logIn("1", "zhangsan");
		CartActivity cart = openCart();
		tick(cart, R.id.cart_title, "鸭血粉丝汤");
		tick(cart, R.id.cart_title, "蟹黄小笼包");
		delete(cart, "纯棉T恤", 3);
		TestSupport.waitFor(() -> {
			ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.listview);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView shop = (TextView) list.getChildAt(i).findViewById(R.id.cart_shop);
				if (shop != null && "潮流服饰".equals(shop.getText().toString())) {
					return false;
				}
			}
			return true;
		});
		// The other two lines of user 1 remain on the server.
		assertEquals(2, server.getData().where("cart", "userid", 1).size());
		// The unticked line left the total alone; a ticked one leaves the total and the selection.
		assertEquals("55.0", total(cart));
		// Deleting a ticked line does lower the total: 55 − 25 = 30.0.
		delete(cart, "蟹黄小笼包", 2);
		TestSupport.waitFor(() -> total(cart).equals("30.0"));
		cart.findViewById(R.id.cart_ok).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1)), checkout.getSerializableExtra("orders"));
		assertEquals("35.0", checkout.getStringExtra("goodsAmount"));
	}

	/** Back on the cart after an order, the total and shipping start again from nothing. */
	@Test
	public void afterAnOrderTheCartsSelectionStartsAgain() throws Exception {
		logIn("1", "zhangsan");
		AddressListActivityTest.openAddresses(2);
		ActivityController<CartActivity> opened = Robolectric.buildActivity(CartActivity.class).setup();
		CartActivity cart = opened.get();
		ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.listview);
		// Five rows once loaded; after the order below the list must drop to four, one row fewer
		// for the ordered line.
		TestSupport.waitFor(() -> list.getChildCount() == 5);
		tick(cart, R.id.cart_title, "蟹黄小笼包");
		cart.findViewById(R.id.cart_ok).performClick();
		// The cart is paused and stopped as it is under the confirmation screen, so restart and
		// resume below replay the return to it.
		opened.pause().stop();
		OrderSubmitActivity screen = Robolectric
				.buildActivity(OrderSubmitActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		screen.findViewById(R.id.onlineshop_alipay).performClick();
		// Confirming with the chosen payment submits the order; the screen then starts another
		// activity, whose intent is polled for.
		screen.findViewById(R.id.onlineshop_pay_sure).performClick();
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		// That intent is built into the order list screen, as after a real order.
		Robolectric.buildActivity(MyOrderActivity.class, next[0]).setup();
		opened.restart().resume();
		// Back on the cart, the lines are reloaded and the ordered one no longer shows.
		TestSupport.waitFor(() -> list.getChildCount() == 4);
		tick(cart, R.id.cart_title, "纯棉T恤");
		// Only the shirt counts, 79.0, with nothing left over from the earlier tick of the small
		// buns.
		assertEquals("79.0", total(cart));
		cart.findViewById(R.id.cart_ok).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		// Shipping is that of the shirt's shop alone (10), not carried over from the ordered
		// line's shop (5).
		assertEquals(10.0, checkout.getDoubleExtra("shipping_fee", 0), 0.001);
	}

	@Test
	public void loggedOutTheCartOpensTheLoginScreen() throws Exception {
		// No user is cached, so the cart starts the login screen and finishes itself.
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals(ECLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void anEmptyCartShowsItsPictureAndSubmittingNothingIsRefused() throws Exception {
		// User 2 has no cart rows on the server.
		logIn("2", "lisi");
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The empty-cart picture appears in place of the order list once the empty result is back.
		TestSupport.waitFor(() -> cart.findViewById(R.id.no_order_default) != null);
		assertEquals(View.GONE, cart.findViewById(R.id.order_list).getVisibility());
		cart.findViewById(R.id.cart_ok).performClick();
		// With nothing ticked, submitting only shows a toast and starts no screen.
		assertEquals(cart.getString(R.string.select_goods_to_pay), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void checkoutSendsOnlyTheTickedLinesOfOneShopWithItsShipping() throws Exception {
		logIn("1", "zhangsan");
		CartActivity cart = openCart();
		// Only 纯棉T恤 ticked: its shop's shipping (10) and only its line go on.
		tick(cart, R.id.cart_title, "纯棉T恤");
		cart.findViewById(R.id.cart_ok).performClick();
		Intent first = shadowOf(cart).getNextStartedActivity();
		assertEquals("cart", first.getStringExtra("type"));
		// The "orders" extra holds cart row ids: 3 is the shirt line.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(3)), first.getSerializableExtra("orders"));
		assertEquals(10.0, first.getDoubleExtra("shipping_fee", 0), 0.001);
		// 79.00 + that shop's shipping 10 = 89.0.
		assertEquals("89.0", first.getStringExtra("goodsAmount"));
		// ordersLists carries the shop groups for the confirmation screen; the first group's first
		// detail is the shirt.
		List<CartOrder> shops = (List<CartOrder>) first.getSerializableExtra("ordersLists");
		assertEquals("纯棉T恤", shops.get(0).getCartOrdet_DetailsLists().get(0).getGoods_name());

		// Lines of two shops are refused.
		tick(cart, R.id.cart_title, "鸭血粉丝汤");
		// The soup belongs to the first shop while the shirt from the second is still ticked, so
		// checkout is refused.
		cart.findViewById(R.id.cart_ok).performClick();
		assertEquals("只能选择一个商家的商品", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(cart).getNextStartedActivity());

		// Back on the cart, another choice sends only its own ids, not those of the first try.
		tick(cart, R.id.cart_title, "纯棉T恤");
		tick(cart, R.id.cart_title, "蟹黄小笼包");
		tick(cart, R.id.cart_title, "蟹黄小笼包");
		cart.findViewById(R.id.cart_ok).performClick();
		Intent second = shadowOf(cart).getNextStartedActivity();
		// Only id 1 goes on, without the 3 from the first checkout, so the id set is rebuilt for
		// each try.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1)), second.getSerializableExtra("orders"));
		assertEquals(5.0, second.getDoubleExtra("shipping_fee", 0), 0.001);
		// 2 × 15.00 + the first shop's shipping 5 = 35.0.
		assertEquals("35.0", second.getStringExtra("goodsAmount"));
	}
}
