/*
 * Tests the main container: the tab titles the server sends, the four bottom tabs and the
 * activities they host, a login saved in preferences, the version check and its update dialog, the
 * exit prompt on back, and keys reaching the hosted tab. Tabs are activities run through a
 * LocalActivityManager, so checks read the currently hosted activity. Tests that change server
 * data, a tab title or the version, put it back in a finally block, since the server and its data
 * serve every test of the class.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.activity.ForumActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.service.UpdateService;
import com.ralnevio.onecityapp.shop.activity.findActivity.FindMainActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.HomeActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECMoreActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ECMainContainerActivityTest {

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

	private static String text(ECMainContainerActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTheTabTitlesTheServerSent() throws Exception {
		// The third bottom menu the server sends is the forum tab; its title is changed before the
		// main screen asks for it.
		JSONObject forumTab = server.getData().list("bottom_menus").getJSONObject(2);
		forumTab.put("title", "社区");
		try {
			ECMainContainerActivity main = TestSupport.openMain();
			assertEquals("首页", text(main, R.id.tab_home_txt));
			assertEquals("发现", text(main, R.id.tab_discovery_txt));
			assertEquals("社区", text(main, R.id.tab_bbs_txt));
			assertEquals("我的", text(main, R.id.tab_my_txt));
			// The home tab is hosted first.
			assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		} finally {
			forumTab.put("title", "论坛");
		}
	}

	@Test
	public void tabsSwitchTheirColourAndActivity() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		// Selected and normal title colours; they must differ or the colour checks below would
		// prove nothing.
		int selected = main.getResources().getColor(R.color.main_tab_selecter_press_color);
		int normal = main.getResources().getColor(R.color.main_tab_selecter_normal_color);
		assertNotEquals(selected, normal);

		// Parallel arrays: clicking tabs[i] must host shown[i] and colour titles[i] as selected.
		Class<?>[] shown = { FindMainActivity.class, ForumActivity.class, MyActivity.class, HomeActivity.class };
		int[] tabs = { R.id.tab_layout_discovery, R.id.tab_layout_bbs, R.id.tab_layout_my, R.id.tab_layout_1 };
		int[] titles = { R.id.tab_discovery_txt, R.id.tab_bbs_txt, R.id.tab_my_txt, R.id.tab_home_txt };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			TestSupport.waitFor(() -> true);
			assertTrue(shown[i].isInstance(main.getLocalActivityManager().getCurrentActivity()));
			assertEquals(selected, ((TextView) main.findViewById(titles[i])).getCurrentTextColor());
			// The tab clicked just before; for i = 0 it is (0 + 4 − 1) % 4 = 3, the home tab that
			// was selected at start.
			int previous = titles[(i + tabs.length - 1) % tabs.length];
			assertEquals(normal, ((TextView) main.findViewById(previous)).getCurrentTextColor());
		}
	}

	private void saveLogin(String user, String password) {
		// The main screen reads these two keys from "login_data" on start and logs in with them.
		WiseSiteApplication.getContext().getSharedPreferences("login_data", Context.MODE_PRIVATE)
				.edit().putString("userName", user).putString("userPassWord", password).commit();
	}

	@Test
	public void savedLoginLogsTheUserInOnStart() throws Exception {
		saveLogin("zhangsan", "123456");
		TestSupport.openMain();
		// Login runs after start; the cached LoginEntity appears once the server accepts the pair.
		TestSupport.waitFor(() -> DataCache.getInstance().get("isLogined") != null);
		assertEquals("zhangsan", ((LoginEntity) DataCache.getInstance().get("isLogined")).username);
	}

	@Test
	public void aWrongSavedPasswordLeavesTheUserLoggedOut() throws Exception {
		saveLogin("zhangsan", "wrong");
		TestSupport.openMain();
		// A refused login leaves nothing to wait for, so a fixed pause lets the answer come back
		// before the cache is checked.
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertNull(DataCache.getInstance().get("isLogined"));
	}

	@Test
	public void aNewerVersionOffersTheUpdate() throws Exception {
		// The version the server reports is raised to 1.1 so the check offers an update; the
		// finally block sets 1.0 again for the other tests.
		JSONObject current = server.getData().object("app").getJSONObject("current_version");
		current.put("version", "1.1");
		try {
			ECMainContainerActivity main = TestSupport.openMain();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("版本更新提示!",
					((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
			TextView update = (TextView) dialog.findViewById(R.id.confirm_btn);
			assertEquals("立即更新", update.getText().toString());
			update.performClick();

			// Other services may be started before the update one, so the queue is read until
			// UpdateService appears.
			Intent service = shadowOf((Activity) main).getNextStartedService();
			while (!UpdateService.class.getName().equals(service.getComponent().getClassName())) {
				service = shadowOf((Activity) main).getNextStartedService();
			}
			// The download URL from the server is passed to the service under Key_Down_Url.
			assertTrue(service.getStringExtra("Key_Down_Url").endsWith("download/wanbotongcheng.apk"));
		} finally {
			current.put("version", "1.0");
		}
	}

	@Test
	public void theSameVersionShowsNoDialog() throws Exception {
		TestSupport.openMain();
		// As with the refused login, a fixed pause lets the version answer come back before
		// checking.
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		// No dialog was shown at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		// A single back key down opens the confirm dialog rather than finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出吗?",
				((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());

		// Cancel only dismisses the dialog; the activity keeps running.
		dialog.findViewById(R.id.cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	/** Keys reach the hosted tab: Enter on the focused "more" row of the my tab opens it. */
	@Test
	public void enterOpensTheFocusedRowOfATab() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		main.findViewById(R.id.tab_layout_my).performClick();
		TestSupport.waitFor(() -> true);
		// The row belongs to the hosted my tab's activity, not to the container's own views.
		View more = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.my_more_item);
		assertTrue(more.requestFocus());
		// Both the down and the up event go through the container, which must pass them to the
		// hosted activity for the focused row to open the more screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		assertNotNull("Enter opened nothing", next);
		assertEquals(ECMoreActivity.class.getName(), next.getComponent().getClassName());
	}
}
