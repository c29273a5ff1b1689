/*
 * Checks the connectivity receiver by faking the active network, broadcasting a connectivity
 * change and reading the toast it leaves. toastAfterChange resets toasts first, so a null result
 * means the receiver showed none. network builds a connected NetworkInfo with a chosen type, type
 * name and extra info.
 */
package com.ralnevio.onecityapp.bbs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The manifest's receiver of connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class ConnectNetReceiverTest {

	private static String toastAfterChange(NetworkInfo active) {
		Context context = WiseSiteApplication.getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo stands for no active network.
		shadowOf(cm).setActiveNetworkInfo(active);
		// Without this reset, a toast from an earlier call would be read as this one's.
		ShadowToast.reset();
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivery of the broadcast and its toast happen on the main looper, so it is drained
		// before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static NetworkInfo network(int type, String typeName, String extra) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// The toast quotes the extra info as given: a name already in quotes keeps them, and null
		// prints as "null".
		shadowOf(info).setExtraInfo(extra);
		ReflectionHelpers.setField(info, "mTypeName", typeName); // the system names each type
		return info;
	}

	@Test
	public void losingTheNetworkShowsTheToast() {
		assertEquals("网络断开了, 请连接网络!", toastAfterChange(null));
	}

	@Test
	public void wifiMobileAndEthernetNameTheNetworkOtherTypesSayNothing() {
		assertEquals("已连接到了WIFI网络 “\"home\"”",
				toastAfterChange(network(ConnectivityManager.TYPE_WIFI, "WIFI", "\"home\"")));
		assertEquals("已连接到了MOBILE网络 “cmnet”",
				toastAfterChange(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "cmnet")));
		assertEquals("已连接到了ETHERNET网络 “null”",
				toastAfterChange(network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", null)));
		// Bluetooth is connected too, yet the receiver shows no toast.
		assertNull(toastAfterChange(network(ConnectivityManager.TYPE_BLUETOOTH, "BLUETOOTH", "pan")));
	}
}
