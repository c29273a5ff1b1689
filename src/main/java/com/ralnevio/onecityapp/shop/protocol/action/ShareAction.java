/*
 * Share request: setUserId, setShareType and setTargetId add the userid, share_type and target_id
 * JSON parameters, and parseJson fills a ShareResult from the reply.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShareResult;

public class ShareAction extends SoapAction<ShareResult> {

	public ShareAction(ACTION_TYPE aCTION_TYPE,String api) {
		super(aCTION_TYPE,api);
	}

	@Override
	protected ShareResult parseJson(String response) throws Exception {
		ShareResult sr = new ShareResult();
		sr.parseData(response);
		return sr;
	}
	
	public void setUserId(String userId){
		addJsonParam("userid", userId);
	}
	
	/**
	 * The share type is sent as an int, not as text.
	 */
	public void setShareType(int type){
		addJsonParam("share_type", type);
	}
	
	public void setTargetId(String targetId){
		addJsonParam("target_id", targetId);
	}

}
