/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.*), which cannot be had. No WeChat app and no
 * payment service are reached and nothing is paid: a payment request is answered, as WeChat answers
 * by opening the app's <package>.wxapi.WXPayEntryActivity, with a failed PayResp (ERR_COMM), so the
 * order stays unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandIn(context);
	}

	private static final class StandIn implements IWXAPI {
		private static final String COMMAND = "_wxapi_command_type";
		private static final String ERR_CODE = "_wxapi_baseresp_errcode";
		private static final String ERR_STR = "_wxapi_baseresp_errstr";
		private static final String TRANSACTION = "_wxapi_baseresp_transaction";
		private static final String PREPAY_ID = "_wxapi_payresp_prepayid";
		private static final String EXT_DATA = "_wxapi_payresp_extdata";

		private final Context context;
		private String registered;

		StandIn(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			registered = appId;
			return appId != null && appId.length() > 0;
		}

		/** A valid payment of the registered app: answered by opening the entry activity. */
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq) || !req.checkArgs() || !((PayReq) req).appId.equals(registered)) {
				return false;
			}
			PayReq pay = (PayReq) req;
			Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
			answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			answer.putExtra(ERR_STR, "微信支付服务不可用，未付款");
			answer.putExtra(TRANSACTION, pay.transaction);
			answer.putExtra(PREPAY_ID, pay.prepayId);
			answer.putExtra(EXT_DATA, pay.extData);
			context.startActivity(answer);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(ERR_STR);
			resp.transaction = intent.getStringExtra(TRANSACTION);
			resp.prepayId = intent.getStringExtra(PREPAY_ID);
			resp.extData = intent.getStringExtra(EXT_DATA);
			handler.onResp(resp);
			return true;
		}
	}
}
