/*
 * Robolectric tests run PushService against a SOAP stub server that is started once for the whole
 * class. Before each test the process is reset and the device's Android ID is set to "dev-1". Each
 * test starts the service, directly or through broadcasts, and waits until the server has a device
 * row for that ID. Most then force a poll and check the notification, the message list it opens,
 * or the server's data. After each test the service is destroyed and the server rows the tests
 * change are put back.
 */
package com.ralnevio.onecityapp.shop.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.shop.activity.NotificationActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.soap.SoapServer;

/** The push service, its boot receiver, and the message list its notification opens. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * Static, so every test works on the same server data; stopService must undo each test's
	 * changes.
	 */
	private static SoapServer server;
	/**
	 * Stays null in the boot test, which never builds the service itself, so stopService checks
	 * for null before destroying.
	 */
	private ServiceController<PushService> service;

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
		// Every device lookup and the cleanup find the registration row by this uuid.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
	}

	@After
	public void stopService() throws Exception {
		if (service != null) {
			service.destroy();
		}
		// Removes the registration so the next test waits for a new one, and marks message 2
		// unread again, since the tap test and readMessagesMakeNoNotification both set its read
		// flag to 1.
		server.getData().remove("devices", "uuid", "dev-1");
		server.getData().find("push_messages", "id", 2).put("read", 0);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The service's poll, which its timer runs every 150 s (the first after 15 s). */
	private void poll() {
		// Calling the poll through reflection means a test need not wait the 15 s for the timer.
		ReflectionHelpers.callInstanceMethod(service.get(), "downloadData");
	}

	private void startService() throws Exception {
		service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// Waiting for the device row means each later poll runs after registration has reached the
		// server.
		TestSupport.waitFor(() -> server.getData().find("devices", "uuid", "dev-1") != null);
	}

	@Test
	public void aNewMessageBecomesANotificationThatOpensTheListWhereATapOpensItsLink() throws Exception {
		startService();
		assertEquals(36, server.getData().find("devices", "uuid", "dev-1").getInt("menhu_id"));

		poll();
		TestSupport.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("老城南灯会下月开幕", shadowOf(n).getContentText().toString());
		// The poll has set the service's static flag for unread messages.
		assertTrue(PushService.HAVINGNEW);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

		NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The list fills only after a load that can finish after setup(); both stub messages are
		// expected.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("老城南灯会下月开幕", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("2015-06-16 18:00:00", ((TextView) first.findViewById(R.id.snipping)).getText().toString());

		// Tapping a row starts a VIEW intent for the message's link and marks that message read on
		// the server.
		first.performClick();
		Intent link = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("http://www.example.com/lantern"), link.getData());
		TestSupport.waitFor(() -> server.getData().find("push_messages", "id", 2).getInt("read") == 1);
	}

	@Test
	public void readMessagesMakeNoNotification() throws Exception {
		server.getData().find("push_messages", "id", 2).put("read", 1);
		startService();
		poll();
		// Nothing can be waited for when the check is that nothing appears, so the test sleeps,
		// then calls waitFor with a condition that is already true, and only then counts the
		// notifications.
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}

	@Test
	public void bootStartsTheServiceAndTheAlarmRegistersTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestSupport.waitFor(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());

		// This custom action is the service's alarm; the registration it sends carries menhu_id 36
		// and phone_type 1.
		app.sendBroadcast(new Intent("android.alarm.wise.action"));
		TestSupport.waitFor(() -> server.getData().find("devices", "uuid", "dev-1") != null);
		JSONObject device = server.getData().find("devices", "uuid", "dev-1");
		assertEquals(36, device.getInt("menhu_id"));
		assertEquals(1, device.getInt("phone_type"));
	}

	/** On a device with no mobile network (Wi-Fi only), a connectivity change leaves the service running. */
	@Test
	public void aConnectivityChangeOnADeviceWithoutMobileNetworkKeepsTheServiceGoing() throws Exception {
		startService();
		Application app = RuntimeEnvironment.getApplication();
		// A null network info for TYPE_MOBILE stands for a device with no mobile radio. The
		// notification after the poll shows that the service kept running through the connectivity
		// broadcast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		poll();
		TestSupport.waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
	}
}
