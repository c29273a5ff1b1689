/*
 * Sends a request of the caller-given type and method through SoapAction and parses the reply into
 * a GoodsAttrResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.GoodsAttrResult;

public class GoodsAttrAction extends SoapAction<GoodsAttrResult> {

	public GoodsAttrAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected GoodsAttrResult parseJson(String response) throws Exception {
		GoodsAttrResult lr = new GoodsAttrResult();
		lr.parseData(response);

		return lr;
	}
}
