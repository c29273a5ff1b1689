/*
 * Submits a comment. The subject, type, sender IP, member id and message text are sent under the
 * snake-case keys "subject_id", "type", "ip_address", "member_id" and "message". The reply is
 * parsed into an ECSubmitCommentsResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECSubmitCommentsResult;

public class ECSubmitCommentsAction extends SoapAction<ECSubmitCommentsResult> {

	public ECSubmitCommentsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ECSubmitCommentsResult parseJson(String response) throws Exception {
		ECSubmitCommentsResult result=new ECSubmitCommentsResult();
		result.parseData(response);
		return result;
	}
	
	public void setSubjectId(String id){
		addJsonParam("subject_id", id);
	}
	
	public void setType(int type){
		addJsonParam("type", type);
	}
	
	public void setIpAddress(String ip){
		addJsonParam("ip_address", ip);
	}
	public void setMemberId(int useId){
		addJsonParam("member_id", useId);
	}
	
	public void setMessage(String message){
		addJsonParam("message", message);
	}

}
