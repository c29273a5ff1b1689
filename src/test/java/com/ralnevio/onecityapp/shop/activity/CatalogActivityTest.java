/*
 * Checks the catalog built from the app's home configuration: top menus in nav_gallery, the chosen
 * menu's sub-categories in a grid, and the goods list and product detail opened from them. Each
 * test starts a fresh process and opens the main screen before the catalog. The helpers read and
 * tap rows through the adapter, so they do not depend on which rows are laid out, and started()
 * both takes and checks the next launched screen. Besides browsing by taps, the tests cover a
 * "levels" path in the intent, an unknown top id, a missing or menu-less home result, a receiver
 * that must go on destroy, and a goods row recycled between a points item and a priced one.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

	/**
	 * Started once for the class; these tests only read its data.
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

	/** The app has started (the catalog comes from its home configuration). */
	@Before
	public void start() throws Exception {
		TestSupport.newProcess();
		TestSupport.openMain();
	}

	/** The texts (view id) of an adapter view's rows, as the adapter builds them. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// The adapter is asked for each row, not the view's children, so rows off screen are
		// counted too.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row gets a fresh view (no convertView) and is read through the given view id.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static void tap(AdapterView<?> list, int position) {
		// The tapped view is built fresh by the adapter, and the position doubles as the row id.
		list.performItemClick(((ListAdapter) list.getAdapter()).getView(position, null, list), position, position);
	}

	/** The next screen the activity started, of the given class. */
	private static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so a later call sees
		// the following launch.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void browseTheCatalogToACategorysGoodsAndOpenAProduct() throws Exception {
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		AdapterView<?> nav = (AdapterView<?>) catalog.findViewById(R.id.nav_gallery);
		AdapterView<?> grid = (AdapterView<?>) catalog.findViewById(R.id.catalog_list);
		assertEquals(Arrays.asList("美食", "服饰", "数码"), rows(nav, R.id.name));
		// The grid opens on the first top menu's sub-categories.
		assertEquals(Arrays.asList("小吃", "糕点"), rows(grid, R.id.title));

		// Tapping the second menu makes the grid show that menu's sub-categories.
		tap(nav, 1);
		grid = (AdapterView<?>) catalog.findViewById(R.id.catalog_list);
		assertEquals(Arrays.asList("男装", "女装"), rows(grid, R.id.title));
		tap(grid, 1);
		// The launch happens asynchronously; peek leaves the intent queued for started() to take.
		TestSupport.waitFor(() -> shadowOf(catalog).peekNextStartedActivity() != null);
		Intent goods = started(catalog, CatalogGoodsActivity.class);
		// level3Id carries the tapped sub-category's id.
		assertEquals(22, goods.getIntExtra("level3Id", 0));

		CatalogGoodsActivity list = Robolectric.buildActivity(CatalogGoodsActivity.class, goods).setup().get();
		assertEquals("女装", ((TextView) list.findViewById(R.id.ec_title)).getText().toString());
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.goods_list);
		// The goods rows come from the server after setup.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("碎花连衣裙"), rows(rows, R.id.title));
		// The discount price is shown with two decimals.
		assertEquals("159.00", rows(rows, R.id.discount_price).get(0));

		tap(rows, 0);
		// The tapped product's id travels under "intent.id".
		assertEquals(5, started(list, ECSupplyDetailsActivity.class).getIntExtra("intent.id", 0));
	}

	/** A levels path (top id, sub id) opens that category's goods; a detail id opens the product. */
	@Test
	public void aLevelsPathOpensTheCategorysGoodsAndTheDetail() throws Exception {
		// Top id 2 selects the menu whose grid shows 男装 and 女装, sub id 22 its second sub-category,
		// and detailId asks for product 5 once the goods screen opens.
		Intent path = new Intent().putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(2, 22)))
				.putExtra("detailId", 5);
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, path).setup().get();
		// The grid switches to the path's top menu without any tap.
		assertEquals(Arrays.asList("男装", "女装"), rows((AdapterView<?>) catalog.findViewById(R.id.catalog_list), R.id.title));
		// The path also launches the goods screen for the sub id, with that sub-category's name as
		// level3Name.
		Intent goods = started(catalog, CatalogGoodsActivity.class);
		assertEquals(22, goods.getIntExtra("level3Id", 0));
		assertEquals("女装", goods.getStringExtra("level3Name"));

		CatalogGoodsActivity list = Robolectric.buildActivity(CatalogGoodsActivity.class, goods).setup().get();
		// The goods screen opens the product straight from setup, while its list still loads one
		// row afterwards.
		Intent detail = started(list, ECSupplyDetailsActivity.class);
		assertEquals(5, detail.getIntExtra("intent.id", 0));
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.goods_list);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
	}

	/** A closed screen no longer receives the path broadcast (the main screen still does). */
	@Test
	public void closingTheScreenUnregistersItsReceiver() throws Exception {
		// Receivers already registered for "main_catalog", the main screen's among them.
		int main = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("main_catalog")).size();
		// The catalog goes through its whole lifecycle up to destroy; the count must then be what
		// it was before.
		Robolectric.buildActivity(CatalogActivity.class).setup().pause().stop().destroy();
		assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("main_catalog")).size());
	}

	/** Without a home result, or with no catalog menus in it, the screen opens with an empty grid. */
	@Test
	public void noHomeOrNoMenusOpensAnEmptyScreen() throws Exception {
		// Kept so the second half can put the same home result back with its menus emptied.
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		WiseSiteApplication.getContext().setHomeResult(null);
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		// No adapter is set at all, rather than an empty one.
		assertNull(((AdapterView<?>) catalog.findViewById(R.id.catalog_list)).getAdapter());
		// Clears the menus inside that home result in place before putting it back.
		home.getSupplyDemand().getMenus().clear();
		WiseSiteApplication.getContext().setHomeResult(home);
		catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
		assertNull(((AdapterView<?>) catalog.findViewById(R.id.catalog_list)).getAdapter());
	}

	/** A path whose top id is no menu's shows the first menu and opens nothing. */
	@Test
	public void aPathWithAnUnknownTopIdShowsTheFirstMenu() throws Exception {
		// 99 matches no menu's id.
		Intent path = new Intent().putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(99, 22)));
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, path).setup().get();
		// The grid falls back to the first menu, and the sub id 22 is ignored: no goods screen
		// starts.
		assertEquals(Arrays.asList("小吃", "糕点"), rows((AdapterView<?>) catalog.findViewById(R.id.catalog_list), R.id.title));
		assertNull(shadowOf(catalog).getNextStartedActivity());
	}

	/** A points row shows its points outside the hidden price row; reused for a priced item, it shows the price and no points. */
	@Test
	public void aPointsRowReusedForAPricedItemShowsItsPrice() throws Exception {
		// Sub-category 31 holds two goods, one sold for points and one for a price.
		Intent goods = new Intent().putExtra("level3Id", 31).putExtra("level3Name", "手机");
		CatalogGoodsActivity list = Robolectric.buildActivity(CatalogGoodsActivity.class, goods).setup().get();
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.goods_list);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		ListAdapter adapter = (ListAdapter) rows.getAdapter();
		// The points item's position is found by title, so the check does not depend on the order
		// the server returns.
		int points = "手机壳".equals(rows(rows, R.id.title).get(0)) ? 0 : 1;
		// For the points item, the price row is hidden and the points label's parent is shown.
		View row = adapter.getView(points, null, rows);
		assertEquals(View.GONE, row.findViewById(R.id.rl_price).getVisibility());
		assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.tv_jifen).getParent()).getVisibility());

		// The points row is passed back as convertView for the priced item, so every visibility
		// set for points has to be undone.
		row = adapter.getView(1 - points, row, rows);
		assertEquals("智能手机", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_price).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_jifen).getVisibility());
		// The priced item also keeps the catch button hidden.
		assertEquals(View.GONE, row.findViewById(R.id.btn_catagory_catch).getVisibility());
	}
}
