/*
 * Request action whose parseJson builds a ShopDetailsNewResult and fills it through parseData from
 * the raw response text passed by the SoapAction base.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShopDetailsNewResult;

public class ShopDetailsNewAction  extends SoapAction<ShopDetailsNewResult>{

	public ShopDetailsNewAction(ACTION_TYPE aCTION_TYPE, String requestUrl) {
		super(aCTION_TYPE, requestUrl);
	}

	@Override
	protected ShopDetailsNewResult parseJson(String response) throws Exception {
		ShopDetailsNewResult result = new ShopDetailsNewResult();
		result.parseData(response);
		return result;
	}

}
