/*
 * Requests the detail of one yellow-page entry by sending its shop id string under "shopid", and
 * parses the reply into an ECYellowPageDetailResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECYellowPageDetailResult;

public class ECYellowPageDetailAction extends SoapAction<ECYellowPageDetailResult> {

	public ECYellowPageDetailAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ECYellowPageDetailResult parseJson(String response) throws Exception {
		ECYellowPageDetailResult result=new ECYellowPageDetailResult();
		result.parseData(response);
		return result;
	}
	public void setShopId(String id){
		addJsonParam("shopid", id);
	}

}
