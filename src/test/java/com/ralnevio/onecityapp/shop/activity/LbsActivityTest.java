/*
 * Robolectric tests of the local-services screens, run against a SOAP stub server that is started
 * once for the class and stopped after it. Before each test, the city and position statics in
 * Constants are cleared, location permissions are granted and the launcher is run. The same
 * clearing runs again after each test, so the statics do not carry over between tests. Screens are
 * chained by hand: an intent read from one screen's shadow is passed to buildActivity for the
 * next, and a picked result is handed back with receiveResult.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.protocol.result.Adv;
import com.ralnevio.wanbotongcheng.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

/** Local services: the city picker (LbsAreaActivity), the types (LbsActivity), the shops (LbsShopsActivity). */
@RunWith(RobolectricTestRunner.class)
public class LbsActivityTest {

	/**
	 * Static because JUnit's class-level hooks are static; every test in the class shares this one
	 * server.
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

	/** The app has started (LbsActivity needs its home configuration), with no city and no fix. */
	@Before
	public void start() throws Exception {
		// noCity also runs after each test; running it here as well clears values that another
		// test class may have left in Constants before this class began.
		noCity();
		// Granted before any screen is built, because the tests later feed location fixes to the
		// screens.
		shadowOf(WiseSiteApplication.getContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		startApp();
	}

	/**
	 * The launcher as the system runs it: it loads the home configuration, opens the main screen
	 * and is paused (its own location client stops).
	 */
	private static void startApp() throws Exception {
		TestSupport.newProcess();
		ActivityController<MainIndexActivity> loading = Robolectric.buildActivity(MainIndexActivity.class).setup();
		// Only the fact that some screen was started matters here; getNextStartedActivity removes
		// that intent from the shadow's queue as it reads it.
		TestSupport.waitFor(() -> shadowOf((Activity) loading.get()).getNextStartedActivity() != null);
		loading.pause().stop();
	}

	@After
	public void noCity() {
		// These four values together mean "no city and no fix"; a latitude and longitude of zero
		// is also what the levels test passes to mean no position.
		Constants.LBS_CITY = "";
		Constants.LBS_CITYID = "";
		Constants.LBS_LATITUDE = 0;
		Constants.LBS_LONGITUDE = 0;
	}

	/** The texts (view id) of the rows, as the list's adapter builds them. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check makes a list with no adapter read as empty, so expect with no texts would
		// match it.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView with a null convertView builds a fresh row on each call, so the texts come
			// from the adapter's binding rather than from rows already laid out; each row must
			// hold a TextView with the given id.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static void expect(Activity a, int list, int id, String... texts) throws Exception {
		ListView view = (ListView) a.findViewById(list);
		// Compares the whole ordered list, so an extra, missing or reordered row fails; for
		// example, expecting three names fails while the adapter holds two.
		TestSupport.waitFor(() -> rows(view, id).equals(Arrays.asList(texts)));
	}

	private static void tap(Activity a, int list, int position) {
		ListView view = (ListView) a.findViewById(list);
		// Passes the position as the id as well, so the screen's item-click listener sees the same
		// index in both arguments.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	private static Intent started(Activity a, Class<?> screen) {
		// Each call consumes one started intent, so calling this twice on the same screen checks
		// two separate starts.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static LbsActivity openLbs(Intent intent) {
		// setup drives the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(LbsActivity.class, intent).setup().get();
	}

	@Test
	public void pickTheCityProvinceThenCityAndItHoldsAtTheNextStart() throws Exception {
		LbsActivity lbs = openLbs(new Intent());
		expect(lbs, R.id.listview, R.id.lbs_type, "美食", "购物", "酒店");
		lbs.findViewById(R.id.select_city).performClick();
		// The for-result intent is kept so that the same intent can be passed back to
		// receiveResult, matching the original request.
		ShadowActivity.IntentForResult pick = shadowOf(lbs).getNextStartedActivityForResult();
		assertEquals(LbsAreaActivity.class.getName(), pick.intent.getComponent().getClassName());

		LbsAreaActivity area = Robolectric.buildActivity(LbsAreaActivity.class, pick.intent).setup().get();
		expect(area, R.id.province_list, R.id.area_name, "江苏省", "浙江省");
		// The city list stays hidden until a province is tapped.
		assertEquals(View.INVISIBLE, area.findViewById(R.id.lbs_city_list).getVisibility());
		tap(area, R.id.province_list, 0);
		assertEquals(View.VISIBLE, area.findViewById(R.id.lbs_city_list).getVisibility());
		expect(area, R.id.city_list, R.id.area_name, "南京市", "苏州市");
		tap(area, R.id.city_list, 0);
		assertTrue(area.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
		Intent city = shadowOf(area).getResultIntent();
		// The first city of the first province carries id "11", the same cityId the other tests
		// pass as an extra.
		assertEquals("11", city.getStringExtra("cityId"));
		shadowOf(lbs).receiveResult(pick.intent, Activity.RESULT_OK, city);
		assertEquals("南京市", ((TextView) lbs.findViewById(R.id.lbs_city)).getText().toString());

		// The next start: nothing in memory, the application starts again.
		noCity();
		WiseSiteApplication.getContext().onCreate();
		startApp();
		assertEquals("南京市", Constants.LBS_CITY);
		// After the restart, the type list holds two rows instead of three.
		expect(openLbs(new Intent()), R.id.listview, R.id.lbs_type, "美食", "购物");
	}

	@Test
	public void browseTheServiceTypesAndTheShopsOfATypeNearestFirst() throws Exception {
		LbsActivity lbs = openLbs(new Intent().putExtra("cityId", "11"));
		expect(lbs, R.id.listview, R.id.lbs_type, "美食", "购物", "酒店");
		// Reads the description view of the second row, not its type name.
		assertEquals("服饰、数码、百货", rows((ListView) lbs.findViewById(R.id.listview), R.id.lbs_desc).get(1));

		// A fix near Xinjiekou reaches the screen through the Baidu location client.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(32.0400);
		fix.setLongitude(118.7840);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) lbs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The check uses ==, so the fix must reach the static with its value unchanged.
		TestSupport.waitFor(() -> Constants.LBS_LATITUDE == 32.0400);

		tap(lbs, R.id.listview, 1);
		Intent type = started(lbs, LbsShopsActivity.class);
		// The second row opens type id 2, so type ids are not row indexes.
		assertEquals(2, type.getIntExtra("lbsTypeId", 0));
		LbsShopsActivity shops = Robolectric.buildActivity(LbsShopsActivity.class, type).setup().get();
		assertEquals("购物", ((TextView) shops.findViewById(R.id.ec_title)).getText().toString());
		expect(shops, R.id.listview, R.id.title, "潮流服饰", "数码之家");
		// Distances under a kilometre are shown in metres with one decimal, and larger ones in
		// kilometres with three decimals.
		assertEquals(Arrays.asList("168.0m", "6.546km"), rows((ListView) shops.findViewById(R.id.listview), R.id.distance));

		tap(shops, R.id.listview, 1);
		// The second shop row opens the details screen for shop id 3.
		assertEquals(3, started(shops, ECShopsDetailsActivity.class).getIntExtra("intent.id", 0));
	}

	/**
	 * A levels extra opens its type's shops at once; far shops show as ">50km"; without a
	 * position there are none.
	 */
	@Test
	public void aLevelsPathOpensItsTypeAndDistancesNeedAPosition() throws Exception {
		// A position far from the city's shops, so every shop lies beyond the 50 km limit.
		Constants.LBS_LATITUDE = 31.2304;
		Constants.LBS_LONGITUDE = 121.4737;
		LbsActivity lbs = openLbs(new Intent().putExtra("cityId", "11")
				.putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(1))));
		// peek leaves the intent queued, so started can still read it on the next line.
		TestSupport.waitFor(() -> shadowOf(lbs).peekNextStartedActivity() != null);
		Intent type = started(lbs, LbsShopsActivity.class);
		// A levels list of [1] opens type 1 without a tap.
		assertEquals(1, type.getIntExtra("lbsTypeId", 0));
		LbsShopsActivity far = Robolectric.buildActivity(LbsShopsActivity.class, type).setup().get();
		expect(far, R.id.listview, R.id.distance, ">50km");

