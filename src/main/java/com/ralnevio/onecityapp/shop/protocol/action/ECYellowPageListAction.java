/*
 * Requests a caller-chosen page of yellow-page entries, filtered by a string type sent as "ytype"
 * with the page number as "page". The reply is parsed into an ECYellowPageListResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECYellowPageListResult;

public class ECYellowPageListAction extends SoapAction<ECYellowPageListResult> {

	public ECYellowPageListAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	@Override
	protected ECYellowPageListResult parseJson(String response) throws Exception {
		ECYellowPageListResult result=new ECYellowPageListResult();
		result.parseData(response);
		return result;
	}
	
	public void setYType(String type){
		addJsonParam("ytype", type);
	}
	
	public void setPage(int page){
		addJsonParam("page", page);
	}
	
	
	
	

}
