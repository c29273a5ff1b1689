/*
 * Tests the collections screen, which shows one kind of collected item per tab, against a stub
 * SOAP server shared by the class. Before each test the collections table is restored from a
 * snapshot taken at class start and member "1" is cached. Three more collections are then added
 * through addcollection: a yellow page (type 2), a news item (type 3) and a forum post (type 5),
 * each inserted into its own table first if it is missing. Helpers read rows through the
 * pull-to-refresh list's inner adapter with the header left out, tap and long-press by index
 * offset past the headers, and wait for new toasts. Tests cover listing per tab, opening each kind
 * of collection, deleting, deletions the server no longer finds, logging out, and paging back to
 * the first page.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.activity.ForumDetailActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageDetailActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfodetailsActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.soap.SoapServer;

/**
 * zhangsan's collections (seed): the goods 鸭血粉丝汤 (1) then 纯棉T恤 (4), the shop 数码之家 (3). Each
 * test has him collect a yellow-page entry, a news item and a forum post too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class MyCollectActivityTest {

	private static SoapServer server;
	/**
	 * JSON text of the seed collections, taken before any test runs and restored before each one,
	 * so collections added or deleted in one test do not carry into the next.
	 */
	private static String seedCollections;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		seedCollections = server.getData().list("collections").toString();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		TestSupport.restore(server, "collections", seedCollections);
		// The cached member has only its id set, "1", which matches the userId the collect helper
		// sends.
		LoginEntity user = new LoginEntity();
		user.id = "1";
		DataCache.getInstance().put("isLogined", user);
		yellowPage = collect(2, stored("yellow_pages", "shopid", new JSONObject().put("shopid", 1).put("ytype", 1)
				.put("shop_name", "便民开锁").put("telephone", "025-84000001").put("description", "全天上门")
				.put("logo_pic", "img/yp1.png").put("creation_time", "2015-05-01 10:00:00")));
		newsItem = collect(3, stored("news", "id", new JSONObject().put("id", 1).put("sort_id", 1).put("title", "地铁新线开通")
				.put("content", "今日起运营").put("source", "本地新闻").put("date", "2015-06-15")
				.put("images", new JSONArray().put("img/news1.png"))));
		post = collect(5, stored("forum_posts", "id", new JSONObject().put("id", 1).put("type_id", 1).put("userid", 2)
				.put("title", "求推荐装修公司").put("content", "新房装修").put("creation_time", "2015-06-01 10:00:00")
				.put("click_count", 3).put("published", 1).put("images", new JSONArray())));
	}

	/** The subject of the kind with this one's id as stored (added if the data lacks it). */
	private static JSONObject stored(String kind, String idKey, JSONObject subject) {
		// Looks the subject up by its id field. A row that already exists is returned as stored,
		// so its fields win over the ones given here. Otherwise the given object is added and
		// returned.
		JSONObject there = server.getData().find(kind, idKey, subject.opt(idKey));
		if (there == null) {
			server.getData().add(kind, subject);
			there = subject;
		}
		return there;
	}

	/**
	 * Maps a collection type to the field that holds the subject's id. Type 2 and type 4 read
	 * "shopid", while types 1, 3 and 5 read "id"; index 0 is not used by any call here.
	 */
	private static final String[] ID_KEYS = { "", "id", "shopid", "id", "shopid", "id" };
	private static JSONObject yellowPage, newsItem, post;

	/** zhangsan collects the subject, as its detail screen does. */
	private static JSONObject collect(int type, JSONObject subject) throws Exception {
		// subjectid is sent as a string read through ID_KEYS, and a flag of 1 means the server
		// added the collection.
		JSONObject args = new JSONObject().put("userId", "1").put("type", type).put("subjectid",
				subject.getString(ID_KEYS[type]));
		assertEquals(1, server.dispatch("addcollection", args).getInt("flag"));
		return subject;
	}

	/** My collections as the My tab's shortcut opens it. */
	private static MyCollectActivity open() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.my_collect_item).performClick();
		// Builds the collections screen from the intent the My tab's shortcut started.
		return Robolectric.buildActivity(MyCollectActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
	}

	private static ListView list(MyCollectActivity screen) {
		// The pull-to-refresh widget wraps the real ListView, which is what holds the adapter and
		// the click listeners.
		return ((PullToRefreshListView) screen.findViewById(R.id.collect_info_lv)).getRefreshableView();
	}

	/** What the rows of the shown tab show in the text view id (the pull header left out). */
	private static List<String> rows(MyCollectActivity screen, int id) {
		ListView view = list(screen);
		ListAdapter adapter = view.getAdapter();
		// When header views are present the adapter is wrapped. Unwrapping it keeps the pull
		// header out, so index 0 is the first collection.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> shown = new ArrayList<String>();
		// The null check makes a list with no adapter yet read as no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			shown.add(((TextView) adapter.getView(i, null, view).findViewById(id)).getText().toString());
		}
		return shown;
	}

	private static void expect(MyCollectActivity screen, int id, String... texts) throws Exception {
		List<String> want = Arrays.asList(texts);
		try {
			// Polls until the rows match. On timeout, assertEquals runs again so the failure shows
			// the wanted rows next to the actual ones.
			TestSupport.waitFor(() -> screen.findViewById(R.id.collect_info_lv) != null && want.equals(rows(screen, id)));
		} catch (AssertionError timedOut) {
			assertEquals(want, rows(screen, id));
		}
	}

	private static void tab(MyCollectActivity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	private static void tap(MyCollectActivity screen, int index) {
		ListView view = list(screen);
		// The list position is offset by the header count, while the id passed is the plain row
		// index.
		view.performItemClick(null, view.getHeaderViewsCount() + index, index);
	}

	private static void longPress(MyCollectActivity screen, int index) {
		ListView view = list(screen);
		int position = view.getHeaderViewsCount() + index;
		// Calls the long-click listener directly, using the header-offset position for both the
		// position and the id.
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
	}

	private static String toastAfter(Runnable action) throws Exception {
		// Counting the toasts before the action means a toast shown earlier can't be taken for the
		// answer.
		int shown = ShadowToast.shownToastCount();
		action.run();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachTabListsWhatTheMemberCollectedOfThatKind() throws Exception {
		MyCollectActivity screen = open();
		// The goods seeded as 1 then 4 are listed with 4 first, and the second column shows each
		// item's shop.
		expect(screen, R.id.fav_shop_title, "纯棉T恤", "鸭血粉丝汤");
		assertEquals(Arrays.asList("潮流服饰", "金陵小馆"), rows(screen, R.id.fav_shop_name));
		// The tab ids map to kinds as follows: myFavoriteGoods lists yellow pages,
		// myFavoriteYellow lists news, myFavoriteActivity lists shops and myFavoriteNotice lists
		// forum posts.
		tab(screen, R.id.myFavoriteGoods);
		expect(screen, R.id.item_name_tv, yellowPage.optString("shop_name"));
		tab(screen, R.id.myFavoriteYellow);
		expect(screen, R.id.head_title_tv, newsItem.optString("title"));
		tab(screen, R.id.myFavoriteActivity);
		expect(screen, R.id.shop_name, "数码之家");
		tab(screen, R.id.myFavoriteNotice);
		expect(screen, R.id.forum_list_item_title, post.optString("title"));
	}

	@Test
	public void aRowOpensWhatWasCollected() throws Exception {
		MyCollectActivity screen = open();
		expect(screen, R.id.fav_shop_title, "纯棉T恤", "鸭血粉丝汤");
		// Row 1 is goods 1, which opens supply details with intent.id 1.
		tap(screen, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ECSupplyDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("intent.id", -1));

		tab(screen, R.id.myFavoriteGoods);
		expect(screen, R.id.item_name_tv, yellowPage.optString("shop_name"));
		tap(screen, 0);
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ECYellowPageDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(yellowPage.optString("shopid"), opened.getStringExtra(ECYellowPageDetailActivity.YP_SHOP_ID));

		tab(screen, R.id.myFavoriteYellow);
		expect(screen, R.id.head_title_tv, newsItem.optString("title"));
		tap(screen, 0);
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(InfodetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(newsItem.optString("id"), opened.getStringExtra(InfodetailsActivity.ENTER_KEY));

		tab(screen, R.id.myFavoriteActivity);
		expect(screen, R.id.shop_name, "数码之家");
		tap(screen, 0);
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ECShopsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// The shop row opens shop details with the shop's id 3 as intent.id.
		assertEquals(3, opened.getIntExtra("intent.id", -1));

		tab(screen, R.id.myFavoriteNotice);
		expect(screen, R.id.forum_list_item_title, post.optString("title"));
		tap(screen, 0);
		opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ForumDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(post.optInt("id"), opened.getIntExtra(ForumDetailActivity.KEY_ID, -1));
	}

	/** The goods tab asks in the app's dialog, the news tab in a system alert. */
	@Test
	public void aLongPressDeletesACollection() throws Exception {
		MyCollectActivity screen = open();
		expect(screen, R.id.fav_shop_title, "纯棉T恤", "鸭血粉丝汤");
		// Long-pressing row 0, goods 4, asks in the app's dialog. Confirming removes the row,
		// leaving only goods 1.
		longPress(screen, 0);
		assertEquals("删除收藏成功!",
				toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick()));
		expect(screen, R.id.fav_shop_title, "鸭血粉丝汤");

		tab(screen, R.id.myFavoriteYellow);
		expect(screen, R.id.head_title_tv, newsItem.optString("title"));
		longPress(screen, 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除收藏成功!", toastAfter(() -> alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
		// With no texts given, the news tab must end up empty.
		expect(screen, R.id.head_title_tv);

		// What remains on the server as type:subjectid is goods 1, shop 3, the yellow page and the
		// post. Goods 4 and the news item are gone.
		assertEquals(Arrays.asList("1:1", "4:3", "2:" + yellowPage.optString("shopid"), "5:" + post.optString("id")),
				collections(1));
	}

	/** type:subjectid of what the member has collected. */
	private static List<String> collections(int userid) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject c : server.getData().where("collections", "userid", userid)) {
			ids.add(c.optInt("type") + ":" + c.optString("subjectid"));
		}
		return ids;
	}

	/** One removed elsewhere meanwhile is not found and stays listed; logged out nothing is listed. */
	@Test
	public void onlyTheMembersOwnCollectionsAreListedAndDeleted() throws Exception {
		MyCollectActivity screen = open();
		expect(screen, R.id.fav_shop_title, "纯棉T恤", "鸭血粉丝汤");
		// Goods 4 is removed on the server directly, while the screen still lists it.
		server.dispatch("deletecollection", new JSONObject().put("userId", "1").put("type", 1).put("subjectid", "4"));
		longPress(screen, 0);
		// Deleting it from the screen then gets the not-found toast and both rows stay.
		assertEquals("没有找到对应的收藏!",
				toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick()));
		assertEquals(Arrays.asList("纯棉T恤", "鸭血粉丝汤"), rows(screen, R.id.fav_shop_title));

		// With the cached member cleared, a screen built directly lists nothing once its loading
		// has had time to run.
		DataCache.getInstance().put("isLogined", null);
		MyCollectActivity loggedOut = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		Thread.sleep(150);
		TestSupport.waitFor(() -> true);
		assertTrue(rows(loggedOut, R.id.fav_shop_title).isEmpty());
	}

	/** A tab pulled up to its second page, left and come back to, lists from its first page again. */
	@Test
	public void aTabComeBackToListsFromItsFirstPage() throws Exception {
		String[] firstPage = new String[10];
		// Adds posts 101 to 110. firstPage[110 - id] lists them newest first, so post 110 is at
		// index 0 and post 101 at index 9. Together with the seeded post that makes 11 posts, one
		// more than the first page shows.
		for (int id = 101; id <= 110; id++) {
			collect(5, stored("forum_posts", "id", new JSONObject(post.toString()).put("id", id).put("title", "帖子" + id)));
			firstPage[110 - id] = "帖子" + id;
		}
		MyCollectActivity screen = open();
		tab(screen, R.id.myFavoriteNotice);
		expect(screen, R.id.forum_list_item_title, firstPage);
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.collect_info_lv);
		// Calls the widget's pull-up listener through reflection on its field, as pulling the list
		// up would, to load the second page.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ptr, "mOnRefreshListener2"), "onPullUpToRefresh",
				ReflectionHelpers.ClassParameter.from(PullToRefreshBase.class, ptr));
		// The second page adds the eleventh post to the ten already shown.
		TestSupport.waitFor(() -> rows(screen, R.id.forum_list_item_title).size() == 11);
		tab(screen, R.id.myFavoriteGoods);
		// After leaving the tab and coming back, it reloads from page one and shows ten rows
		// again, not 11.
		tab(screen, R.id.myFavoriteNotice);
		expect(screen, R.id.forum_list_item_title, firstPage);
	}
}
