/*
 * Exercises the product detail screen against the SOAP stub. The tests cover showing a product,
 * the attribute popup for cart and buy-now, collecting, sharing, calling the seller, stock and
 * per-person limits, a flash sale, an unknown product, and a product without pictures. Most tests
 * check what the screen sent by reading the stub's data, such as cart, collections and users.
 * Tests that change goods put them back in finally. The package-level helpers logIn and text are
 * also used by ECShopsDetailsActivityTest.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ECSupplyDetailsActivityTest {

	/**
	 * One stub for the whole class; its cart, collection and score changes carry over between
	 * tests.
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

	static void logIn(String id) {
		// Only id is set; the screens see a login through the "isLogined" cache entry, and no
		// server login takes place.
		LoginEntity login = new LoginEntity();
		login.id = id;
		DataCache.getInstance().put("isLogined", login);
	}

	/** The product screen as the lists open it, once the product has loaded. */
	static ECSupplyDetailsActivity open(int id, boolean panic) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECSupplyDetailsActivity.class);
		intent.putExtra("intent.id", id);
		// The flash-sale flag travels under the extra name "isPanci".
		intent.putExtra("isPanci", panic);
		ECSupplyDetailsActivity a = Robolectric.buildActivity(ECSupplyDetailsActivity.class, intent).setup().get();
		// The price shows "0" until the product loads, and an unknown product finishes the screen
		// instead, so either ends the wait.
		TestSupport.waitFor(() -> !"0".equals(text(a, R.id.display_price_text)) || a.isFinishing());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for views outside the activity, such as a popup's content.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the view and waits for the next toast, whose text it returns. */
	static String clickForToast(View v) throws Exception {
		// Counts toasts shown before the click, so a toast with the same text as the previous one
		// still counts as new.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the attribute popup with the button and returns its view. */
	private static View popup(Activity a, int button) throws Exception {
		a.findViewById(button).performClick();
		TestSupport.waitFor(() -> true);
		// The popup belongs to the application's shadow, so it is taken from there and not from
		// the activity.
		PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void choose(View popup, String... options) {
		for (String option : options) {
			find(popup, option).performClick();
		}
	}

	/**
	 * Depth-first search by exact label that returns the first matching button in child order, or
	 * null; a missing label makes choose throw NullPointerException.
	 */
	private static Button find(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static void times(View v, int n) {
		for (int i = 0; i < n; i++) {
			v.performClick();
		}
	}

	private static List<JSONObject> cart(int userid) {
		// Cart rows the stub holds for that user, in stored order.
		return server.getData().where("cart", "userid", userid);
	}

	@Test
	public void viewAProductWithItsImagesAndComments() throws Exception {
		ECSupplyDetailsActivity a = open(1, false);
		assertEquals("15.00", text(a, R.id.display_price_text));
		assertEquals("价格18.00元", text(a, R.id.display_oldprice_text));
		assertEquals("已售320件", text(a, R.id.display_saled_text));
		assertEquals("库存500件", text(a, R.id.display_sumcount_text));
		assertEquals("运费：¥ 5.0", text(a, R.id.display_shipping_text));
		assertEquals("     鸭血粉丝汤，本店招牌。", text(a, R.id.display_description_tv));
		assertTrue(text(a, R.id.shopTitleName).startsWith("鸭血粉丝汤"));
		ListView comments = (ListView) a.findViewById(R.id.lv_goods_comment);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("汤很鲜，粉丝够劲道。", ((CommentEntity) comments.getAdapter().getItem(0)).getContent());
		assertEquals("2", text(a, R.id.pictureCount));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_index).getVisibility());

		ViewPager pager = (ViewPager) a.findViewById(R.id.shopImageView);
		pager.setCurrentItem(1);
		// The index display is 1-based: item 1 shows "2".
		assertEquals("2", text(a, R.id.pictureAdd));
		pager.getChildAt(1).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		// The viewer gets the 0-based position 1 and shows it as "2/2".
		assertEquals(1, full.getIntExtra("image_position", -1));
		String[] urls = full.getStringArrayExtra("imageUrls");
		assertTrue(urls[1].endsWith("img/goods1b.png"));
		ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		assertEquals("2/2", text(pages, R.id.image_pager_indicator));
	}

	@Test
	public void addAProductToTheCart() throws Exception {
		logIn("1");
		// The user may already have cart lines, so the new line is expected at index before.
		int before = cart(1).size();
		ECSupplyDetailsActivity a = open(4, false);
		View popup = popup(a, R.id.addToCatView);
		assertEquals("79.00", text(popup, R.id.shopPriceText));
		assertEquals("库存200件", text(popup, R.id.stockNumberText));
		// Clicking 黑色 and then 白色 keeps only the last choice: the line records 32 for attribute 3,
		// while buy-now records 31 when 黑色 alone is chosen.
		choose(popup, "M", "黑色", "白色");
		// Two clicks from the starting count of 1 give 3.
		times(popup.findViewById(R.id.addImageView), 2);
		assertEquals("3", text(popup, R.id.buy_Number));
		assertEquals("加入购物车成功", clickForToast(popup.findViewById(R.id.yesBuyImage)));

		List<JSONObject> lines = cart(1);
		assertEquals(before + 1, lines.size());
		JSONObject line = lines.get(before);
		assertEquals(4, line.getInt("goodsid"));
		assertEquals(3, line.getInt("goodsnumber"));
		assertEquals("79.00", line.getString("goodsprice"));
		assertEquals(21, line.getJSONObject("goodsattr").getJSONArray("2").getInt(0));
		assertEquals(32, line.getJSONObject("goodsattr").getJSONArray("3").getInt(0));
	}

	@Test
	public void buyNowGoesOnToTheOrderConfirmation() throws Exception {
		logIn("1");
		ECSupplyDetailsActivity a = open(4, false);
		View popup = popup(a, R.id.buyItNowView);
		choose(popup, "L", "黑色");
		// One click raises the count to 2.
		popup.findViewById(R.id.addImageView).performClick();
		popup.findViewById(R.id.yesBuyImage).performClick();

		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("buy", order.getStringExtra("type"));
		assertEquals(4, ((RecommendProductEntity) order.getSerializableExtra("goods")).getId());
		assertFalse(order.getBooleanExtra("isPanci", true));
		assertEquals("尺码:L颜色:黑色", order.getStringExtra("attrsStrs"));
		JSONObject goods = new JSONArray(order.getStringExtra("goodsJson")).getJSONObject(0);
		assertEquals(4, goods.getInt("goodsid"));
		assertEquals(2, goods.getInt("counts"));
		assertEquals(22, goods.getJSONObject("attrs").getJSONArray("2").getInt(0));
		assertEquals(31, goods.getJSONObject("attrs").getJSONArray("3").getInt(0));
		assertEquals(2, order.getIntExtra("goodsnumber", 0));
		assertEquals(10, order.getIntExtra("shipping_fee", 0));
		// 2 × 79.00 = 158 plus the shipping fee of 10 gives 168.0, so the amount includes
		// shipping.
		assertEquals("168.0", order.getStringExtra("goodsAmount"));
	}

	@Test
	public void collectAProductAndAShopOnce() throws Exception {
		logIn("2");
		ECSupplyDetailsActivity a = open(2, false);
		assertEquals("收藏成功", clickForToast(a.findViewById(R.id.display_collect_img)));
		// The second click adds nothing and only reports that the item is already collected.
		assertEquals("您已经收藏过了", clickForToast(a.findViewById(R.id.display_collect_img)));

		Intent intent = new Intent().putExtra("intent.id", 2);
		ECShopsDetailsActivity shop = Robolectric.buildActivity(ECShopsDetailsActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(shop, R.id.shopAddressTv).equals("潮流服饰"));
		assertEquals("收藏成功", clickForToast(shop.findViewById(R.id.title_collect)));
		assertEquals("您已经收藏过了", clickForToast(shop.findViewById(R.id.title_collect)));
		// One row from the product and one from the shop; the repeated clicks added none.
		assertEquals(2, server.getData().where("collections", "userid", 2).size());
	}

	@Test
	public void shareAProductAndAShopForCreditsOncePerDay() throws Exception {
		logIn("1");
		// The score is read first so only the change is checked: 3 for the product share and 3 for
		// the shop share give +6.
		int score = server.getData().find("users", "id", 1).getInt("score");
		ECSupplyDetailsActivity a = open(6, false);
		assertEquals("分享成功,获得3积分", clickForToast(a.findViewById(R.id.display_share_img)));
		Intent sheet = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("product.php?accid="));
		// The second product share is still made but earns no credits.
		assertEquals("分享成功,积分获取已达今日最大次数", clickForToast(a.findViewById(R.id.display_share_img)));

		Intent intent = new Intent().putExtra("intent.id", 3);
		ECShopsDetailsActivity shop = Robolectric.buildActivity(ECShopsDetailsActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> text(shop, R.id.shopAddressTv).equals("数码之家"));
		// The shop share still earns credits after the product share reached its limit.
		assertEquals("分享成功,获得3积分", clickForToast(shop.findViewById(R.id.title_share)));
		assertEquals(score + 6, server.getData().find("users", "id", 1).getInt("score"));
	}

	@Test
	public void callTheSellerAndOpenTheShop() throws Exception {
		ECSupplyDetailsActivity a = open(1, false);
		a.findViewById(R.id.display_online_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025-84440001", call.getDataString());

		a.findViewById(R.id.display_seller_img).performClick();
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ECShopsDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(1, shop.getIntExtra("intent.id", -1));
	}

	/** 智能手机: 30 in stock, 12 of them sold. */
	@Test
	public void theCountStopsAtTheStockAndTheServerRefusesMoreThanIsLeft() throws Exception {
		logIn("2");
		ECSupplyDetailsActivity a = open(6, false);
		View popup = popup(a, R.id.addToCatView);
		times(popup.findViewById(R.id.addImageView), 35);
		// 35 clicks from 1 stop at the stock of 30, and a toast reports it.
		assertEquals("30", text(popup, R.id.buy_Number));
		assertEquals("库存不够", ShadowToast.getTextOfLatestToast());
		// Only 18 are left (30 − 12 sold), so the server refuses 30.
		assertEquals("加入购物车失败", clickForToast(popup.findViewById(R.id.yesBuyImage)));

		popup = popup(a, R.id.addToCatView);
		// 17 clicks from 1 give 18, exactly what is left, which the server accepts.
		times(popup.findViewById(R.id.addImageView), 17);
		assertEquals("加入购物车成功", clickForToast(popup.findViewById(R.id.yesBuyImage)));
		// Reading index 0 assumes this user had no cart lines before.
		assertEquals(18, cart(2).get(0).getInt("goodsnumber"));
	}

	/** Sales count against the stock (-1: no limit); an order adds to the sales, not the stock. */
	@Test
	public void aProductSoldBelowItsStockOrWithoutALimitCanBeBought() throws Exception {
		// The goods are saved as text so the changed sales can be written back in finally.
		String goods = server.getData().list("goods").toString();
		try {
			logIn("1");
			View popup = popup(open(1, false), R.id.addToCatView);
			// Product 1 has 320 of 500 sold, so adding one 大份 is accepted.
			choose(popup, "大份");
			assertEquals("加入购物车成功", clickForToast(popup.findViewById(R.id.yesBuyImage)));
			// Product 7 has no stock limit (-1); opening its buy popup asserts it shows.
			popup(open(7, false), R.id.buyItNowView);

			// An order for 2 raises the sales from 320 to 322 and leaves the stock at 500.
			server.dispatch("AddOrder", new JSONObject().put("userid", "1").put("goodsid", 1).put("counts", 2)
					.put("pay_way", "cash").put("attrs", new JSONObject().put("1", new JSONArray().put(12)))
					.put("consignee", "张三").put("mobile", "13800000001").put("address", "中山路18号"));
			ECSupplyDetailsActivity a = open(1, false);
			assertEquals("已售322件", text(a, R.id.display_saled_text));
			assertEquals("库存500件", text(a, R.id.display_sumcount_text));
			popup(a, R.id.buyItNowView);
		} finally {
			TestSupport.restore(server, "goods", goods);
		}
	}

	@Test
	public void confirmingNeedsALoginAndEveryAttribute() throws Exception {
		ECSupplyDetailsActivity a = open(5, false);
		View popup = popup(a, R.id.addToCatView);
		choose(popup, "M", "白色");
		// Without a login, confirming opens the login screen instead of acting.
		popup.findViewById(R.id.yesBuyImage).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(ECLoginActivity.class.getName(), login.getComponent().getClassName());

		logIn("3");
		popup = popup(a, R.id.buyItNowView);
		choose(popup, "M");
		// With only the size chosen, the toast asks for the color; nothing is started and no cart
		// line is written.
		assertEquals("请选择颜色", clickForToast(popup.findViewById(R.id.yesBuyImage)));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(cart(3).isEmpty());
	}

	@Test
	public void aFlashSaleShowsItsPriceAndStockAndKeepsThePerPersonLimit() throws Exception {
		ECSupplyDetailsActivity a = open(3, true);
		assertEquals("6.00", text(a, R.id.display_price_text));
		assertEquals("已售5件", text(a, R.id.display_saled_text));
		assertEquals("库存20件", text(a, R.id.display_sumcount_text));
		assertEquals(View.GONE, a.findViewById(R.id.addToCatView).getVisibility());
		View popup = popup(a, R.id.buyItNowView);
		assertEquals("6.00", text(popup, R.id.shopPriceText));
		// Three clicks from 1 would reach 4, but the count stops at the per-person limit of 2.
		times(popup.findViewById(R.id.addImageView), 3);
		assertEquals("2", text(popup, R.id.buy_Number));
		assertEquals("此商品每人限购2件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownProductGoesBackToTheMainScreen() throws Exception {
		ECSupplyDetailsActivity a = open(99, false);
		// An unknown product finishes the screen, shows a toast and opens the main screen.
		assertTrue(a.isFinishing());
		assertEquals("没有查找到商品", ShadowToast.getTextOfLatestToast());
		assertEquals(ECMainContainerActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A product without pictures is shared all the same (with the app's logo). */
	@Test
	public void aProductWithoutPicturesCanBeShared() throws Exception {
		JSONObject phoneCase = server.getData().find("goods", "id", 7);
		JSONArray images = phoneCase.getJSONArray("images");
		// The pictures are removed and restored in finally, since the stub's goods outlive this
		// test.
		phoneCase.put("images", new JSONArray());
		try {
			TestSupport.openMain();
			logIn("3");
			ECSupplyDetailsActivity a = open(7, false);
			a.findViewById(R.id.display_share_img).performClick();
			Intent sheet = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
			Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
			// The share text still points at product 7 although the product has no picture.
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("&id=7"));
		} finally {
			phoneCase.put("images", images);
		}
	}
}
