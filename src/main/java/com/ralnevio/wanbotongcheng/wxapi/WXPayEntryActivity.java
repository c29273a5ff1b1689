/*
 * The WeChat SDK's handleIntent reads the intent that WeChat sends and calls onResp on this
 * activity. onResp reports the payment outcome and then finishes. onNewIntent routes a later
 * intent the same way when this activity is reused.
 */
package com.ralnevio.wanbotongcheng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.shop.activity.OrderSubmitActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：WeChat opens <package>.wxapi.WXPayEntryActivity with the payment's outcome.
 * Paid: the confirmation screen that started the payment closes with result 202. Otherwise the
 * order stays unpaid and the user is told so. This screen shows nothing itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constants.APP_ID is the app id that WXpay.pay stored from the prepay answer.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// When the SDK does not handle the intent, onResp will not be called, so the screen closes
		// here.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent now being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types show nothing, but the screen still finishes below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				// The confirmation screen is reached through its static instance; if it is null,
				// only the message is shown.
				OrderSubmitActivity submit = OrderSubmitActivity.orderSubmitInstanse;
				if (submit != null) {
					submit.setResult(202);
					submit.exit();
				}
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(this, "支付已取消，订单未支付", Toast.LENGTH_LONG).show();
			} else {
				// WeChat's error text is added after a colon only when it is present and
				// non-empty.
				Toast.makeText(this, "支付失败，订单未支付" + (resp.errStr == null || resp.errStr.isEmpty() ? "" : "：" + resp.errStr),
						Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}
}
