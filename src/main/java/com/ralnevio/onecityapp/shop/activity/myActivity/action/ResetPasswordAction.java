/*
 * Typed SoapAction with two string parameters, new_pass and mobile; parseJson fills a fresh
 * ResetPasswordResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ResetPasswordResult;

//重新设置密码
public class ResetPasswordAction extends SoapAction<ResetPasswordResult>{

	public ResetPasswordAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected ResetPasswordResult parseJson(String json) throws Exception {
		ResetPasswordResult result=new ResetPasswordResult();
		result.parseData(json);
		return result;
	}
	/**
	 * Only new_pass and mobile are added, with no old password or user id key, unlike
	 * ChangePasswordAction.
	 */
	public void setNewPass(String new_pass) {
		addJsonParam("new_pass", new_pass);
	}
	public void setMobile(String mobile) {
		addJsonParam("mobile", mobile);
	}


}
