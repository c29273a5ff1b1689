/*
 * Checks the delivery address list for user zhangsan, id 1, against the shared SOAP server. The
 * default address shows first with its mark; choosing another address makes it the default and
 * moves it to the top; deleting an address needs a confirm dialog. Before each test, the addresses
 * table is restored from the copy taken when the server started, so one test's edits do not reach
 * the next. The public helpers read rows as on-screen list children, so all rows must fit on the
 * screen size the class configures.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.soap.SoapServer;

/** zhangsan's addresses (seed): 1 中山路18号 (default), 2 江东中路98号. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class AddressListActivityTest {

	private static SoapServer server;
	private static String seedAddresses;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		// A serialized copy of the seeded addresses, taken once before any test changes them.
		seedAddresses = server.getData().list("addresses").toString();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() throws Exception {
		TestSupport.newProcess();
		TestSupport.restore(server, "addresses", seedAddresses);
		LoginEntity user = new LoginEntity();
		user.id = "1";
		user.username = "zhangsan";
		// Every test runs as user 1, zhangsan, who owns the seeded addresses.
		DataCache.getInstance().put("isLogined", user);
	}

	/** The address list as the profile screen opens it (no extras), once its rows show. */
	public static AddressListActivity openAddresses(int rows) throws Exception {
		AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class,
				new Intent(WiseSiteApplication.getContext(), AddressListActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.address_lv);
		// Waits for laid-out child views rather than adapter items, so the row helpers have views
		// to read.
		TestSupport.waitFor(() -> list.getChildCount() == rows);
		return screen;
	}

	public static View row(AddressListActivity screen, int position) {
		// The position is a child index among the visible rows, not an adapter position.
		return ((ListView) screen.findViewById(R.id.address_lv)).getChildAt(position);
	}

	public static String address(AddressListActivity screen, int position) {
		return ((TextView) row(screen, position).findViewById(R.id.item_address)).getText().toString();
	}

	@Test
	public void theListShowsTheDefaultFirstAndSetsAnotherDefaultAndDeletes() throws Exception {
		AddressListActivity screen = openAddresses(2);
		assertEquals("收货地址：江苏省南京市玄武区  中山路18号", address(screen, 0));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.address_default).getVisibility());
		assertEquals(View.GONE, row(screen, 1).findViewById(R.id.address_default).getVisibility());
		SharedPreferences saved = WiseSiteApplication.getContext().getSharedPreferences("orderAddress", 0);
		// Opening the list saves the default address id, 1, in the orderAddress preferences.
		assertEquals("1", saved.getString("address_id", ""));

		row(screen, 1).findViewById(R.id.check_img).performClick();
		// Making address 2 the default moves it to the top, saves 2 as the id, and sets its
		// default_flag on the server.
		TestSupport.waitFor(() -> address(screen, 0).endsWith("江东中路98号"));
		assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.address_default).getVisibility());
		assertEquals("2", saved.getString("address_id", ""));
		assertEquals(1, server.getData().find("addresses", "address_id", 2).getInt("default_flag"));

		// After the reorder, row 1 is address 1, so this delete removes address 1, as the server
		// check below confirms.
		row(screen, 1).findViewById(R.id.address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		ListView list = (ListView) screen.findViewById(R.id.address_lv);
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals(null, server.getData().find("addresses", "address_id", 1));
	}

	/** Deleting the default address, then going back to the order hands it no address. */
	@Test
	public void backToTheOrderAfterDeletingTheDefaultReturnsNoAddress() throws Exception {
		AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class,
				new Intent(WiseSiteApplication.getContext(), AddressListActivity.class).putExtra("isOrderSubmit", true))
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.address_lv);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		// Row 0 is the default address, 1, which leaves 江东中路98号 as the only row.
		row(screen, 0).findViewById(R.id.address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals("收货地址：江苏省南京市建邺区  江东中路98号", address(screen, 0));
		screen.findViewById(R.id.recommend_shop_back).performClick();
		assertTrue(screen.isFinishing());
		// Opened for an order, going back after the default was deleted returns RESULT_CANCELED
		// and saves has_default_address as false.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		SharedPreferences saved = WiseSiteApplication.getContext().getSharedPreferences("orderAddress", 0);
		assertFalse(saved.getBoolean("has_default_address", true));
	}
}
