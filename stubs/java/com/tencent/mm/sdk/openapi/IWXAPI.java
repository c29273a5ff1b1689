/* Stand-in for the WeChat Open SDK (com.tencent.mm.sdk.*), which cannot be had: the API object. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from the intent that opened the app's entry activity. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
