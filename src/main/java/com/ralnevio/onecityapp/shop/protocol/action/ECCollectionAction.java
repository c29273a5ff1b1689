/*
 * Sends a collection request built from a type ("type"), a subject id ("subjectid") and a user id
 * ("userId") and parses the reply into an ECCollectionResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECCollectionResult;

public class ECCollectionAction extends SoapAction<ECCollectionResult> {

	public ECCollectionAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ECCollectionResult parseJson(String response) throws Exception {
		ECCollectionResult result = new ECCollectionResult();
		result.parseData(response);
		return result;
	}
	
	public void setType(int type){
		addJsonParam("type", type);
	}
	
	public void setSubjectId(String id){
		addJsonParam("subjectid", id);
	}
	
	/**
	 * The key is camel-cased "userId", unlike the lower-case "subjectid".
	 */
	public void setUserId(String id){
		addJsonParam("userId", id);
	}

}
