/*
 * On a connectivity-change broadcast, asks the ConnectivityManager for the active network and
 * shows a toast. The toast names the network's type and extra info for type values 1, 9 and 0, or
 * says the network is down when there is no active network or it is not available.
 */
package com.ralnevio.onecityapp.bbs.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevio.onecityapp.utils.Util;

public class ConnectNetReceiver extends BroadcastReceiver {

	private NetworkInfo netInfo;
	private ConnectivityManager mConnectivityManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored; both fields are fetched again on each matching broadcast
		// rather than kept from earlier ones.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = mConnectivityManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable()) {
				String typeName = netInfo.getTypeName();
				String netName = netInfo.getExtraInfo();
				// netInfo.getType()获取网络类型
				if (netInfo.getType() == 1) {
					Util.toast(context, "已连接到了" + typeName + "网络 “" + netName + "”");
				} else if (netInfo.getType() == 9) {
					Util.toast(context, "已连接到了" + typeName + "网络 “" + netName + "”");
				} else if (netInfo.getType() == 0) {
					Util.toast(context, "已连接到了" + typeName + "网络 “" + netName + "”");
				}
			} else {
				Util.toast(context, "网络断开了, 请连接网络!");
			}

		}
	}
}
