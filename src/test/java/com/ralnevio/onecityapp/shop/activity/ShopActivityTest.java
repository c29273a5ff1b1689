/*
 * Robolectric tests of the shop list screen against a stub SOAP server that is started once for
 * the class. Each test begins in a fresh process with the main screen open, so the home
 * configuration that fills the dropdowns is in place. It then builds ShopActivity, picks dropdown
 * entries through their popup windows, and waits until the list titles reorder or filter. The
 * location fix lives in static Constants fields, which are zeroed before and after each test. The
 * server's flow_counts table shows which picks were recorded.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.wanbotongcheng.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app has started (the dropdowns come from its home configuration), with no fix yet. */
	@Before
	public void start() throws Exception {
		TestSupport.newProcess();
		TestSupport.openMain();
		// Also called here, not only after each test, so the first test starts with no fix
		// whatever earlier classes left in the static fields.
		noFix();
	}

	@After
	public void noFix() {
		Constants.LBS_LATITUDE = 0;
		Constants.LBS_LONGITUDE = 0;
	}

	/** The texts (view id) of the rows, as the list's adapter builds them. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list, which is what expect waits for when it is given no
		// names.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each index.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static void expect(ShopActivity shops, String... names) throws Exception {
		ListView list = (ListView) shops.findViewById(R.id.shop_list);
		// Waits because the list fills asynchronously; names must match the titles exactly and in
		// order.
		TestSupport.waitFor(() -> rows(list, R.id.title).equals(Arrays.asList(names)));
	}

	/** Opens a dropdown, checks its entries when given, and picks one. */
	private static void pick(ShopActivity shops, int dropdown, String entry, String... entries) {
		shops.findViewById(dropdown).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.nav_gallery);
		List<String> titles = rows(list, R.id.name);
		// With no entries given, the dropdown's contents go unchecked and only the pick is made.
		if (entries.length > 0) {
			assertEquals(Arrays.asList(entries), titles);
		}
		int i = titles.indexOf(entry);
		// The entry must be among the titles; its index is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		assertTrue(!popup.isShowing());
	}

	private static String text(ShopActivity shops, int id) {
		return ((TextView) shops.findViewById(id)).getText().toString();
	}

	@Test
	public void browseTheShopsByCategoryAreaAndSortAndOpenOne() throws Exception {
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// Before any pick, the sort label shows 销量最高 and the list follows that order.
		assertEquals("销量最高", text(shops, R.id.tv_shop_nearest));
		expect(shops, "金陵小馆", "数码之家", "潮流服饰");

		pick(shops, R.id.ll_shop_nearest, "价格最低", "离我最近", "销量最高", "等级最高", "价格最低");
		assertEquals("价格最低", text(shops, R.id.tv_shop_nearest));
		expect(shops, "金陵小馆", "数码之家", "潮流服饰");
		pick(shops, R.id.ll_shop_nearest, "等级最高");
		expect(shops, "金陵小馆", "潮流服饰", "数码之家");

		pick(shops, R.id.ll_shop_catagory, "服装鞋帽", "全部类型", "餐饮美食", "服装鞋帽", "数码电器");
		assertEquals("服装鞋帽", text(shops, R.id.tv_shop_catagory));
		expect(shops, "潮流服饰");

		pick(shops, R.id.ll_shop_address, "夫子庙", "全部商圈", "新街口", "夫子庙", "河西万达");
		assertEquals("夫子庙", text(shops, R.id.tv_shop_address));
		expect(shops, "金陵小馆");
		// Only the 夫子庙 record is waited for; the 服装鞋帽 pick came earlier, so its count of 1 is read
		// directly.
		TestSupport.waitFor(() -> server.getData().where("flow_counts", "TitleName", "夫子庙").size() == 1);
		assertEquals(1, server.getData().where("flow_counts", "TitleName", "服装鞋帽").get(0).getInt("count"));

		ListView list = (ListView) shops.findViewById(R.id.shop_list);
		// With the 夫子庙 filter the only row is 金陵小馆; tapping it opens ECShopsDetailsActivity with
		// intent.id 1.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("南京市秦淮区夫子庙贡院街8号", ((TextView) row.findViewById(R.id.addr)).getText().toString());
		row.performClick();
		Intent shop = shadowOf(shops).getNextStartedActivity();
		assertNotNull(shop);
		assertEquals(ECShopsDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("intent.id", 0));
	}

	/** "Nearest" needs a position: without a fix the list asks to locate first. */
	@Test
	public void nearestFirstNeedsAFixAndShowsTheDistances() throws Exception {
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class).setup().get();
		expect(shops, "金陵小馆", "数码之家", "潮流服饰");
		pick(shops, R.id.ll_shop_nearest, "离我最近");
		// Choosing nearest without a fix leaves the list empty and shows the 请先定位 toast.
		expect(shops);
		TestSupport.waitFor(() -> "请先定位".equals(ShadowToast.getTextOfLatestToast()));

		// Setting a fix before picking nearest again lets the screen order the shops by distance
		// and fill each row's distance text.
		Constants.LBS_LATITUDE = 32.0030;
		Constants.LBS_LONGITUDE = 118.7300;
		pick(shops, R.id.ll_shop_nearest, "离我最近");
		expect(shops, "数码之家", "金陵小馆", "潮流服饰");
		assertEquals(Arrays.asList("0km", "5km", "6km"), rows((ListView) shops.findViewById(R.id.shop_list), R.id.tv_distance));
	}

	/** The screen restored in a new process (no home configuration): the area and sort dropdowns stay shut. */
	@Test
	public void withoutTheHomeConfigurationTheAreaAndSortDropdownsDoNothing() throws Exception {
		// With no home result, the two clicks below open nothing, so no popup window is recorded.
		WiseSiteApplication.getContext().setHomeResult(null);
		ShopActivity shops = Robolectric.buildActivity(ShopActivity.class).setup().get();
		shops.findViewById(R.id.ll_shop_address).performClick();
		shops.findViewById(R.id.ll_shop_nearest).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
