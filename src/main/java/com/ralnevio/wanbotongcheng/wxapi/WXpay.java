package com.ralnevio.wanbotongcheng.wxapi;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.shop.model.WeiXin;
import com.ralnevio.onecityapp.utils.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器返回的预支付信息（WeiXin）发起支付。
 * The request is built from the prepay answer (app id, merchant id, prepay id, nonce, time, sign)
 * with the order id as its extra data. WeChat answers by opening WXPayEntryActivity, which handles
 * the outcome.
 */
public class WXpay {

	public void pay(Activity activity, String amount, String body, String orderId, WeiXin weixin) {
		if (weixin == null || Util.isEmpty(weixin.appid) || Util.isEmpty(weixin.prepayid)) {
			Toast.makeText(activity, "获取微信支付信息失败，订单未支付", Toast.LENGTH_LONG).show();
			return;
		}
		Constants.APP_ID = weixin.appid;
		IWXAPI api = WXAPIFactory.createWXAPI(activity, weixin.appid);
		api.registerApp(weixin.appid);
		PayReq req = new PayReq();
		req.appId = weixin.appid;
		req.partnerId = weixin.partnerid;
		req.prepayId = weixin.prepayid;
		req.packageValue = Util.isEmpty(weixin.Sign_package) ? "Sign=WXPay" : weixin.Sign_package;
		req.nonceStr = weixin.noncestr;
		req.timeStamp = weixin.timestamp;
		req.sign = weixin.sign;
		req.extData = orderId;
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "无法打开微信支付，订单未支付", Toast.LENGTH_LONG).show();
		}
	}
}
