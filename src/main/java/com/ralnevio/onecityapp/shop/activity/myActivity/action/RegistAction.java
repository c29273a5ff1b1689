/*
 * Typed SoapAction with string parameters username, userpass and validate_code; parseJson builds a
 * fresh RegistResult through parseData and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.RegistResult;

//用户注册接口
public class RegistAction extends SoapAction<RegistResult> {

	public RegistAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
	}

	@Override
	protected RegistResult parseJson(String json) throws Exception {
		RegistResult result = new RegistResult();
		result.parseData(json);
		return result;

	}

	public void setUserName(String userName) {
		addJsonParam("username", userName);
	}

	/**
	 * The password is stored under the key userpass, not password.
	 */
	public void setPassword(String password) {
		addJsonParam("userpass", password);
	}
	/**
	 * Uses the same validate_code key as ValidateMsgCodeAction.
	 */
	public void setValidateCode(String validate_code){
		addJsonParam("validate_code", validate_code);
	}

}
