/*
 * Typed SoapAction with int userid and app_type parameters; parseJson fills a fresh
 * NotificationResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.NotificationResult;

public class NotificatoinListAction extends SoapAction<NotificationResult> {

	public NotificatoinListAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
	}

	@Override
	protected NotificationResult parseJson(String json) throws Exception {
		NotificationResult cvr = new NotificationResult();
		cvr.parseData(json);
		return cvr;
	}

	/**
	 * Despite its name, this setter writes the userid key, and it takes an int.
	 */
	public void setMemberId(int userid) {
		addJsonParam("userid", userid);
	}

	/**
	 * The app type is sent as an int under app_type.
	 */
	public void setAppType(int appType) {
		addJsonParam("app_type", appType);
	}

}
