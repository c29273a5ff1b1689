/*
 * Tests the news screens against a stub SOAP server shared by the class. InfoActivity builds its
 * menu gallery and news list from the home configuration, which loadHome gets by running the
 * launcher MainIndexActivity, so every list test calls it first. ECInfoDetailsActivity is opened
 * either with an item from the list, shown without a fetch, or with an "intent.id" that it
 * fetches. It collects into "old_collections" and shares through a chooser. The collect test
 * removes the records it adds.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItem;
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

import java.util.ArrayList;
import java.util.List;

import stubs.soap.SoapServer;

/** The old news screens: InfoActivity (gallery and list) and ECInfoDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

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

	/** The launcher loads the home configuration (getindex), as on a start of the app. */
	static void loadHome() throws Exception {
		MainIndexActivity loading = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		// The launcher starts its next screen after the home result has loaded, so that start
		// marks the point at which the result can be read.
		TestSupport.waitFor(() -> shadowOf((Activity) loading).getNextStartedActivity() != null);
		assertNotNull(WiseSiteApplication.getContext().getHomeResult());
	}

	/**
	 * Only the id is set, as a string, which is all the collect calls here need.
	 */
	static void logIn(String id) {
		LoginEntity login = new LoginEntity();
		login.id = id;
		DataCache.getInstance().put("isLogined", login);
	}

	private static String title(ListView list, int row) {
		// Reads the item's tilte field, which holds the title.
		return ((InfoItem) list.getAdapter().getItem(row)).tilte;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ECInfoDetailsActivity openDetail(Intent intent) throws Exception {
		ECInfoDetailsActivity d = Robolectric.buildActivity(ECInfoDetailsActivity.class, intent).setup().get();
		// Done once the placeholder title "标题" is replaced, or once a toast appears, since an
		// unknown id leaves the placeholder in place.
		TestSupport.waitFor(() -> !"标题".equals(text(d, R.id.info_title)) || ShadowToast.shownToastCount() > 0);
		return d;
	}

	private static Intent byId(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), ECInfoDetailsActivity.class).putExtra("intent.id", id);
	}

	@Test
	public void theListShowsTheFirstMenusNewsAndTheGallerySwitchesMenus() throws Exception {
		loadHome();
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.info_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("老城南灯会下月开幕", title(list, 0));
		assertEquals("城东菜场改造完工", title(list, 1));
		// A headline is marked, the others are not.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.headline).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.headline).getVisibility());

		Gallery gallery = (Gallery) a.findViewById(R.id.nav_gallery);
		// Three menus in the gallery. Clicking the second one swaps the list for that menu's
		// single item.
		assertEquals(3, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("夏季用电高峰提示", title(list, 0));
	}

	@Test
	public void aGivenMenuIdSelectsThatMenuAndOpensTheDetailOfThatId() throws Exception {
		loadHome();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("parent_id", 2);
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.info_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("夏季用电高峰提示", title(list, 0));
		Gallery gallery = (Gallery) a.findViewById(R.id.nav_gallery);
		View second = gallery.getAdapter().getView(1, null, gallery);
		// The menu given as parent_id is shown as selected by its highlighted background.
		assertEquals(View.VISIBLE, second.findViewById(R.id.ec_gallery_selected_bg).getVisibility());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ECInfoDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The screen also starts a detail for intent.id 2.
		assertEquals(2, next.getIntExtra("intent.id", 0));
	}

	/** A news menu list of only a type-1 menu, which the screen drops, opens with no menus. */
	@Test
	public void onlyATypeOneMenuOpensTheScreenWithoutMenus() throws Exception {
		loadHome();
		// The home result is changed in place before the screen is built: only the first menu is
		// kept and its type is set to 1.
		ArrayList<HomeItem.MenuItem> menus = WiseSiteApplication.getContext().getHomeResult().getNews().getMenus();
		menus.subList(1, menus.size()).clear();
		menus.get(0).setType(1);
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
		// Once the type-1 menu is dropped no menus are left, and the gallery gets no adapter at
		// all.
		assertNull(((Gallery) a.findViewById(R.id.nav_gallery)).getAdapter());
	}

	/** A closed screen no longer receives the menu broadcast. */
	@Test
	public void closingTheScreenUnregistersItsReceiver() throws Exception {
		loadHome();
		// The full lifecycle down to destroy, after which no receiver may match the "main_info"
		// action.
		Robolectric.buildActivity(InfoActivity.class).setup().pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("main_info")));
	}

	@Test
	public void anItemOfTheListOpensItsDetail() throws Exception {
		loadHome();
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.info_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// The row view's own click opens the detail here, not a list item click.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ECInfoDetailsActivity.class.getName(), next.getComponent().getClassName());

		ECInfoDetailsActivity d = Robolectric.buildActivity(ECInfoDetailsActivity.class, next).setup().get();
		// Asserted without waiting: the detail opened from the list shows the item it was given.
		assertEquals("城东菜场改造完工", text(d, R.id.info_title));
		assertEquals("时间：2015-06-14　来源：同城晚报", text(d, R.id.info_sub_title));
		assertEquals("城东菜场改造完工，摊位重新规划，新增停车位一百个。", text(d, R.id.info_content));
		assertEquals(View.VISIBLE, d.findViewById(R.id.info_icon).getVisibility());
	}

	@Test
	public void anItemOpenedByIdIsFetchedAndAnUnknownOneIsReported() throws Exception {
		ECInfoDetailsActivity d = openDetail(byId(3));
		assertEquals("夏季用电高峰提示", text(d, R.id.info_title));
		assertEquals(0, ShadowToast.shownToastCount());

		ECInfoDetailsActivity missing = openDetail(byId(99));
		assertEquals("没有找到资讯", ShadowToast.getTextOfLatestToast());
		// After the failed fetch the placeholder title stays.
		assertEquals("标题", text(missing, R.id.info_title));
		// Nothing to collect then.
		missing.findViewById(R.id.title_collect).performClick();
		// Even with no user logged in, the click opens no login screen, because no item was
		// loaded.
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void aLoggedInUserCollectsAnItemOnce() throws Exception {
		ECInfoDetailsActivity d = openDetail(byId(1));
		logIn("2");
		d.findViewById(R.id.title_collect).performClick();
		// Waits on the toast count, because the text alone cannot tell this reply from the next
		// one.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		List<JSONObject> mine = server.getData().where("old_collections", "userid", 2);
		assertEquals(1, mine.size());
		// The record stores type 3 with the item id as subjectid.
		assertEquals(3, mine.get(0).getInt("type"));
		assertEquals(1, mine.get(0).getInt("subjectid"));

		d.findViewById(R.id.title_collect).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("您已经收藏过了", ShadowToast.getTextOfLatestToast());
		// A second collect of the same item is refused, and still only one record exists.
		assertEquals(1, server.getData().where("old_collections", "userid", 2).size());
		server.getData().remove("old_collections", "userid", 2);
	}

	@Test
	public void collectingLoggedOutOpensTheLogin() throws Exception {
		ECInfoDetailsActivity d = openDetail(byId(1));
		d.findViewById(R.id.title_collect).performClick();
		assertEquals(ECLoginActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// optInt yields 0 for a missing userid as well, so this finds any collection saved without
		// a logged-in user.
		assertFalse(server.getData().all("old_collections").stream().anyMatch(c -> c.optInt("userid") == 0));
	}

	@Test
	public void shareSendsTheItemsTitleAndText() throws Exception {
		ECInfoDetailsActivity d = openDetail(byId(1));
		d.findViewById(R.id.title_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps an ACTION_SEND intent whose subject is the item's title and whose text
		// contains part of the item's body.
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("老城南灯会下月开幕", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(true, send.getStringExtra(Intent.EXTRA_TEXT).contains("三百组彩灯"));
	}
}
