/*
 * Drives the order confirmation screen against a stub SOAP server through its three entry routes:
 * checking out the cart, buying one product now, and reopening a stored order from My orders. Each
 * test starts from a fresh process, with the server's lists put back from a snapshot taken once
 * per class, no saved address, and user 1 logged in. Helpers build the screen from the same intent
 * extras its callers send, press a pay row and the submit button, and then wait for the next
 * started screen or a toast. Each test then reads the newest stored order to check what the server
 * recorded.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.AddressListActivityTest;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyCouponActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyOrderActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;
import com.ralnevio.onecityapp.shop.model.CouponEntity;
import com.ralnevio.onecityapp.shop.protocol.result.GoodsAttrResult;
import com.ralnevio.wanbotongcheng.R;
import com.ralnevio.wanbotongcheng.wxapi.WXPayEntryActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/**
 * zhangsan (120 points) checks out, buys now and pays. Seed orders: 1 unpaid by Alipay (55.00),
 * 2 shipped by 顺丰 SF1000000001. Coupon 1 (满50减10) is his.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class OrderSubmitActivityTest {

	/**
	 * These server lists are copied at class start and put back before every test, so orders,
	 * stock, scores and coupon use changed by one test never reach the next.
	 */
	private static final String[] KINDS = { "cart", "orders", "goods", "users", "member_coupons" };
	private static SoapServer server;
	/**
	 * Each snapshot is held as JSON text rather than as the live object, so later edits to the
	 * server's data cannot alter it.
	 */
	private static final JSONObject seed = new JSONObject();

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		for (String kind : KINDS) {
			seed.put(kind, server.getData().list(kind).toString());
		}
		// pay_accounts is a single object, not a list, so it is snapshotted separately and put
		// back through the data root in newProcess instead of through restore.
		seed.put("pay_accounts", server.getData().object("pay_accounts").toString());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		for (String kind : KINDS) {
			TestSupport.restore(server, kind, seed.getString(kind));
		}
		// A new object is parsed from the snapshot each time, so a test that edits the merchant
		// accounts changes only this copy.
		server.getData().root().put("pay_accounts", new JSONObject(seed.getString("pay_accounts")));
		// Clears the saved default address, so a screen opened without saveDefaultAddress has no
		// address; the missing-input test depends on that.
		WiseSiteApplication.getContext().getSharedPreferences("orderAddress", 0).edit().clear().commit();
		// Every test runs as user 1, the id that saveDefaultAddress, lastOrder and the score
		// checks all use.
		CartActivityTest.logIn("1", "zhangsan");
	}

	/** The default address as the address list saves it when it loads (first row, default). */
	private static void saveDefaultAddress() throws Exception {
		// Asks the server for user 1's addresses in the same request the address list makes and
		// takes row 0; an empty list makes getJSONObject(0) throw, so the test fails at setup.
		JSONObject a = new JSONArray(server.dispatch("addresslist", new JSONObject().put("userid", "1")).getString("msg"))
				.getJSONObject(0);
		// The saved key names differ from the server's: zipcode is stored as postcode, and the ids
		// move from snake case to camel case, such as province_id to provinceId.
		WiseSiteApplication.getContext().getSharedPreferences("orderAddress", Context.MODE_PRIVATE).edit()
				.putBoolean("has_default_address", true).putString("address_id", a.getString("address_id"))
				.putString("userid", a.getString("userid")).putString("contact", a.getString("contact"))
				.putString("mobile", a.getString("mobile")).putString("address", a.getString("address"))
				.putString("postcode", a.getString("zipcode")).putString("province", a.getString("province"))
				.putString("city", a.getString("city")).putString("district", a.getString("district"))
				.putString("provinceId", a.getString("province_id")).putString("cityId", a.getString("city_id"))
				.putString("districtId", a.getString("district_id")).commit();
	}

	/**
	 * The confirmation screen as the product screen opens it for buying count of goods now with the
	 * chosen options ({attrId: [optionId]}, named attrsStrs), leaving its attributes application-wide.
	 */
	private static OrderSubmitActivity buyNow(int goodsId, int count, JSONObject attrs, String attrsStrs, boolean panic)
			throws Exception {
		// Fetches the product with the detail request, so the entity carries the server's current
		// prices, shipping fee and attributes.
		JSONObject detail = new JSONObject(server.dispatch("proddetail", new JSONObject().put("id", goodsId)).getString("msg"));
		RecommendProductEntity goods = new RecommendProductEntity(detail);
		GoodsAttrResult attrResult = new GoodsAttrResult();
		attrResult.setAttrs(goods.attrs);
		WiseSiteApplication.getContext().setGoodsAttrResult(attrResult);
		// The unit price follows the panic flag: the flash-sale price when true, the discount
		// price otherwise, parsed from a string to float.
		float price = Float.valueOf(panic ? goods.getPanic_buy_price() : goods.getDiscount_price());
		Intent intent = new Intent(WiseSiteApplication.getContext(), OrderSubmitActivity.class);
		intent.putExtra("goods", goods);
		// The pay extra is always alipay, yet the missing-input test's second screen still asks
		// for a pay method, so this extra alone does not count as a choice.
		intent.putExtra("pay", "alipay");
		intent.putExtra("isPanci", panic);
		intent.putExtra("attrsStrs", attrsStrs);
		intent.putExtra("type", "buy");
		// This is a one-element array of {goodsid, counts, attrs}; attrs maps an attribute id to
		// an array of chosen option ids and is empty when the product has none.
		intent.putExtra("goodsJson", new JSONArray().put(new JSONObject().put("goodsid", goodsId).put("counts", count)
				.put("attrs", attrs)).toString());
		intent.putExtra("shipping_fee", goods.getShipping_fee());
		// The total is count × unit price + shipping fee, formatted by String.valueOf; for
		// example, count 2, price 15.0 and fee 5.0 give "35.0".
		intent.putExtra("goodsAmount", String.valueOf(count * price + goods.getShipping_fee()));
		intent.putExtra("goodsnumber", count);
		// setup() runs create, start and resume, so the returned screen has already read its
		// extras and built its views.
		return Robolectric.buildActivity(OrderSubmitActivity.class, intent).setup().get();
	}

	/** The screen as My orders opens it for one of its orders (the entity its list parsed). */
	private static OrderSubmitActivity fromMyOrders(String orderId) throws Exception {
		// Finds the stored order by id and parses a fresh copy through toString, so the entity
		// never holds the server's live object.
		JSONObject stored = server.getData().find("orders", "orderid", orderId);
		OrderListsEntity order = new OrderListsEntity(new JSONObject(stored.toString()));
		Intent intent = new Intent(WiseSiteApplication.getContext(), OrderSubmitActivity.class);
		intent.putExtra("type", "order");
		intent.putExtra("myOrder", order);
		// The status is passed beside the entity; the unpaid and shipped tests show the screen
		// offering payment for one and the tracking row for the other.
		intent.putExtra("orderstats", order.order_status);
		return Robolectric.buildActivity(OrderSubmitActivity.class, intent).setup().get();
	}

	private static String text(OrderSubmitActivity screen, int id) {
		// Throws ClassCastException when the id is not a TextView, so a wrong id fails the test
		// loudly.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void choose(OrderSubmitActivity screen, int payRow) {
		// performClick fires a hidden view's listener too, so this check makes the test fail when
		// the pay row it means to press is not offered.
		assertEquals(View.VISIBLE, screen.findViewById(payRow).getVisibility());
		screen.findViewById(payRow).performClick();
	}

	/** Submits and returns the screen it opens. */
	private static Intent submit(OrderSubmitActivity screen) throws Exception {
		screen.findViewById(R.id.onlineshop_pay_sure).performClick();
		// A one-slot array lets the polling lambda hand back the intent, because the locals a
		// lambda captures must be effectively final.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null poll is kept
		// rather than asked for again.
		TestSupport.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void submitAndWaitForToast(OrderSubmitActivity screen, String toastStart) throws Exception {
		screen.findViewById(R.id.onlineshop_pay_sure).performClick();
		// Matches by prefix, so a toast that adds detail after the fixed text still counts; an
		// earlier toast in the same test with that prefix would end the wait at once.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith(toastStart));
	}

	private static JSONObject lastOrder() {
		// Takes the last of user 1's orders as the newest, so this relies on the server listing
		// orders in insertion order.
		List<JSONObject> mine = server.getData().where("orders", "user_id", "1");
		// Throws when user 1 has no orders, because get(-1) is out of range.
		return mine.get(mine.size() - 1);
	}

	@Test
	public void checkingOutTheCartPlacesTheOrderAndTakesItsLinesOutOfTheCart() throws Exception {
		saveDefaultAddress();
		CartActivity cart = CartActivityTest.openCart();
		CartActivityTest.tick(cart, R.id.cart_shop, "金陵小馆");
		// Ticks one shop's lines and checks out; the confirmation screen is then built from the
		// intent the cart started.
		cart.findViewById(R.id.cart_ok).performClick();
		OrderSubmitActivity screen = Robolectric
				.buildActivity(OrderSubmitActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();

		assertEquals("张三", text(screen, R.id.tv_name));
		assertEquals("收货地址：江苏省南京市玄武区  中山路18号", text(screen, R.id.tv_address));
		assertEquals("60.0(含运费¥ 5.0)", text(screen, R.id.sum_total));
		CartActivityTest.row(screen, R.id.cart_shop, "金陵小馆");
		CartActivityTest.row(screen, R.id.cart_title, "鸭血粉丝汤");
		CartActivityTest.row(screen, R.id.cart_title, "蟹黄小笼包");

		choose(screen, R.id.onlineshop_alipay);
		// A cart order paid by alipay lands on My orders with code 1; the cash and points orders
		// below give code 2.
		Intent myOrders = submit(screen);
		assertEquals(MyOrderActivity.class.getName(), myOrders.getComponent().getClassName());
		assertEquals(1, myOrders.getIntExtra("code", 0));
		JSONObject order = lastOrder();
		assertEquals("金陵小馆", order.getString("shop_name"));
		assertEquals("60.00", order.getString("actual_fee"));
		assertEquals(1, order.getInt("order_status"));
		assertEquals(2, order.getJSONArray("sub").length());
		// Only the ordered shop's two lines leave the cart, which leaves user 1 one line, with id
		// 3.
		assertEquals(1, server.getData().where("cart", "userid", 1).size());
		assertEquals(3, server.getData().find("cart", "userid", 1).getInt("id"));
	}

	/** A cart order the server refuses (stock short) shows the server's reason and the screen stays. */
	@Test
	public void aRefusedCartOrderShowsTheServersReasonAndStays() throws Exception {
		// Edits goods 1's onhand field so the server refuses the order for stock; the snapshot
		// puts it back before the next test.
		server.getData().find("goods", "id", 1).put("onhand", 321);
		AddressListActivityTest.openAddresses(2);
		CartActivity cart = CartActivityTest.openCart();
		CartActivityTest.tick(cart, R.id.cart_shop, "金陵小馆");
		cart.findViewById(R.id.cart_ok).performClick();
		OrderSubmitActivity screen = Robolectric
				.buildActivity(OrderSubmitActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		choose(screen, R.id.onlineshop_alipay);
		screen.findViewById(R.id.onlineshop_pay_sure).performClick();
		// Waits for either outcome, so a wrongly started screen also ends the wait, and the
		// asserts below tell which one happened.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				|| shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("鸭血粉丝汤库存不足", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		// All three cart lines stay because nothing was ordered.
		assertEquals(3, server.getData().where("cart", "userid", 1).size());
	}

	@Test
	public void buyingNowWorksWithEachPayMethod() throws Exception {
		saveDefaultAddress();
		// Attribute 1 with option 12 chosen, matching the label string passed beside it.
		JSONObject big = new JSONObject().put("1", new JSONArray().put(12));

		OrderSubmitActivity alipay = buyNow(1, 2, big, "规格:大份", false);
		assertEquals("鸭血粉丝汤", text(alipay, R.id.tv_goods_name));
		assertEquals("规格:大份", text(alipay, R.id.tv_goods_attrs));
		assertEquals("X2", text(alipay, R.id.tv_goods_count));
		assertEquals("¥ 35.0(含运费¥ 5.0)", text(alipay, R.id.sum_total));
		choose(alipay, R.id.onlineshop_alipay);
		// Without a payment shadow the alipay payment does not complete, so the order is stored
		// unpaid and the screen stays open.
		submitAndWaitForToast(alipay, "支付失败，订单未支付");
		assertFalse(alipay.isFinishing());
		assertEquals("alipay", lastOrder().getString("pay_way"));
		assertEquals("35.00", lastOrder().getString("actual_fee"));
		assertEquals(0, lastOrder().getInt("paystatus"));
		// Walks from the order to its first line, then its first attribute, then its first chosen
		// option, to check that the option's name was stored.
		assertEquals("大份", lastOrder().getJSONArray("sub").getJSONObject(0).getJSONArray("goods_attr")
				.getJSONObject(0).getJSONArray("sub").getJSONObject(0).getString("name"));

		OrderSubmitActivity weixin = buyNow(1, 2, big, "规格:大份", false);
		choose(weixin, R.id.onlineshop_wxpay);
		Intent answer = submit(weixin);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The pay result screen is built from the started intent; it reports failure and closes
		// itself while the order screen stays open.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败，订单未支付"));
		assertTrue(entry.isFinishing());
		assertFalse(weixin.isFinishing());
		assertEquals("weixin", lastOrder().getString("pay_way"));
		assertEquals(0, lastOrder().getInt("paystatus"));

		OrderSubmitActivity cash = buyNow(1, 2, big, "规格:大份", false);
		choose(cash, R.id.onlineshop_cash);
		Intent myOrders = submit(cash);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, myOrders.getIntExtra("code", 0));
		assertEquals("cash", lastOrder().getString("pay_way"));
		// Cash needs no online payment, so the order goes straight to status 2 and My orders opens
		// with code 2.
		assertEquals(2, lastOrder().getInt("order_status"));

		// 350 points cover goods 7, which the screen shows as 300 points; paying leaves 350 − 300
		// = 50.
		server.getData().find("users", "id", 1).put("score", 350);
		OrderSubmitActivity points = buyNow(7, 1, new JSONObject(), "", false);
		assertEquals("300积分", text(points, R.id.sum_total));
		// Points goods hide the online pay rows, so this order is submitted without choosing one.
		assertEquals(View.GONE, points.findViewById(R.id.onlineshop_alipay).getVisibility());
		myOrders = submit(points);
		assertEquals(2, myOrders.getIntExtra("code", 0));
		assertEquals(1, lastOrder().getInt("paystatus"));
		assertEquals(50, server.getData().find("users", "id", 1).getInt("score"));
	}

	@Test
	public void anUnpaidOrderFromMyOrdersIsPaidHere() throws Exception {
		OrderSubmitActivity screen = fromMyOrders("1");
		assertEquals("订单号: 201506150001", text(screen, R.id.tv_my_orderno));
		assertEquals("¥55.00(含运费¥ 5.00)", text(screen, R.id.sum_total));
		// A reopened order does not offer the wxpay row; submitting without a choice ends in the
		// same failure toast as a new alipay order.
		assertEquals(View.GONE, screen.findViewById(R.id.onlineshop_wxpay).getVisibility());
		submitAndWaitForToast(screen, "支付失败，订单未支付");
		assertFalse(screen.isFinishing());
		// The stored order stays unpaid.
		assertEquals(0, server.getData().find("orders", "orderid", "1").getInt("paystatus"));
	}

	/** Had the payment service paid, the screen would close for My orders to reload. */
	@Test
	@Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
	public void aPaidOrderClosesForMyOrdersToReload() throws Exception {
		// ShadowPaidPayTask stands in for the payment call; naming the payment SDK package in
		// instrumentedPackages lets Robolectric apply that shadow to library classes.
		OrderSubmitActivity screen = fromMyOrders("1");
		submitAndWaitForToast(screen, "支付成功");
		assertTrue(screen.isFinishing());
		// The screen finishes with result code 202 instead of starting another screen.
		assertEquals(202, shadowOf(screen).getResultCode());
	}

	@Test
	public void theDeliveryAddressAndACouponArePickedForTheOrder() throws Exception {
		// Goods 4 with attribute 2 option 22 and attribute 3 option 31; no default address is
		// saved, so the address has to be picked.
		OrderSubmitActivity screen = buyNow(4, 1, new JSONObject().put("2", new JSONArray().put(22))
				.put("3", new JSONArray().put(31)), "尺码:L颜色:黑色", false);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_choose_address).getVisibility());
		screen.findViewById(R.id.ll_choose_address).performClick();
		// The picker is opened with isOrderSubmit set, and the list built from that intent sets
		// result code 2 when a row is tapped.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("isOrderSubmit", false));
		AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
		ListView rows = (ListView) addresses.findViewById(R.id.address_lv);
		TestSupport.waitFor(() -> rows.getChildCount() == 2);
		// Taps the second of the two addresses, at position 1.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(2, shadowOf(addresses).getResultCode());
		// Robolectric does not route results between screens, so the list's result intent is
		// handed to the order screen by hand.
		shadowOf(screen).receiveResult(pick, 2, shadowOf(addresses).getResultIntent());
		// The address text updates asynchronously, so the test polls for the new street before
		// comparing the full line.
		TestSupport.waitFor(() -> text(screen, R.id.tv_address).endsWith("江东中路98号"));
		assertEquals("收货地址：江苏省南京市建邺区  江东中路98号", text(screen, R.id.tv_address));

		assertEquals(View.VISIBLE, screen.findViewById(R.id.gouwujuanlayout).getVisibility());
		screen.findViewById(R.id.gouwujuanlayout).performClick();
		Intent coupons = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyCouponActivity.class.getName(), coupons.getComponent().getClassName());
		assertTrue(coupons.getBooleanExtra("useCoupon", false));
		// The amount passed to the coupon list is the total before the discount; 89.0 minus the
		// coupon's 10.0 gives the ¥79.0 waited for below.
		assertEquals("89.0", coupons.getStringExtra("goodsAmount"));
		CouponEntity coupon = new CouponEntity(server.getData().find("coupons", "id", 1));
		// Result code 1 with a coupon built from the server's coupon 1, the form in which the
		// coupon list would return it.
		shadowOf(screen).receiveResult(coupons, 1, new Intent().putExtra("coupon", coupon));
		TestSupport.waitFor(() -> text(screen, R.id.sum_total).equals("¥79.0"));
		assertEquals("满50减10抵扣10.0元", text(screen, R.id.youhuijuan));

		choose(screen, R.id.onlineshop_cash);
		submit(screen);
		JSONObject order = lastOrder();
		// The server records the picked address, the discounted fee and the coupon amount, and it
		// marks the member's coupon as used.
		assertEquals("江苏省南京市建邺区  江东中路98号", order.getString("address"));
		assertEquals("79.00", order.getString("actual_fee"));
		assertEquals("10.00", order.getString("coupon_fee"));
		assertFalse(server.getData().find("member_coupons", "couponid", 1).getString("used_time").isEmpty());
	}

	@Test
	public void aShippedOrderOpensItsDeliveryTracking() throws Exception {
		// Order 2 is the shipped one, so the tracking row shows and the pay button is hidden.
		OrderSubmitActivity screen = fromMyOrders("2");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.my_wl).getVisibility());
		assertEquals("快递公司: 顺丰速运", text(screen, R.id.tv_my_wlname));
		assertEquals(View.GONE, screen.findViewById(R.id.onlineshop_pay_sure).getVisibility());
		screen.findViewById(R.id.my_wl).performClick();
		// The tracking row opens the web screen with a tracking URL built from the carrier code
		// and the waybill number.
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF1000000001", web.getStringExtra("url"));
	}

	@Test
	public void nothingIsOrderedWithoutAnAddressAPayMethodOrTheMerchantsAlipayAccount() throws Exception {
		// This is the order count before any attempt; an unchanged count at the end shows that
		// neither refused submit stored an order.
		int orders = server.getData().list("orders").length();
		OrderSubmitActivity screen = buyNow(2, 1, new JSONObject().put("1", new JSONArray().put(11)), "规格:小份", false);
		choose(screen, R.id.onlineshop_alipay);
		// No address has been saved since newProcess cleared it, so the screen refuses at once
		// with a toast.
		screen.findViewById(R.id.onlineshop_pay_sure).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

		saveDefaultAddress();
		// A new screen is built after the address is saved, and no pay row is pressed on it.
		screen = buyNow(2, 1, new JSONObject().put("1", new JSONArray().put(11)), "规格:小份", false);
		screen.findViewById(R.id.onlineshop_pay_sure).performClick();
		assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
		// The sleep and the no-op wait give any request the submit might have started time to
		// finish before the orders are counted.
		Thread.sleep(100);
		TestSupport.waitFor(() -> true);
		assertEquals(orders, server.getData().list("orders").length());

		// Without the merchant's account the order waits unpaid and Alipay is not called.
		server.getData().object("pay_accounts").getJSONObject("alipay").put("account", "");
		choose(screen, R.id.onlineshop_alipay);
		// This submit ends with the get_alipay_failed toast, and the order is stored but stays
		// unpaid.
		submitAndWaitForToast(screen, screen.getString(R.string.get_alipay_failed));
		Thread.sleep(100);
		TestSupport.waitFor(() -> true);
		// Checked again after the pause, so no later toast has replaced it.
		assertEquals(screen.getString(R.string.get_alipay_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(0, lastOrder().getInt("paystatus"));
	}

	@Test
	public void pointsPayOnlyWithEnoughPointsAndOnlyLoggedIn() throws Exception {
		saveDefaultAddress();
		// Goods 7 costs 300 points and the user has 120, so the server refuses the payment.
		OrderSubmitActivity screen = buyNow(7, 1, new JSONObject(), "", false);
		submitAndWaitForToast(screen, "积分不足");
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The order itself is stored with pay_way jifen and left unpaid, and the user's 120 points
		// are untouched.
		JSONObject order = lastOrder();
		assertEquals("jifen", order.getString("pay_way"));
		assertEquals(0, order.getInt("paystatus"));
		assertEquals(120, server.getData().find("users", "id", 1).getInt("score"));

		// Clearing isLogined logs the user out, so pressing pay on the reopened order opens the
		// login screen instead of paying.
		DataCache.getInstance().put("isLogined", null);
		OrderSubmitActivity later = fromMyOrders(order.getString("orderid"));
		later.findViewById(R.id.onlineshop_pay_sure).performClick();
		assertEquals(ECLoginActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theServerHoldsTheFlashSaleLimitTheStockAndTheCouponMinimum() throws Exception {
		saveDefaultAddress();
		// At the flash-sale price of ¥6.00, 2 items give a total_fee of 12.00 and use up the
		// per-person limit of 2.
		OrderSubmitActivity first = buyNow(3, 2, new JSONObject(), "", true);
		assertEquals("¥6.00", text(first, R.id.tv_goods_price));
		choose(first, R.id.onlineshop_cash);
		submit(first);
		assertEquals("12.00", lastOrder().getString("total_fee"));

		// One more of the same flash-sale goods goes past the limit, so the server refuses it.
		OrderSubmitActivity again = buyNow(3, 1, new JSONObject(), "", true);
		choose(again, R.id.onlineshop_cash);
		submitAndWaitForToast(again, "桂花糕每人限购2件");

		// 纯棉T恤: 200 in stock, 56 sold, so 144 are left.
		OrderSubmitActivity tooMany = buyNow(4, 145, new JSONObject().put("2", new JSONArray().put(21))
				.put("3", new JSONArray().put(32)), "尺码:M颜色:白色", false);
		// 145 is one more than the 144 left, so the server refuses the order for stock.
		choose(tooMany, R.id.onlineshop_cash);
		submitAndWaitForToast(tooMany, "纯棉T恤库存不足");

		// 2 × 10.00 does not reach the coupon's 50.00; picking it twice takes it off once.
		OrderSubmitActivity small = buyNow(3, 2, new JSONObject(), "", false);
		CouponEntity coupon = new CouponEntity(server.getData().find("coupons", "id", 1));
		// Choosing the coupon a second time must not discount again, so the total stays ¥15.0 in
		// both rounds.
		for (int i = 0; i < 2; i++) {
			small.findViewById(R.id.gouwujuanlayout).performClick();
			// Answers each start of the coupon list with the same coupon and result code 1.
			shadowOf(small).receiveResult(shadowOf(small).getNextStartedActivity(), 1, new Intent().putExtra("coupon", coupon));
			TestSupport.waitFor(() -> true);
			assertEquals("¥15.0", text(small, R.id.sum_total));
		}
		choose(small, R.id.onlineshop_cash);
		// The screen accepts the coupon, but the server checks the coupon's minimum on submit and
		// refuses.
		submitAndWaitForToast(small, "未达到优惠券的使用金额");
	}
}
