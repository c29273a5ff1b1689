/*
 * Checks the My tab against a stub SOAP server: the member view, the daily sign-in with its
 * server-side refusal, and where each shortcut leads logged in and logged out. Before every test
 * the process state is reset and user 1's sign-in fields are restored, so the counts and scores
 * the tests assert start from known values. Members are logged in by dispatching memberlogin
 * directly, and each shortcut's started intent is read from the activity's shadow.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.CartActivity;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/** The My tab: the member shown, the daily sign-in, the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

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
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		// An empty last_sign means the day is not signed yet. The sign count 3 and score 120 are
		// the baselines that the sign-in test expects to grow to 4 and 125.
		server.getData().find("users", "id", 1).put("last_sign", "").put("sign_count", 3).put("score", 120);
	}

	/** Logged in as the server answers memberlogin, the way ECLoginActivity keeps it. */
	private static LoginEntity logIn(String user, String password) throws Exception {
		JSONObject args = new JSONObject().put("username", user).put("userpass", password);
		// The reply's "msg" string holds the member JSON. The entity is cached and also returned
		// for callers that need its fields.
		LoginEntity member = new LoginEntity(new JSONObject(server.dispatch("memberlogin", args).getString("msg")));
		DataCache.getInstance().put("isLogined", member);
		return member;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The My tab as the main screen shows it. */
	private static MyActivity openMyTab() throws Exception {
		// Switches to the My tab and polls until the container's current activity is the
		// MyActivity, then returns it.
		ECMainContainerActivity main = TestSupport.openMain();
		main.findViewById(R.id.tab_layout_my).performClick();
		TestSupport.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);
		return (MyActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void theMyTabShowsTheMember() throws Exception {
		logIn("zhangsan", "123456");
		MyActivity my = openMyTab();
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_self_info).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.my_login_tv).getVisibility());
		assertEquals("张三", text(my, R.id.nick_name_tv));
		assertEquals("南京市", text(my, R.id.address_tv));
		assertEquals(View.VISIBLE, my.findViewById(R.id.sex_img).getVisibility());
		// The seeded 3 days show, and the button offers today's sign-in because last_sign was
		// cleared.
		assertEquals("已签到3天", text(my, R.id.sign_number_day));
		assertEquals("今日签到", text(my, R.id.my_sign_tv));
		// the avatar the server serves (48 px) replaces the default picture (72 px)
		ImageView head = (ImageView) my.findViewById(R.id.my_head_img);
		TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 48);
	}

	@Test
	public void signingInCountsTheDay() throws Exception {
		logIn("zhangsan", "123456");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.my_sign_tv).performClick();
		// The sign request answers asynchronously. Once the button reads signed, the count has
		// gone from 3 to 4, the cached entity's signed flag is 1, and the score has gone from 120
		// to 125.
		TestSupport.waitFor(() -> "已签到".equals(text(my, R.id.my_sign_tv)));
		assertEquals("已签到4天", text(my, R.id.sign_number_day));
		assertEquals(1, ((LoginEntity) DataCache.getInstance().get("isLogined")).signed);
		assertEquals(125, server.getData().find("users", "id", 1).getInt("score"));

		// the next login knows the day is signed
		logIn("zhangsan", "123456");
		// The entity from the fresh login marks today as signed, so a newly built My screen shows
		// the signed state at once.
		MyActivity again = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("已签到", text(again, R.id.my_sign_tv));
	}

	@Test
	public void theServerRefusesASecondSignInTheSameDay() throws Exception {
		logIn("zhangsan", "123456");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// signed in meanwhile elsewhere: this screen still offers the sign-in
		server.dispatch("sign", new JSONObject().put("userid", "1"));
		my.findViewById(R.id.my_sign_tv).performClick();
		TestSupport.waitFor(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("今日签到", text(my, R.id.my_sign_tv));
		assertEquals(4, server.getData().find("users", "id", 1).getInt("sign_count"));
	}

	private static Intent click(MyActivity my, int id) {
		// Asserts that the click started something; getNextStartedActivity consumes it, so each
		// call sees only its own click.
		my.findViewById(id).performClick();
		Intent opened = shadowOf(my).getNextStartedActivity();
		assertNotNull(opened);
		return opened;
	}

	private static void assertOpens(Class<?> screen, Intent opened) {
		assertEquals(screen.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void eachShortcutOpensItsScreen() throws Exception {
		logIn("zhangsan", "123456");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Each order row opens MyOrderActivity with a "code" extra equal to its index plus one, so
		// loadsend_item at index 1 sends code 2.
		int[] orders = { R.id.payment_item, R.id.loadsend_item, R.id.loadreceive_item, R.id.endreceive_item };
		for (int i = 0; i < orders.length; i++) {
			Intent opened = click(my, orders[i]);
			assertOpens(MyOrderActivity.class, opened);
			assertEquals(i + 1, opened.getIntExtra("code", 0));
		}
		assertOpens(MySelfSettingActivity.class, click(my, R.id.head_parent_rl));
		assertOpens(MyCollectActivity.class, click(my, R.id.my_collect_item));
		assertOpens(CartActivity.class, click(my, R.id.my_shoppcart_item));
		assertOpens(MyCouponActivity.class, click(my, R.id.my_coupon_item));
		// Points and consumption open WebViewActivity on pages whose URLs carry accid, and the
		// points URL ends with the member id 1.
		Intent points = click(my, R.id.my_jifen_item);
		assertOpens(WebViewActivity.class, points);
		assertEquals("我的积分", points.getStringExtra("name"));
		assertTrue(points.getStringExtra("uri_key").contains("jf_lottery.php?accid="));
		assertTrue(points.getStringExtra("uri_key").endsWith("&member_id=1"));
		Intent consumption = click(my, R.id.my_xiaofei_item);
		assertOpens(WebViewActivity.class, consumption);
		assertTrue(consumption.getStringExtra("uri_key").contains("cost.php?accid="));
		assertOpens(ECMoreActivity.class, click(my, R.id.my_more_item));
	}

	@Test
	public void loggedOutTheShortcutsAskForALoginButMoreOpens() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Logged out, every listed shortcut, the sign-in button included, opens the login screen
		// instead.
		for (int id : new int[] { R.id.head_parent_rl, R.id.payment_item, R.id.my_collect_item, R.id.my_shoppcart_item,
				R.id.my_coupon_item, R.id.my_jifen_item, R.id.my_sign_tv }) {
			assertOpens(ECLoginActivity.class, click(my, id));
		}
		// More is the one shortcut that opens without a login, and the My screen stays open.
		assertOpens(ECMoreActivity.class, click(my, R.id.my_more_item));
		assertFalse(my.isFinishing());
	}
}
