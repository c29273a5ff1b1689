/*
 * Typed SoapAction carrying three string JSON parameters (userid, old_pass and new_pass), each
 * added by its own setter; parseJson fills a fresh ChangePasswordResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ChangePasswordResult;

//修改密码
public class ChangePasswordAction extends SoapAction<ChangePasswordResult>{

	public ChangePasswordAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected ChangePasswordResult parseJson(String json) throws Exception {
		ChangePasswordResult result=new ChangePasswordResult();
		result.parseData(json);
		return result;
	}
	/**
	 * Uses the lowercase key userid, like most actions in this package.
	 */
	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}
	/**
	 * The old and new passwords are passed through as given, with no checks here.
	 */
	public void setOldPass(String old_pass) {
		addJsonParam("old_pass", old_pass);
	}
	public void setNewPass(String new_pass) {
		addJsonParam("new_pass", new_pass);
	}

}
