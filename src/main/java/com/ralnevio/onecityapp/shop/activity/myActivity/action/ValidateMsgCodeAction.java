/*
 * Typed SoapAction with string parameters validate_code and mobile; parseJson fills a fresh
 * ValidateMsgCodeResult through parseData and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ValidateMsgCodeResult;

//校验验证码接口
public class ValidateMsgCodeAction extends SoapAction<ValidateMsgCodeResult>{

	public ValidateMsgCodeAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected ValidateMsgCodeResult parseJson(String json) throws Exception {
		ValidateMsgCodeResult result=new ValidateMsgCodeResult();
		result.parseData(json);
		return result;
	}
	/**
	 * Uses the same validate_code key as RegistAction.
	 */
	public void setValidateCode(String validate_code) {
		addJsonParam("validate_code", validate_code);
	}
	/**
	 * The mobile key matches the one used by RequestMsgCodeAction and ResetPasswordAction.
	 */
	public void setMobile(String mobile){
		addJsonParam("mobile", mobile);
	}

}
