/*
 * Opens the collections screen once for each collection kind against the stub server. For each
 * kind it checks the single listed row and what tapping it opens. It then checks that confirming a
 * long-press delete empties the list and removes the stored record. It also covers the back button
 * and a start that gives no kind.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItem;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.soap.SoapServer;

/** ReferActivity: the user's collections of one kind, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ReferActivityTest {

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

	private static ReferActivity open(int kind) {
		// The kind goes in the intent.collector extra; without it the screen closes, as the last
		// test shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferActivity.class).putExtra("intent.collector", kind);
		return Robolectric.buildActivity(ReferActivity.class, intent).setup().get();
	}

	private static boolean collected(int type) {
		// True while user 1 still has a stored collection of that server-side type; optInt gives 0
		// for a missing type, which matches none of the types used.
		return server.getData().where("old_collections", "userid", 1).stream().anyMatch(c -> c.optInt("type") == type);
	}

	/**
	 * Lists the kind, checks the one row's title, taps it (the detail it opens, or none), then
	 * deletes it with a long press and the dialog's confirm button.
	 */
	private static void listTapAndDelete(int kind, int serverType, String title, String titleText, Class<?> detail,
			String idKey, int id) throws Exception {
		ReferActivity a = open(kind);
		assertEquals(titleText, ((TextView) a.findViewById(R.id.ec_title)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Rows load asynchronously, so the test polls until exactly one is listed.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// Builds a fresh row view from the adapter instead of reading a laid-out child of the
		// list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The buy kind passes no detail class and no key; the null check comes first, so idKey is
		// never used for it.
		if (detail == null) {
			assertNull(next);
		} else {
			assertEquals(detail.getName(), next.getComponent().getClassName());
			// Info rows pass the whole entry as a Serializable extra, compared by its id; the
			// other kinds pass an int id.
			if (idKey.equals("info.entry")) {
				assertEquals(id, ((InfoItem) next.getSerializableExtra(idKey)).id);
			} else {
				assertEquals(id, next.getIntExtra(idKey, -1));
			}
		}

		// Calls the long-click listener directly, which brings up the confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The record is still stored while the dialog is open, so deletion waits for the confirm
		// button.
		assertTrue(collected(serverType));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(false, collected(serverType));
	}

	@Test
	public void eachKindOfCollectionListsAndDeletes() throws Exception {
		InfoActivityTest.logIn("1");
		// Each call pairs a screen kind constant with the type number the server stores for it: 3
		// for info, 1 for sale, 2 for buy and 4 for shop.
		listTapAndDelete(ReferActivity.INFO_TYPE, 3, "城东菜场改造完工", "资讯收藏",
				ECInfoDetailsActivity.class, "info.entry", 2);
		listTapAndDelete(ReferActivity.SALE_TYPE, 1, "鸭血粉丝汤", "产品收藏",
				ECSupplyDetailsActivity.class, "intent.id", 1);
		listTapAndDelete(ReferActivity.BUY_TYPE, 2, "求购二手自行车", "求购收藏", null, null, 0);
		listTapAndDelete(ReferActivity.SHOP_TYPE, 4, "潮流服饰", "店铺收藏",
				ECShopsDetailsActivity.class, "intent.id", 2);
	}

	@Test
	public void backAsksForTheLoginStateAndNoKindClosesTheScreen() throws Exception {
		InfoActivityTest.logIn("2");
		ReferActivity a = open(ReferActivity.SHOP_TYPE);
		a.findViewById(R.id.ec_back).performClick();
		assertTrue(a.isFinishing());
		// Back closes the screen and sends the sw.login broadcast, the first broadcast recorded in
		// this test.
		assertEquals("sw.login", shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(0).getAction());

		// Built with no intent, so no kind is given and the screen finishes during setup.
		ReferActivity none = Robolectric.buildActivity(ReferActivity.class).setup().get();
		assertTrue(none.isFinishing());
	}
}
