/*
 * Robolectric tests of the order list screen against a stub SOAP server. They cover one list per
 * order status, ten orders a page with pull-up paging, paying an unpaid order with points,
 * deleting an unpaid order, confirming receipt, and reloading when the screen is shown again. The
 * orders, users and goods tables are saved as text once and restored before every test, after
 * which member 1 is logged in through the cache. Lists are opened from the My tab's shortcuts, and
 * results from sub-screens are handed back by hand. Server effects are checked against the stub's
 * data.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.OrderSubmitActivity;
import com.ralnevio.onecityapp.shop.activity.findActivity.FindMainActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.soap.SoapServer;

/**
 * zhangsan's orders (seed): 1 金陵小馆 awaiting payment (Alipay), 3 金陵小馆 awaiting shipment (cash
 * on delivery), 2 潮流服饰 awaiting receipt, 4 数码之家 done. lisi has none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class MyOrderActivityTest {

	/**
	 * The tables these tests change; they are saved in startServer and restored in newProcess.
	 */
	private static final String[] KINDS = { "orders", "users", "goods" };
	private static SoapServer server;
	/**
	 * Maps each kind in KINDS to that table's seed rows as JSON text.
	 */
	private static final JSONObject seed = new JSONObject();

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		for (String kind : KINDS) {
			seed.put(kind, server.getData().list(kind).toString());
		}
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
		logIn("1");
	}

	private static void logIn(String id) {
		LoginEntity user = new LoginEntity();
		user.id = id;
		DataCache.getInstance().put("isLogined", user);
	}

	/**
	 * Shortcut views on the My tab, indexed by status code minus one, in the same order as the
	 * screen titles checked in the first test.
	 */
	private static final int[] ITEMS = { R.id.payment_item, R.id.loadsend_item, R.id.loadreceive_item, R.id.endreceive_item };

	/** The order list of status code (1–4) as the My tab's shortcut opens it. */
	private static ActivityController<MyOrderActivity> open(int code) throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(ITEMS[code - 1]).performClick();
		Intent intent = shadowOf(my).getNextStartedActivity();
		// Fails early if the shortcut opened a different screen. The controller is returned rather
		// than the activity, so tests can take the screen through pause and resume.
		assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyOrderActivity.class, intent).setup();
	}

	private static PullToRefreshListView list(Activity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.my_order_lv);
	}

	/** The orders the list holds (its pull header left out). */
	private static List<OrderListsEntity> orders(Activity screen) {
		// Unwraps the header adapter so that index i is the i-th order.
		ListAdapter adapter = list(screen).getRefreshableView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<OrderListsEntity> shown = new ArrayList<OrderListsEntity>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Reads the order entities themselves rather than the text of their rows.
			shown.add((OrderListsEntity) adapter.getItem(i));
		}
		return shown;
	}

	private static List<String> orderIds(Activity screen) {
		List<String> ids = new ArrayList<String>();
		for (OrderListsEntity o : orders(screen)) {
			ids.add(o.orderid);
		}
		return ids;
	}

	private static void expectOrders(Activity screen, String... ids) throws Exception {
		List<String> want = Arrays.asList(ids);
		try {
			// If waitFor gives up by throwing AssertionError, assertEquals repeats the check so
			// the failure lists the ids actually shown.
			TestSupport.waitFor(() -> want.equals(orderIds(screen)));
		} catch (AssertionError timedOut) {
			assertEquals(want, orderIds(screen));
		}
	}

	/** The row on screen of the order at index, once laid out. */
	private static View row(Activity screen, int index) throws Exception {
		ListView lv = list(screen).getRefreshableView();
		// Rows exist only once they are laid out, so this waits until the list has a child at that
		// position. Child indexes count from the first visible position, hence the subtraction.
		int position = lv.getHeaderViewsCount() + index;
		TestSupport.waitFor(() -> lv.getChildCount() > position);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void pullUp(PullToRefreshBase<?> list) {
		// The list must be offering its footer, which is true only while more pages remain.
		assertTrue("pull-up offered", list.getMode().showFooterLoadingLayout());
		// No drag gesture is simulated: the private listener field is read by reflection, and its
		// onPullUpToRefresh is called with the list, as the widget itself would call it.
		PullToRefreshBase.OnRefreshListener2<?> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		ReflectionHelpers.callInstanceMethod(listener, "onPullUpToRefresh",
				ReflectionHelpers.ClassParameter.from(PullToRefreshBase.class, list));
	}

	private static String toastAfter(Runnable action) throws Exception {
		int shown = ShadowToast.shownToastCount();
		action.run();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** One more unpaid Alipay order of zhangsan's, like order 1. */
	private static void anotherUnpaidOrder() throws Exception {
		// Round-tripping through text copies order 1, so the stored order stays unchanged. The
		// copy takes the next free order id, which is 5 on the seed data.
		JSONObject o = new JSONObject(server.getData().find("orders", "orderid", "1").toString());
		o.put("orderid", String.valueOf(server.getData().nextId("orders", "orderid")));
		server.getData().add("orders", o);
	}

	@Test
	public void eachStatusListsTheMembersOrdersTenAPage() throws Exception {
		// Each seed order belongs to exactly one list: order 1 unpaid, 3 awaiting shipment, 2
		// awaiting receipt, 4 done.
		String[] ids = { "1", "3", "2", "4" };
		String[] states = { "待付款订单", "待发货订单", "待收货订单", "已完成订单" };
		for (int code = 1; code <= 4; code++) {
			MyOrderActivity screen = open(code).get();
			assertEquals(states[code - 1], text(screen, R.id.title_tv));
			expectOrders(screen, ids[code - 1]);
		}
		MyOrderActivity done = open(4).get();
		expectOrders(done, "4");
		View row = row(done, 0);
		assertEquals("数码之家", text(row, R.id.info_title_tv));
		assertEquals("已完成", text(row, R.id.state_tv));
		assertEquals("共1件,合计", text(row, R.id.number_count_tv));
		assertEquals("￥1799.00", text(row, R.id.price_count_tv));
		View goods = ((ListView) row.findViewById(R.id.order_item_lv)).getChildAt(0);
		assertEquals("智能手机", text(goods, R.id.introduce_titel_tv));
		assertEquals("X1", text(goods, R.id.number_tv));

		// Eleven more unpaid orders make twelve in total (ids 1 and 5 to 15). The first page shows
		// the ten highest ids, 15 down to 6. The pull-up adds the last two, 5 and 1, and the
		// footer is then switched off because no page is left.
		for (int i = 0; i < 11; i++) {
			anotherUnpaidOrder();
		}
		MyOrderActivity unpaid = open(1).get();
		expectOrders(unpaid, "15", "14", "13", "12", "11", "10", "9", "8", "7", "6");
		assertEquals("金陵小馆", text(row(unpaid, 0), R.id.info_title_tv));
		assertEquals("￥55.00(含运费￥ 5.00)", text(row(unpaid, 0), R.id.price_count_tv));
		assertEquals("规格:小份\t\t", text(((ListView) row(unpaid, 0).findViewById(R.id.order_item_lv)).getChildAt(0),
				R.id.unit_number_tv));
		pullUp(list(unpaid));
		expectOrders(unpaid, "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "1");
		assertFalse(list(unpaid).getMode().showFooterLoadingLayout());
	}

	@Test
	public void anEmptyListsPictureOpensTheFindTab() throws Exception {
		// Logs out before the main container starts, then logs in as member 2, who has no orders,
		// so the unpaid list shows its empty picture.
		DataCache.getInstance().put("isLogined", null);
		ECMainContainerActivity main = TestSupport.openMain();
		logIn("2");
		MyOrderActivity screen = open(1).get();
		TestSupport.waitFor(() -> screen.findViewById(R.id.no_order_default) != null);
		assertEquals(View.GONE, list(screen).getVisibility());
		screen.findViewById(R.id.no_order_default).performClick();
		assertTrue(screen.isFinishing());
		// Clicking the picture finishes the list screen, and the main container switches its
		// hosted activity to the find tab.
		TestSupport.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof FindMainActivity);
	}

	/** Paid by points from its row: the order confirmation screen pays it and My orders reloads. */
	@Test
	public void anUnpaidOrderOpensFromItsRowAndIsPaidThere() throws Exception {
		JSONObject args = new JSONObject().put("userid", "1").put("goodsid", 7).put("counts", 1).put("pay_way", "jifen")
				.put("panic_buy", 2).put("attrs", new JSONObject()).put("consignee", "张三").put("mobile", "13800000001")
				.put("province", 1).put("city", 11).put("district", 111).put("address", "中山路18号");
		// Places an unpaid points order for member 1 directly through the server's AddOrder call.
		// The reply carries the new order id inside its msg JSON text.
		String orderId = new JSONObject(server.dispatch("AddOrder", args).getString("msg")).getString("orderid");
		// Gives member 1 a balance of 350 points; paying the 300-point order leaves 50, which is
		// checked at the end.
		server.getData().find("users", "id", 1).put("score", 350);

		MyOrderActivity screen = open(1).get();
		expectOrders(screen, orderId, "1");
		View row = row(screen, 0);
		assertEquals("300积分", text(row, R.id.price_count_tv));
		ListView goods = (ListView) row.findViewById(R.id.order_item_lv);
		// Clicking the goods line inside the row opens the confirmation screen with type "order".
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("order", opened.getStringExtra("type"));

		OrderSubmitActivity pay = Robolectric.buildActivity(OrderSubmitActivity.class, opened).setup().get();
		// The order's own address shows (not the prompt to choose one) and its line no 规格.
		assertEquals(View.GONE, pay.findViewById(R.id.ll_choose_address).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_address_select).getVisibility());
		assertEquals("张三 13800000001", text(pay, R.id.tv_name) + " " + text(pay, R.id.tv_phone));
		assertTrue(text(pay, R.id.tv_address).endsWith("中山路18号"));
		ExpandableListView lines = (ExpandableListView) pay.findViewById(R.id.lv_pay_order);
		View line = lines.getExpandableListAdapter().getChildView(0, 0, true, null, lines);
		assertEquals("手机壳", text(line, R.id.cart_title));
		assertEquals("", text(line, R.id.cart_good_attr));
		assertEquals("积分支付成功，扣除300积分", toastAfter(() -> pay.findViewById(R.id.onlineshop_pay_sure).performClick()));
		assertTrue(pay.isFinishing());
		// The result code is handed back by hand. The list then reloads and holds only order 1,
		// and the paid order now has status 2 on the server.
		shadowOf(screen).receiveResult(opened, shadowOf(pay).getResultCode(), null);
		expectOrders(screen, "1");
		assertEquals(2, server.getData().find("orders", "orderid", orderId).getInt("order_status"));
		assertEquals(50, server.getData().find("users", "id", 1).getInt("score"));
	}

	@Test
	public void aLongPressDeletesAnUnpaidOrder() throws Exception {
		anotherUnpaidOrder();
		MyOrderActivity screen = open(1).get();
		// Order 5 is newer and listed first, so the row at index 1 is order 1, and order 1 is the
		// one deleted on the server.
		expectOrders(screen, "5", "1");
		row(screen, 1).performLongClick();
		assertEquals("亲,您真的要删除该订单?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
		assertEquals("取消订单成功!",
				toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick()));
		assertEquals(Arrays.asList("5"), orderIds(screen));
		assertNull(server.getData().find("orders", "orderid", "1"));
	}

	@Test
	public void confirmingReceiptMovesAShippedOrderToDone() throws Exception {
		MyOrderActivity screen = open(3).get();
		expectOrders(screen, "2");
		View row = row(screen, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.sure_iv).getVisibility());
		row.findViewById(R.id.sure_iv).performClick();
		assertEquals("签收成功!", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick()));
		// With receipt confirmed, the awaiting-receipt list is empty, and the done list shows
		// order 2 ahead of order 4.
		assertTrue(orderIds(screen).isEmpty());

		expectOrders(open(4).get(), "2", "4");
	}

	/** Coming back to the list loads its first page again, neither appending nor failing when empty. */
	@Test
	public void aListShownAgainStartsFromItsFirstPage() throws Exception {
		for (int i = 0; i < 11; i++) {
			anotherUnpaidOrder();
		}
		ActivityController<MyOrderActivity> unpaid = open(1);
		expectOrders(unpaid.get(), "15", "14", "13", "12", "11", "10", "9", "8", "7", "6");
		pullUp(list(unpaid.get()));
		TestSupport.waitFor(() -> orders(unpaid.get()).size() == 12);
		// Stopping and restarting through the controller makes the screen reload its first page:
		// ten orders, not the twelve it held before.
		unpaid.pause().stop().restart().start().resume();
		expectOrders(unpaid.get(), "15", "14", "13", "12", "11", "10", "9", "8", "7", "6");

		logIn("2");
		ActivityController<MyOrderActivity> none = open(2);
		TestSupport.waitFor(() -> none.get().findViewById(R.id.no_order_default) != null);
		none.pause().stop().restart().start().resume();
		// For member 2's empty list, the reload must keep the empty picture showing. The sleep and
		// the waitFor give the reload time to finish before the check.
		Thread.sleep(100);
		TestSupport.waitFor(() -> true);
		assertEquals(View.VISIBLE, none.get().findViewById(R.id.no_order_default).getVisibility());
	}

	/** An order paid, or received, elsewhere since the list loaded is neither deleted nor received again. */
	@Test
	public void theServerOnlyDeletesUnpaidOrdersAndReceivesShippedOnes() throws Exception {
		MyOrderActivity unpaid = open(1).get();
		expectOrders(unpaid, "1");
		// The order is marked paid on the server after the list has loaded it, so the screen still
		// offers deletion but the server refuses it and the order keeps status 2.
		server.getData().find("orders", "orderid", "1").put("paystatus", 1).put("order_status", 2);
		row(unpaid, 0).performLongClick();
		assertEquals("没有可以删除的订单!",
				toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick()));
		assertEquals(Arrays.asList("1"), orderIds(unpaid));
		assertEquals(2, server.getData().find("orders", "orderid", "1").getInt("order_status"));

		MyOrderActivity shipped = open(3).get();
		expectOrders(shipped, "2");
		// The shipped order is moved on through Upgradeorders behind the screen's back, so the
		// later receipt confirmation fails and the list keeps the order.
		server.dispatch("Upgradeorders", new JSONObject().put("userid", "1").put("orderid", "2").put("orderstatus", 6));
		row(shipped, 0).performLongClick();
		assertEquals("是否确认收货?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content));
		assertEquals("接口异常!", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick()));
		assertEquals(Arrays.asList("2"), orderIds(shipped));
	}

	/** A list that was empty, shown again once the member has an order, lists the order. */
	@Test
	public void anEmptyListShownAgainShowsAnOrderPlacedMeanwhile() throws Exception {
		logIn("2");
		ActivityController<MyOrderActivity> unpaid = open(1);
		TestSupport.waitFor(() -> unpaid.get().findViewById(R.id.no_order_default) != null);
		JSONObject o = new JSONObject(server.getData().find("orders", "orderid", "1").toString());
		// A copy of order 1 with id 5 and member 2 as its owner is added while the list is showing
		// empty.
		server.getData().add("orders", o.put("orderid", "5").put("user_id", "2"));
		unpaid.pause().stop().restart().start().resume();
		expectOrders(unpaid.get(), "5");
		assertEquals(View.VISIBLE, list(unpaid.get()).getVisibility());
	}
}
