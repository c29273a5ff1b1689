/*
 * Robolectric tests of the notification screen's message list against a SOAP stub shared by the
 * class. Each test starts from a new process, and the messages shown depend on the device id
 * written to Settings.Secure before the screen is built. The offline test points soap.url at an
 * unreachable port and restores it in finally.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.soap.SoapServer;

/** The rules of NotificationActivity's message list (its job runs in PushServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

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

	private static ListView open(String device) throws Exception {
		// Written before the screen is built, so the request the screen makes carries this id; the
		// two ids used get different lists.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		return (ListView) a.findViewById(R.id.list);
	}

	private static String title(ListView rows, int row) {
		// Builds a fresh row view, which holds the title view the test reads.
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void aDeviceSeesItsOwnMessagesAndOnlyThoseWithALinkCanBeTapped() throws Exception {
		ListView rows = open("other-device");
		// "other-device" receives three messages.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("您关注的商家有新品", title(rows, 0));
		View noLink = rows.getAdapter().getView(0, null, rows);
		// A message with no link hides its arrow and its row has no click listener.
		assertEquals(View.INVISIBLE, noLink.findViewById(R.id.right_arrow).getVisibility());
		assertFalse(noLink.hasOnClickListeners());
		View withLink = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, withLink.findViewById(R.id.right_arrow).getVisibility());
		assertTrue(withLink.hasOnClickListeners());

		ListView another = open("dev-2");
		// "dev-2" receives two messages, with a different first title.
		TestSupport.waitFor(() -> another.getAdapter().getCount() == 2);
		assertEquals("老城南灯会下月开幕", title(another, 0));
	}

	@Test
	public void withoutTheServerTheLastListLoadedIsShown() throws Exception {
		ListView rows = open("dev-2");
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
		String url = System.getProperty("soap.url");
		// Port 1 on the local host refuses the connection, so the screen cannot reach the server.
		System.setProperty("soap.url", "http://127.0.0.1:1/openapi/soap/apiserver.php?wsdl");
		try {
			ListView offline = open("dev-2");
			// The offline screen shows the same two rows that the online load just before it got.
			TestSupport.waitFor(() -> offline.getAdapter().getCount() == 2);
			assertEquals("老城南灯会下月开幕", title(offline, 0));
		} finally {
			System.setProperty("soap.url", url);
		}
	}
}
