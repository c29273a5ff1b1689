/*
 * Stand-in for the app's WeChat Pay wrapper (com.ralnevio.wanbotongcheng.wxapi.WXpay) around the
 * WeChat payment SDK, which cannot be had. No payment is made: the order stays unpaid and the
 * user is told so with a Toast, the way the caller reports outcomes.
 */
package com.ralnevio.wanbotongcheng.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevio.onecityapp.shop.model.WeiXin;

public class WXpay {

	public void pay(final Activity activity, String amount, String body, String orderId, WeiXin weixin) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "微信支付不可用，订单未支付", Toast.LENGTH_LONG).show();
			}
		});
	}
}
