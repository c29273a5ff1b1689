/*
 * Stand-in for the ShareSDK framework's cn.sharesdk.framework.ShareSDK. Sharing goes through
 * Android's own share sheet (see OnekeyShare), which needs no set-up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	/**
	 * Nothing to set up: the system share sheet needs no app key or platform list.
	 */
	public static void initSDK(Context context) {
	}
}
