/*
 * Request action whose parseJson builds a ProductNewDetailsResult and fills it through parseData
 * from the raw response text passed by the SoapAction base.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ProductNewDetailsResult;

public class ProductNewDetailAction extends SoapAction<ProductNewDetailsResult> {

	public ProductNewDetailAction(ACTION_TYPE aCTION_TYPE,String url) {
		super(aCTION_TYPE,url);
	}

	@Override
	protected ProductNewDetailsResult parseJson(String response) throws Exception {
		ProductNewDetailsResult result = new ProductNewDetailsResult();
		result.parseData(response);
		return result;
	}
	
}
