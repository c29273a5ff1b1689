/*
 * Robolectric tests of the find tab inside ECMainContainerActivity, run against a stub SOAP
 * server; openFindTab sets a fix at 数码之家, so nearest-first orders and distances are fixed. The tab
 * is reached by tapping it or by a main_find broadcast. Its two radio buttons put a goods or a
 * merchant fragment in find_parent_fl, and side returns that fragment's view. Tests pick dropdown
 * entries, wait for the pull-to-refresh grid or list to reorder, filter or page, and tap rows to
 * check the detail intents. Rows added to the stub for paging are removed in finally blocks, and
 * the fix is zeroed after each test.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class FindMainActivityTest {

	/**
	 * Static so the class-level hooks start it once and stop it after the last test.
	 */
	private static SoapServer server;
	/**
	 * The container of the current test, set by openFindTab or directly; broadcastFind sends
	 * through it, so it must be set first.
	 */
	private ECMainContainerActivity main;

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

	@After
	public void noFix() {
		Constants.LBS_LATITUDE = 0;
		Constants.LBS_LONGITUDE = 0;
	}

	/** The main screen, with the device at 数码之家 (shop 3), then its find tab. */
	private FindMainActivity openFindTab() throws Exception {
		main = TestSupport.openMain();
		// The fix is set after the main screen opens but before the tab tap, so the tab's first
		// load is nearest first, with distances.
		Constants.LBS_LATITUDE = 32.0030;
		Constants.LBS_LONGITUDE = 118.7300;
		main.findViewById(R.id.tab_layout_discovery).performClick();
		// The tab's activity becomes current asynchronously, so the cast waits for it.
		TestSupport.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof FindMainActivity);
		return (FindMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static View side(FindMainActivity find) {
		// Callers wait until this is non-null before reading the side's views.
		return find.getSupportFragmentManager().findFragmentById(R.id.find_parent_fl).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What each row of the list shows in the text view id (the pull header left out). */
	private static List<String> rows(PullToRefreshAdapterViewBase<? extends AbsListView> list, int id) {
		AbsListView view = list.getRefreshableView();
		Adapter adapter = view.getAdapter();
		// A ListView with a header wraps its adapter, so it is unwrapped to make index 0 the first
		// data row; a grid's adapter is used as is.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			shown.add(text(adapter.getView(i, null, view), id));
		}
		return shown;
	}

	/** Waits until the rows read as expected (the answers come from worker threads). */
	private static void expect(Callable<List<String>> rows, String... expected) throws Exception {
		List<String> want = Arrays.asList(expected);
		try {
			// waitFor signals a timeout with an AssertionError; repeating the check with
			// assertEquals then fails with the expected and actual rows.
			TestSupport.waitFor(() -> want.equals(rows.call()));
		} catch (AssertionError timedOut) {
			assertEquals(want, rows.call());
		}
	}

	/** A tap on the data row at index (a list's pull header comes first). */
	private static void tapRow(PullToRefreshAdapterViewBase<? extends AbsListView> list, int index) {
		AbsListView view = list.getRefreshableView();
		// A grid has no headers; a list's positions are shifted past them while the id stays the
		// data index, e.g. index 10 with one header taps position 11.
		int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
		view.performItemClick(null, index + headers, index);
	}

	/** A pull from the end, where the list offers it (a gesture ends in this listener call). */
	private static void pullUp(PullToRefreshBase<?> list) {
		// Fails unless the list's mode shows the footer loading layout, that is, unless paging on
		// is still offered.
		assertTrue("pull-up offered", list.getMode().showFooterLoadingLayout());
		// The private listener is read by reflection and called directly, which is what a finished
		// pull-up gesture would end in.
		PullToRefreshBase.OnRefreshListener2<?> listener = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		ReflectionHelpers.callInstanceMethod(listener, "onPullUpToRefresh",
				ReflectionHelpers.ClassParameter.from(PullToRefreshBase.class, list));
	}

	/** Opens a drop-down and taps the entry at index of its list (listId). */
	private static PopupWindow pick(View opener, int listId, int index) {
		opener.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(listId);
		// No row view is passed; index is both the position and the id.
		list.performItemClick(null, index, index);
		return pop;
	}

	/** Taps the row and returns the screen it starts. */
	private static Intent open(PullToRefreshAdapterViewBase<? extends AbsListView> list, int index) {
		// Drains intents already recorded so the one returned comes from this tap.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		tapRow(list, index);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void findGoodsByCategoryAndSortInGridOrListPagingOnToTheProduct() throws Exception {
		FindMainActivity find = openFindTab();
		find.findViewById(R.id.commodity_rb).performClick();
		TestSupport.waitFor(() -> side(find) != null && side(find).findViewById(R.id.find_info_gv) != null);
		View goods = side(find);
		PullToRefreshAdapterViewBase<? extends AbsListView> grid = (PullToRefreshAdapterViewBase<? extends AbsListView>) goods.findViewById(R.id.find_info_gv);
		PullToRefreshAdapterViewBase<? extends AbsListView> list = (PullToRefreshAdapterViewBase<? extends AbsListView>) goods.findViewById(R.id.find_info_lv);

		// All categories, nearest first: 数码之家's goods, then 金陵小馆's, then 潮流服饰's.
		expect(() -> rows(grid, R.id.fav_shop_title), "智能手机", "手机壳", "鸭血粉丝汤", "蟹黄小笼包", "桂花糕", "纯棉T恤", "碎花连衣裙");
		assertEquals("全部分类", text(goods, R.id.shop_type_2));
		assertEquals("离我最近", text(goods, R.id.shop_type_4));

		// Each row holds the sort label followed by the expected titles; positions gives the
		// dropdown index for each, ending at 0 to return to 离我最近.
		String[][] orders = {
				{ "销售排名", "鸭血粉丝汤", "蟹黄小笼包", "手机壳", "桂花糕", "纯棉T恤", "碎花连衣裙", "智能手机" },
				{ "人气最高", "鸭血粉丝汤", "蟹黄小笼包", "纯棉T恤", "桂花糕", "碎花连衣裙", "智能手机", "手机壳" },
				{ "价格排序", "桂花糕", "鸭血粉丝汤", "手机壳", "蟹黄小笼包", "纯棉T恤", "碎花连衣裙", "智能手机" },
				{ "平台推荐", "鸭血粉丝汤", "蟹黄小笼包", "纯棉T恤", "智能手机", "桂花糕", "碎花连衣裙", "手机壳" },
				{ "离我最近", "智能手机", "手机壳", "鸭血粉丝汤", "蟹黄小笼包", "桂花糕", "纯棉T恤", "碎花连衣裙" } };
		int[] positions = { 1, 2, 3, 4, 0 };
		for (int i = 0; i < orders.length; i++) {
			// Picking closes the popup, then the label and the grid's order are checked.
			assertFalse(pick(goods.findViewById(R.id.shope_condition_rl), R.id.item_list, positions[i]).isShowing());
			assertEquals(orders[i][0], text(goods, R.id.shop_type_4));
			expect(() -> rows(grid, R.id.fav_shop_title), Arrays.copyOfRange(orders[i], 1, orders[i].length));
		}
		// Distances follow the nearest-first order: two goods at 0km, three at 5km and two at 6km.
		assertEquals(Arrays.asList("0km", "0km", "5km", "5km", "5km", "6km", "6km"), rows(grid, R.id.fav_shop_sale_num));

		// The list view shows the same goods with their shop.
		goods.findViewById(R.id.shop_change_ll).performClick();
		// shop_change_ll toggles between the grid and list containers; the list shows each item's
		// shop name in the same order.
		assertEquals(View.VISIBLE, goods.findViewById(R.id.parent_listview).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.parent_gridview).getVisibility());
		assertEquals(Arrays.asList("数码之家", "数码之家", "金陵小馆", "金陵小馆", "金陵小馆", "潮流服饰", "潮流服饰"),
				rows(list, R.id.fav_shop_name));

		// 美食 / 小吃, with enough 小吃 for two pages.
		for (int id = 101; id <= 109; id++) {
			// The stored goods 1 is copied through its text form, so putting the new id and name
			// changes only the copy.
			JSONObject g = new JSONObject(server.getData().find("goods", "id", 1).toString());
			server.getData().add("goods", g.put("id", id).put("name", "小吃" + id));
		}
		try {
			goods.findViewById(R.id.shop_type_rl).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView top = (ListView) pop.getContentView().findViewById(R.id.type_item_1);
			ListView sub = (ListView) pop.getContentView().findViewById(R.id.type_item_2);
			// The top list's first entry is all categories; a top pick keeps the popup open and
			// fills the sub list, and a sub pick closes it.
			assertEquals("全部分类", text(top.getAdapter().getView(0, null, top), R.id.type_name_1));
			assertEquals("美食", text(top.getAdapter().getView(1, null, top), R.id.type_name_1));
			top.performItemClick(null, 1, 1);
			assertTrue(pop.isShowing());
			assertEquals(2, sub.getAdapter().getCount());
			assertEquals("小吃", text(sub.getAdapter().getView(0, null, sub), R.id.type_name_1));
			sub.performItemClick(null, 0, 0);
			assertFalse(pop.isShowing());
			assertEquals("小吃", text(goods, R.id.shop_type_2));
			// The first page holds ten rows, and the pull-up brings the eleventh.
			TestSupport.waitFor(() -> rows(list, R.id.fav_shop_title).size() == 10);
			pullUp(list);
			TestSupport.waitFor(() -> rows(list, R.id.fav_shop_title).size() == 11);
			// After the last page the mode drops to PULL_FROM_START, so no further pull-up is
			// offered.
			assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
			assertEquals("小吃109", rows(list, R.id.fav_shop_title).get(10));

			// A row opens the product in its category, from the list and from the grid.
			Intent product = open(list, 10);
			// Row 10 is 小吃109; its intent carries the goods id, category 1 as parent_id, and
			// isFindMain.
			assertEquals(ECSupplyDetailsActivity.class.getName(), product.getComponent().getClassName());
			assertEquals(109, product.getIntExtra("intent.id", 0));
			assertEquals(1, product.getIntExtra("parent_id", 0));
			assertTrue(product.getBooleanExtra("isFindMain", false));
			goods.findViewById(R.id.shop_change_ll).performClick();
			assertEquals(View.VISIBLE, goods.findViewById(R.id.parent_gridview).getVisibility());
			// Back in the grid the same eleven rows are shown, and its first row opens goods 1.
			assertEquals(11, rows(grid, R.id.fav_shop_title).size());
			assertEquals(1, open(grid, 0).getIntExtra("intent.id", 0));
		} finally {
			// Removed in finally so later tests see the stub's own goods even when an assertion
			// fails.
			for (int id = 101; id <= 109; id++) {
				server.getData().remove("goods", "id", id);
			}
		}
	}
	@Test
	public void findShopsByTypeAreaAndSortPagingOnToTheShop() throws Exception {
		FindMainActivity find = openFindTab();
		// The merchant side is chosen when the tab opens.
		assertTrue(((RadioButton) find.findViewById(R.id.merchant_rb)).isChecked());
		TestSupport.waitFor(() -> side(find) != null);
		View shops = side(find);
		PullToRefreshAdapterViewBase<? extends AbsListView> list = (PullToRefreshAdapterViewBase<? extends AbsListView>) shops.findViewById(R.id.find_info_lv);

		// All types, all areas, nearest first.
		expect(() -> rows(list, R.id.shop_name), "数码之家", "金陵小馆", "潮流服饰");
		assertEquals(Arrays.asList("0km", "5km", "6km"), rows(list, R.id.shopdistance));
		assertEquals("全部类型", text(shops, R.id.shop_type_2));
		assertEquals("全部商圈", text(shops, R.id.shop_type_sq_txt));

		View sort = shops.findViewById(R.id.shope_condition_rl);
		// Sort index 1 orders by grade, index 2 (平台推荐) leaves two shops, and index 0 returns to
		// nearest first.
		assertFalse(pick(sort, R.id.item_list, 1).isShowing());
		assertEquals("等级排序", text(shops, R.id.shop_type_4));
		expect(() -> rows(list, R.id.shop_name), "金陵小馆", "潮流服饰", "数码之家");
		pick(sort, R.id.item_list, 2);
		assertEquals("平台推荐", text(shops, R.id.shop_type_4));
		expect(() -> rows(list, R.id.shop_name), "金陵小馆", "潮流服饰");
		pick(sort, R.id.item_list, 0);
		expect(() -> rows(list, R.id.shop_name), "数码之家", "金陵小馆", "潮流服饰");

		View type = shops.findViewById(R.id.shop_type_rl);
		View area = shops.findViewById(R.id.shope_sq_rl);
		// Filters combine: type 餐饮美食 leaves 金陵小馆, adding area 新街口 leaves none, and type 0 with 新街口
		// leaves 潮流服饰.
		assertFalse(pick(type, R.id.item_list, 1).isShowing());
		assertEquals("餐饮美食", text(shops, R.id.shop_type_2));
		expect(() -> rows(list, R.id.shop_name), "金陵小馆");
		assertFalse(pick(area, R.id.item_list, 1).isShowing());
		assertEquals("新街口", text(shops, R.id.shop_type_sq_txt));
		expect(() -> rows(list, R.id.shop_name));
		pick(type, R.id.item_list, 0);
		expect(() -> rows(list, R.id.shop_name), "潮流服饰");

		// Ten more 服装鞋帽 shops at 新街口 make two pages.
		for (int id = 101; id <= 110; id++) {
			// The copies of shop 2 keep its type and area, so 服装鞋帽 at 新街口 reaches eleven shops.
			JSONObject s = new JSONObject(server.getData().find("shops", "shopid", 2).toString());
			server.getData().add("shops", s.put("shopid", id).put("shopname", "服饰" + id));
		}
		try {
			pick(type, R.id.item_list, 2);
			assertEquals("服装鞋帽", text(shops, R.id.shop_type_2));
			TestSupport.waitFor(() -> rows(list, R.id.shop_name).size() == 10);
			pullUp(list);
			TestSupport.waitFor(() -> rows(list, R.id.shop_name).size() == 11);
			assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
			// Paging keeps the original 潮流服饰 first and the last copy, 服饰110, at the end.
			assertEquals("潮流服饰", rows(list, R.id.shop_name).get(0));
			assertEquals("服饰110", rows(list, R.id.shop_name).get(10));

			// The shop intent carries id 110, type id 2 as parent_id, and isFindMain.
			Intent shop = open(list, 10);
			assertEquals(ECShopsDetailsActivity.class.getName(), shop.getComponent().getClassName());
			assertEquals(110, shop.getIntExtra("intent.id", 0));
			assertEquals(2, shop.getIntExtra("parent_id", 0));
			assertTrue(shop.getBooleanExtra("isFindMain", false));
		} finally {
			// Removed in finally so the copies never outlive this test.
			for (int id = 101; id <= 110; id++) {
				server.getData().remove("shops", "shopid", id);
			}
		}
	}

	/** What the find tab shows once main_find (sent as Home's shortcuts send it) has opened it. */
	private FindMainActivity broadcastFind(int showtype, int parentId, int parentItemId) throws Exception {
		// In the test below, showtype 0 opens the goods side and 1 the shops side; parent_id 1
		// with parent_item_id 12 selects 糕点, and parent_id 2 alone selects 服装鞋帽.
		Intent i = new Intent("main_find");
		i.putExtra("intent.id", 0);
		i.putExtra("showtype", showtype);
		i.putExtra("parent_id", parentId);
		i.putExtra("parent_item_id", parentItemId);
		// Sent through main, which must already be open.
		main.sendBroadcast(i);
		TestSupport.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof FindMainActivity);
		FindMainActivity find = (FindMainActivity) main.getLocalActivityManager().getCurrentActivity();
		TestSupport.waitFor(() -> side(find) != null);
		return find;
	}

	@Test
	public void mainFindOpensTheTabOnTheSideAndCategoryItNames() throws Exception {
		main = TestSupport.openMain();
		FindMainActivity find = broadcastFind(0, 1, 12);
		// The find tab's label takes the selected tab colour.
		int selected = main.getResources().getColor(R.color.main_tab_selecter_press_color);
		assertEquals(selected, ((TextView) main.findViewById(R.id.tab_discovery_txt)).getCurrentTextColor());
		assertTrue(((RadioButton) find.findViewById(R.id.commodity_rb)).isChecked());
		View goods = side(find);
		assertEquals("糕点", text(goods, R.id.shop_type_2));
		expect(() -> rows((PullToRefreshAdapterViewBase<? extends AbsListView>) goods.findViewById(R.id.find_info_gv), R.id.fav_shop_title), "桂花糕");

		// A shop type, after the user has been on the plain tab.
		main.findViewById(R.id.tab_layout_discovery).performClick();
		// The second broadcast reaches the tab after a plain tap has shown it.
		find = broadcastFind(1, 2, 0);
		assertTrue(((RadioButton) find.findViewById(R.id.merchant_rb)).isChecked());
		View shops = side(find);
		assertEquals("服装鞋帽", text(shops, R.id.shop_type_2));
		expect(() -> rows((PullToRefreshAdapterViewBase<? extends AbsListView>) shops.findViewById(R.id.find_info_lv), R.id.shop_name), "潮流服饰");
	}
	@Test
	public void aFailedLoadIsToldAndTheNextPickLoadsAgain() throws Exception {
		FindMainActivity find = openFindTab();
		TestSupport.waitFor(() -> side(find) != null);
		// A socket from TestSupport.droppingServer; pointing soap.url at it makes each side's load
		// fail.
		ServerSocket dropping = TestSupport.droppingServer();
		// The expected toast for each side, in the order of sides: goods, then merchant.
		String[] told = { "网络不太好,无法连接", "网络状况不好,获取不到数据!" };
		int[] sides = { R.id.commodity_rb, R.id.merchant_rb };
		for (int i = 0; i < sides.length; i++) {
			System.setProperty("soap.url", "http://127.0.0.1:" + dropping.getLocalPort() + "/");
			try {
				// Cleared so the wait ends only on the toast from this load.
				ShadowToast.reset();
				find.findViewById(sides[i]).performClick();
				TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
				assertEquals(told[i], ShadowToast.getTextOfLatestToast());
				// The latest dialog is no longer showing after the failure.
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				// Restored in finally so a failed assertion does not leave later loads pointed at
				// the dropping socket.
				System.setProperty("soap.url", server.getUrl());
			}
			View side = side(find);
			// With the server back, the next sort pick loads again; index 1 puts 鸭血粉丝汤 or 金陵小馆
			// first, as in the tests above.
			pick(side.findViewById(R.id.shope_condition_rl), R.id.item_list, 1);
			int rows = i == 0 ? R.id.fav_shop_title : R.id.shop_name;
			int list = i == 0 ? R.id.find_info_gv : R.id.find_info_lv;
			TestSupport.waitFor(() -> rows((PullToRefreshAdapterViewBase<? extends AbsListView>) side.findViewById(list), rows).size() > 0);
			assertEquals(i == 0 ? "鸭血粉丝汤" : "金陵小馆",
					rows((PullToRefreshAdapterViewBase<? extends AbsListView>) side.findViewById(list), rows).get(0));
		}
		dropping.close();
	}
}
