/*
 * Robolectric tests of the merchant application form against a stub SOAP server. Each test opens
 * ShoppinggunitActivity in a fresh process, fills its seven text fields, taps submit and reads the
 * toast that follows. It then checks the shop_requests table for what was stored. Checks in the
 * form refuse bad input before anything is sent, and the server refuses a taken name. The static
 * Constants.IS_SHOPPINGUNIT flag is cleared after each test.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ShoppinggunitActivityTest {

	/**
	 * Static so the class-level hooks can start it once and stop it after all tests.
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

	/** The flag the screen sets for its request; a refused form leaves it set. */
	@After
	public void clearFlag() {
		// The flag is static, so without this reset it would carry into the next test in the same
		// JVM.
		Constants.IS_SHOPPINGUNIT = false;
	}

	private static ShoppinggunitActivity open() {
		return Robolectric.buildActivity(ShoppinggunitActivity.class).setup().get();
	}

	/** Fills the form in its order: name, products, region, street, contact, phone, message. */
	private static void fill(ShoppinggunitActivity form, String... values) {
		// ids and values pair by index, so values needs at least seven entries; fewer throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.recruitmentName, R.id.recruitmentSport, R.id.recruitmentRegionText, R.id.recruitmentStreet,
				R.id.recruitmentPeople, R.id.recruitmentPhone, R.id.gunit_message };
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** Taps submit and returns the toast it leads to. */
	private static String submit(ShoppinggunitActivity form) throws Exception {
		// The count is taken before the tap so the wait ends only on a new toast, even when its
		// text matches the previous one.
		int shown = ShadowToast.shownToastCount();
		form.findViewById(R.id.recruitmentSubmintBtn).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void applyToBecomeAMerchant() throws Exception {
		ShoppinggunitActivity form = open();
		assertEquals("入驻申请", ((TextView) form.findViewById(R.id.ec_title)).getText().toString());
		fill(form, "秦淮茶社", "茶饮、点心", "江苏省-南京市", "秦淮区平江府路6号", "王五", "13900000003", "希望入驻万博同城");
		assertEquals("申请成功", submit(form));
		// A successful submit closes the form.
		assertTrue(form.isFinishing());
		List<JSONObject> kept = server.getData().where("shop_requests", "shop_name", "秦淮茶社");
		assertEquals(1, kept.size());
		assertEquals("13900000003", kept.get(0).getString("telephone"));
		assertEquals("秦淮区平江府路6号", kept.get(0).getString("address"));
	}

	/** The region goes as the server's province and city ids; one the app doesn't know goes without. */
	@Test
	public void theRegionIsStoredWithTheServersIds() throws Exception {
		ShoppinggunitActivity form = open();
		fill(form, "姑苏茶馆", "茶饮", "江苏省-苏州市", "平江路1号", "钱七", "13900000005", "入驻");
		assertEquals("申请成功", submit(form));
		JSONObject kept = server.getData().find("shop_requests", "shop_name", "姑苏茶馆");
		// 江苏省-苏州市 is stored as province id 1 and city id 12, while 广东省-深圳市 below is stored with
		// empty ids.
		assertEquals("1", kept.getString("province_id"));
		assertEquals("12", kept.getString("city_id"));
		// A new form is opened, since the first one finished after its successful submit.
		form = open();
		fill(form, "鹏城茶馆", "茶饮", "广东省-深圳市", "深南大道1号", "钱七", "13900000005", "入驻");
		assertEquals("申请成功", submit(form));
		kept = server.getData().find("shop_requests", "shop_name", "鹏城茶馆");
		assertEquals("", kept.getString("province_id"));
		assertEquals("", kept.getString("city_id"));
	}

	/** Each missing field is named before anything is sent; a taken name is refused by the server. */
	@Test
	public void aMissingOrWrongFieldIsRefused() throws Exception {
		ShoppinggunitActivity form = open();
		fill(form, "", "", "", "", "", "", "");
		// With every field empty, the name is reported first.
		assertEquals("商家名称不能为空", submit(form));
		fill(form, "金陵茶楼", "茶饮", "江苏省-南京市", "中山路1号", "", "13900000004", "入驻");
		assertEquals("联系人不能为空", submit(form));
		fill(form, "金陵茶楼", "茶饮", "江苏省-南京市", "中山路1号", "赵六", "13900000004", "");
		assertEquals("入驻留言不能为空", submit(form));
		fill(form, "金陵茶楼", "茶饮", "江苏省-南京市", "中山路1号", "赵六", "025-1234", "入驻");
		assertEquals("号码格式不对", submit(form));
		fill(form, "金陵茶楼", "茶饮", "南京", "中山路1号", "赵六", "13900000004", "入驻");
		assertEquals("地区格式填写错误(例广东省-深圳市)", submit(form));
		// None of the refused forms reached the server.
		assertEquals(0, server.getData().where("shop_requests", "shop_name", "金陵茶楼").size());

		// 金陵小馆 is a shop the stub already lists, so the server refuses it and the form stays open.
		fill(form, "金陵小馆", "小吃", "江苏省-南京市", "贡院街8号", "赵六", "13900000004", "入驻");
		assertEquals("申请失败", submit(form));
		assertTrue(!form.isFinishing());
	}
}
