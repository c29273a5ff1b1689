package com.ralnevio.onecityapp.shop.buy.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralnevio.onecityapp.shop.model.PayOrder;

/**
 * 支付宝支付：把已签名的订单串交给支付宝 SDK，并处理支付结果。
 * The SDK call blocks, so it runs on a worker thread; the outcome is shown on the screen's thread.
 * Paid (9000): the confirmation screen closes with result 202 (My orders reloads on it). Any other
 * answer leaves the order unpaid and the screen open, so the user may pay it later from My orders.
 */
public class Alipay2 {

	public static final String PAID = "9000";
	public static final String PROCESSING = "8000";
	public static final String CANCELLED = "6001";

	public void pay(final Activity activity, final String payInfo, final PayOrder order, final int orderId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo, true);
				final String status = field(result, "resultStatus");
				final String memo = field(result, "memo");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						outcome(activity, status, memo, order);
					}
				});
			}
		}, "alipay-" + orderId).start();
	}

	private static void outcome(Activity activity, String status, String memo, PayOrder order) {
		if (PAID.equals(status)) {
			Toast.makeText(activity, "支付成功，已付 ¥" + order.getGoodsAmount(), Toast.LENGTH_LONG).show();
			activity.setResult(202);
			activity.finish();
		} else if (PROCESSING.equals(status)) {
			Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_LONG).show();
		} else if (CANCELLED.equals(status)) {
			Toast.makeText(activity, "支付已取消，订单未支付", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "支付失败，订单未支付" + (memo.length() > 0 ? "：" + memo : ""),
					Toast.LENGTH_LONG).show();
		}
	}

	/** The value of key={value} in the SDK's answer, or "". */
	static String field(String result, String key) {
		String start = key + "={";
		int from = result == null ? -1 : result.indexOf(start);
		if (from < 0) {
			return "";
		}
		from += start.length();
		int to = result.indexOf("}", from);
		return to < 0 ? "" : result.substring(from, to);
	}
}
