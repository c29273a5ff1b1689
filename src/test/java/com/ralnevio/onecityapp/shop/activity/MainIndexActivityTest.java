/*
 * Robolectric tests of the launcher screen against a SOAP stub shared by the whole class. They
 * cover taking a location fix, keeping a city's ids, server failure with and without an earlier
 * index, and the no-network dialog. A failing server is made by pointing the soap.url system
 * property at the port of a ServerSocket that was opened and closed at once. Each test restores
 * that property, and any stub data it edits, in a finally block, since later tests use the same
 * server.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.model.LbsItem;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class MainIndexActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void startShowsTheLoadingIconAndTakesALocationFix() throws Exception {
		WiseSiteApplication app = WiseSiteApplication.getContext();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		MainIndexActivity activity = Robolectric.buildActivity(MainIndexActivity.class).setup().get();

		// The loading icon shows while the home configuration is being fetched.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_icon).getVisibility());
		ShadowLocationManager locations = shadowOf((LocationManager) app
				.getSystemService(Context.LOCATION_SERVICE));
		// The screen must have registered a network-provider listener, or the simulated fix below
		// would reach nothing.
		assertFalse(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		TestSupport.waitFor(() -> Constants.LBS_LATITUDE == 30.5);
		assertEquals(114.3, Constants.LBS_LONGITUDE, 0);
		// The fix is also stored in the "lbs_data" preferences, as a string.
		assertEquals("114.3", app.getSharedPreferences("lbs_data", 0).getString("longitude", null));
	}

	/** A fix in Suzhou keeps the server's ids of its city and province, and requests name the city. */
	@Test
	@Config(shadows = ShadowSuzhouGeocoder.class)
	public void aFixInSuzhouKeepsItsIdsAndRequestsCarryTheCity() throws Exception {
		TestSupport.newProcess();
		WiseSiteApplication app = WiseSiteApplication.getContext();
		// Only coarse location is granted here, which is still enough for the network fix below.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		MainIndexActivity activity = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.30);
		fix.setLongitude(120.62);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		SharedPreferences lbs = app.getSharedPreferences("lbs_data", 0);
		// Waits for two things at once: the stored city id "12" and the launcher finishing.
		TestSupport.waitFor(() -> "12".equals(lbs.getString("cityid", null)) && activity.isFinishing());
		assertEquals("1", lbs.getString("provinceid", null));

		// the local services offered in Suzhou: those of its one shop
		JSONObject shop = server.getData().find("shops", "shopid", 3);
		// Moves shop 3 into city 12, so the Suzhou type list comes from that one shop; the finally
		// block moves it back to 11 for the other tests.
		shop.put("city_id", 12);
		try {
			ListView types = (ListView) Robolectric.buildActivity(LbsActivity.class).setup().get()
					.findViewById(R.id.listview);
			TestSupport.waitFor(() -> types.getAdapter() != null);
			assertEquals(1, types.getAdapter().getCount());
			assertEquals("购物", ((LbsItem) types.getAdapter().getItem(0)).getName());
		} finally {
			shop.put("city_id", 11);
		}
	}

	@Test
	public void whenTheServerFailsTheLastIndexOpensTheApp() throws Exception {
		TestSupport.newProcess();
		// The first run against the working stub leaves an index behind, and the second newProcess
		// then starts without it in memory.
		TestSupport.openMain();
		TestSupport.newProcess();
		// Binding to port 0 picks a free port; closing the socket right away leaves a port that
		// refuses connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("soap.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		try {
			MainIndexActivity activity = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
			TestSupport.waitFor(() -> activity.isFinishing());
			// With the server unreachable, the earlier index still opens the main container.
			assertEquals(ECMainContainerActivity.class.getName(),
					shadowOf((Activity) activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.setProperty("soap.url", server.getUrl());
		}
	}

	@Test
	public void withNothingCachedAFailedIndexShowsTheNetworkError() throws Exception {
		TestSupport.newProcess();
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		JSONObject app = server.getData().object("app");
		JSONObject sections = app.getJSONObject("sections");
		String[] urls = { "http://127.0.0.1:" + closed.getLocalPort() + "/", server.getUrl() };
		try {
			// an unreachable server, then a server that fails on the request (a SOAP fault)
			app.remove("sections");
			for (String url : urls) {
				System.setProperty("soap.url", url);
				// The toast shadow is reset on each pass, so the latest toast belongs to the
				// current attempt.
				ShadowToast.reset();
				MainIndexActivity activity = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
				TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
				assertEquals(activity.getString(R.string.netword_error), ShadowToast.getTextOfLatestToast());
				// With nothing cached, the launcher stays open after the error.
				assertFalse(activity.isFinishing());
			}
		} finally {
			app.put("sections", sections);
			System.setProperty("soap.url", server.getUrl());
		}
	}

	@Test
	public void withoutNetworkTheDialogOffersToLeave() {
		WiseSiteApplication app = WiseSiteApplication.getContext();
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the manager reports is marked disconnected before the screen is built.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false,
					NetworkInfo.State.DISCONNECTED));
		}
		MainIndexActivity activity = Robolectric.buildActivity(MainIndexActivity.class).setup().get();

		// The loading icon is hidden once the no-network dialog shows instead.
		assertEquals(View.GONE, activity.findViewById(R.id.loading_icon).getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("手机网络有问题哦！",
				((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		TextView leave = (TextView) dialog.findViewById(R.id.cancel_btn);
		assertEquals("退出", leave.getText().toString());
		assertEquals("重连", ((TextView) dialog.findViewById(R.id.confirm_btn)).getText().toString());

		// The cancel button is the one that leaves, and it finishes the launcher.
		leave.performClick();
		assertTrue(activity.isFinishing());
	}
}
