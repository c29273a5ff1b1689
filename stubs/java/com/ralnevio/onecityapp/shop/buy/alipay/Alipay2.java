/*
 * Stand-in for the app's Alipay wrapper (com.ralnevio.onecityapp.shop.buy.alipay.Alipay2) around
 * the Alipay payment SDK, which cannot be had. No payment is made: the order stays unpaid and the
 * user is told so with a Toast, the way the caller reports outcomes.
 */
package com.ralnevio.onecityapp.shop.buy.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevio.onecityapp.shop.model.PayOrder;

public class Alipay2 {

	public void pay(final Activity activity, String payInfo, PayOrder order, int orderId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "支付宝支付不可用，订单未支付", Toast.LENGTH_LONG).show();
			}
		});
	}
}
