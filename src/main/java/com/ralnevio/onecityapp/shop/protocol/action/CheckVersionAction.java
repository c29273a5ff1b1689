/*
 * Sends the app's version string under the key "version" and parses the reply into a
 * CheckVersionResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CheckVersionResult;

public class CheckVersionAction  extends SoapAction<CheckVersionResult>{

	public CheckVersionAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CheckVersionResult parseJson(String response) throws Exception {
		CheckVersionResult cvr=new CheckVersionResult();
		cvr.parseData(response);
		return cvr;
	}
	
	/**
	 * Whatever string is given is passed through unchanged.
	 */
	public void setVerion(String version){
		addJsonParam("version", version);
	}

}
