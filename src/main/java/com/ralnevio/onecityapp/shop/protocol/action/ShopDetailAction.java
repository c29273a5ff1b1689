/*
 * Action that yields a ShopDetailResult; parseJson does not read the response text but calls parse
 * with null and returns the object.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShopDetailResult;

public class ShopDetailAction extends SoapAction<ShopDetailResult> {

	public ShopDetailAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
		
	}

	@Override
	protected ShopDetailResult parseJson(String response) throws Exception {
		ShopDetailResult item = new ShopDetailResult();
		item.parse(null);
		return item;
	}


}
