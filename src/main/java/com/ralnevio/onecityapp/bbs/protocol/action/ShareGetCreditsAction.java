/*
 * Request sent after a share: the setters add the userid, share_type and target_id JSON
 * parameters, and parseJson returns a ShareGetCreditsResult built from the reply text.
 */
package com.ralnevio.onecityapp.bbs.protocol.action;

import com.ralnevio.onecityapp.bbs.protocol.result.ShareGetCreditsResult;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

public class ShareGetCreditsAction extends SoapAction<ShareGetCreditsResult>{

	public ShareGetCreditsAction(ACTION_TYPE actionType, String apiName) {
		super(actionType, apiName);
	}

	@Override
	protected ShareGetCreditsResult parseJson(String jsonText) throws Exception {
		ShareGetCreditsResult result = new ShareGetCreditsResult();
		result.parseData(jsonText);
		return result;
	}
	
	public void setUserId(int id){
		addJsonParam("userid",id);
	}
	
	/**
	 * 设置分享类型
	 * @param type
	 */
	public void setShareType(int type){
		addJsonParam("share_type", type);
	}
	
	public void setTargetId(int id){
		addJsonParam("target_id", id);
	}
}
