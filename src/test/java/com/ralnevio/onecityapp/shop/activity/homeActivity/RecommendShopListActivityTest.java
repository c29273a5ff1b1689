/*
 * Drives the home screen's business logo and its more button against a SOAP server shared by the
 * class, then pages through the recommended-shop list. The test adds ten recommended shops to the
 * server data and checks several things: the first page shows ten rows, a pull up adds the last
 * two, a further pull up only toasts the last-one message, tapping a row opens shop details with
 * that shop's id, and a pull down reloads the first page. The added shops are removed in a finally
 * block so the shared data stays as seeded.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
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

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendShopListActivityTest {

	/**
	 * Started before the first test and stopped after the last, so any data one test adds must be
	 * removed by that test.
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

	private static Intent nextStarted() throws Exception {
		TestSupport.waitFor(() -> true);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static int rows(ListView list) {
		// Counts data rows only, without header and footer views; for example, with one header,
		// ten shops and one footer, the adapter reports 12 and this returns 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String shopName(ListView list, int row) {
		// Builds the row view fresh from the adapter at the header-offset position, so it also
		// reads rows that are scrolled off screen.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) v.findViewById(R.id.shop_name)).getText().toString();
	}

	@Test
	public void aLogoOrMoreOpensAShopOrThePagedListOfShops() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.Business_img_2).performClick();
		Intent shop = nextStarted();
		assertEquals(ECShopsDetailsActivity.class.getName(), shop.getComponent().getClassName());
		// The clicked logo is the second one, and the details screen receives 2 as intent.id.
		assertEquals(2, shop.getIntExtra("intent.id", -1));

		for (int i = 0; i < 10; i++) {
			JSONObject s = new JSONObject();
			// Ten shops with ids 400 to 409, named 好店0 to 好店9 and all marked recommended, so they
			// are listed after the seeded recommended shops.
			s.put("shopid", 400 + i).put("shopname", "好店" + i).put("recommended", 1).put("userid", 3)
					.put("shopcat_id", 1).put("logoImage", "img/shop1.png").put("address", "南京市鼓楼区" + i + "号")
					.put("phone", "025-8000000" + i).put("longitude", "118.78").put("latitude", "32.05");
			server.getData().add("shops", s);
		}
		try {
			home.findViewById(R.id.more_btn).performClick();
			Intent open = nextStarted();
			assertEquals(RecommendShopListActivity.class.getName(), open.getComponent().getClassName());
			RecommendShopListActivity shops = Robolectric.buildActivity(RecommendShopListActivity.class, open).setup().get();
			assertEquals("推荐商家", ((TextView) shops.findViewById(R.id.recommend_shop_title)).getText().toString());
			PullToRefreshListView ptr = (PullToRefreshListView) shops.findViewById(R.id.recommendsShop_lv);
			ListView list = ptr.getRefreshableView();
			// The first page holds ten rows, and a seeded shop comes ahead of the added ones.
			TestSupport.waitFor(() -> rows(list) == 10);
			assertEquals("金陵小馆", shopName(list, 0));

			pullUp(ptr);
			// The pull up loads the next page, for 12 rows in all, with the last added shop, 好店9,
			// at index 11.
			TestSupport.waitFor(() -> rows(list) == 12 && !ptr.isRefreshing());
			assertEquals("好店9", shopName(list, 11));
			pullUp(ptr);
			// Pulling up past the end shows only the last_one toast and leaves the count at 12.
			TestSupport.waitFor(() -> shops.getString(R.string.last_one).equals(ShadowToast.getTextOfLatestToast())
					&& !ptr.isRefreshing());
			assertEquals(12, rows(list));

			// Row 11 is 好店9, id 409, so clicking it must start details with intent.id 409.
			int position = list.getHeaderViewsCount() + 11;
			list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
			Intent detail = nextStarted();
			assertEquals(ECShopsDetailsActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(409, detail.getIntExtra("intent.id", -1));

			// Going to the first data row and dragging down by 600 refreshes from the start, which
			// cuts the list back to the first page of ten.
			list.setSelection(list.getHeaderViewsCount());
			HomeActivityTest.settle(ptr);
			HomeActivityTest.drag(ptr, 600);
			TestSupport.waitFor(() -> rows(list) == 10 && !ptr.isRefreshing());
		} finally {
			// This runs even when an assertion fails, so the shared server's shop table is left as
			// later tests expect it.
			for (int i = 0; i < 10; i++) {
				server.getData().remove("shops", "shopid", 400 + i);
			}
		}
	}

	private static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		// Selects the last data row before the footer so the list sits at its end when the upward
		// drag starts.
		list.setSelection(list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
		HomeActivityTest.settle(ptr);
		HomeActivityTest.drag(ptr, -600);
	}
}