		// Reuses the same intent with both coordinates set to 0.0, which the shops screen takes as
		// no position.
		type.putExtra("latitude", 0.0).putExtra("longitude", 0.0);
		LbsShopsActivity nowhere = Robolectric.buildActivity(LbsShopsActivity.class, type).setup().get();
		// The absence of an adapter cannot be waited for, so a fixed sleep and a waitFor whose
		// condition is already true come before the assertion.
		Thread.sleep(200);
		TestSupport.waitFor(() -> true);
		assertEquals(null, ((ListView) nowhere.findViewById(R.id.listview)).getAdapter());
	}

	/** Restored in a new process (no home configuration), the screen still lists and opens the types. */
	@Test
	public void withoutTheHomeConfigurationTheTypesStillOpen() throws Exception {
		// A null home result stands for a process that has no home configuration loaded.
		WiseSiteApplication.getContext().setHomeResult(null);
		LbsActivity lbs = openLbs(new Intent());
		expect(lbs, R.id.listview, R.id.lbs_type, "美食", "购物", "酒店");
		tap(lbs, R.id.listview, 0);
		assertEquals(1, started(lbs, LbsShopsActivity.class).getIntExtra("lbsTypeId", 0));
	}

	/** A reload in a city without local services keeps the rows shown, and they still open. */
	@Test
	public void aReloadWithNoTypesKeepsTheShownRowsOpening() throws Exception {
		LbsActivity lbs = openLbs(new Intent());
		expect(lbs, R.id.listview, R.id.lbs_type, "美食", "购物", "酒店");
		// "999" is a city with no types; the main_lbs broadcast makes the screen reload for it.
		Constants.LBS_CITYID = "999";
		lbs.sendBroadcast(new Intent("main_lbs"));
		TestSupport.waitFor(() -> true);
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		// The third row still opens type 3 after the empty reload.
		tap(lbs, R.id.listview, 2);
		assertEquals(3, started(lbs, LbsShopsActivity.class).getIntExtra("lbsTypeId", 0));
	}

	/** Closing the screen stops its ad rotation and its reload receiver. */
	@Test
	public void closingTheScreenStopsTheAdRotationAndTheReceiver() throws Exception {
		// With an ad in the list, the screen starts its rotation thread, which the test then
		// checks is alive.
		WiseSiteApplication.getContext().getHomeResult().getLbs().getAdvs().add(new Adv());
		ActivityController<LbsActivity> lbs = Robolectric.buildActivity(LbsActivity.class, new Intent()).setup();
		// Read straight from the field, which this test can reach because it is in the same
		// package.
		Thread ads = lbs.get().mSlidAdvThread;
		assertTrue(ads.isAlive());
		lbs.pause().stop().destroy();
		// The one-second timeout turns a thread that never stops into a failed assertion instead
		// of a hung test.
		ads.join(1000);
		assertFalse(ads.isAlive());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("main_lbs")));
	}
}
