/*
 * Runs under Robolectric, so activities are built in-process and the main looper advances only
 * when TestSupport.waitFor idles it. Every address and the saved login are set before the first
 * activity is built. Each waitFor then gives the app's background answers time to arrive, and the
 * finally block shuts both servers down even when an assertion fails or a wait times out.
 */
package com.ralnevio.onecityapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.AccountAnswer;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.MainIndexActivity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.soap.SoapServer;
import stubs.socket.SocketServer;

/**
 * The start harness (README): starts the stand-in servers on free local ports, points the app at
 * them, keeps the first member's login where the login screen saves it (a login of an earlier
 * run), launches MainIndexActivity as the system does, runs it until the main screen is started,
 * and prints what the main screen shows and the socket server's answer to the member's JOIN.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// startSoap also sets the soap.url property to this server.
		SoapServer soap = TestSupport.startSoap();
		System.setProperty("upload.url", soap.getUploadUrl());
		// Port 0 lets the system choose a free port, which is read back after start.
		SocketServer socket = new SocketServer(0, soap.getData());
		socket.start();
		System.setProperty("socket.host", "127.0.0.1");
		System.setProperty("socket.port", String.valueOf(socket.getPort()));
		// The first entry in the server's users list is the member whose login is saved.
		JSONObject member = soap.getData().all("users").get(0);
		// commit writes synchronously, so the values are in place before the loading screen reads
		// them.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE).edit()
				.putString("userName", member.getString("username"))
				.putString("userPassWord", member.getString("userpass")).commit();
		try {
			MainIndexActivity loading = Robolectric.buildActivity(MainIndexActivity.class).setup()
					.get();
			System.out.println("loading screen shows; waiting for getindex ...");
			final Intent[] next = new Intent[1];
			// The one-element array lets the lambda hand the started intent back; waitFor gives up
			// after 20 s.
			TestSupport.waitFor(() -> (next[0] = shadowOf((Activity) loading).getNextStartedActivity()) != null);
			assertEquals(ECMainContainerActivity.class.getName(), next[0].getComponent().getClassName());

			// Built from the recorded intent, so its extras reach the main screen.
			ECMainContainerActivity main = Robolectric.buildActivity(ECMainContainerActivity.class,
					next[0]).setup().get();
			// A condition that holds at once just idles the main looper one 50 ms slice, letting
			// posted work run.
			TestSupport.waitFor(() -> true);
			System.out.println("main screen tabs:");
			for (int id : new int[] { R.id.tab_home_txt, R.id.tab_discovery_txt, R.id.tab_bbs_txt,
					R.id.tab_my_txt }) {
				System.out.println("  [" + ((TextView) main.findViewById(id)).getText() + "]");
			}
			System.out.println("first tab shows:");
			print(main.findViewById(R.id.container), "  ");
			// Waits until the socket answer has been stored in DataCache under this key.
			TestSupport.waitFor(() -> DataCache.getInstance().get("protubufJoin") != null);
			AccountAnswer join = (AccountAnswer) DataCache.getInstance().get("protubufJoin");
			System.out.println("socket JOIN answered: " + join.getName() + " (" + join.getUserName() + ", id "
					+ join.getUserId() + ")");
		} finally {
			soap.stop();
			socket.stop();
		}
	}

	private static void print(View view, String indent) {
		// Skips the whole subtree of any view that is not VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Every non-empty TextView is printed; the indent is the same at every depth.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
