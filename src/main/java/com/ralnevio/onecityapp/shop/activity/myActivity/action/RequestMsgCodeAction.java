/*
 * Typed SoapAction with mobile and code_type parameters; parseJson fills a fresh
 * RequestMsgCodeResult through parseData and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.RequestMsgCodeResult;

//发送验证码接口
public class RequestMsgCodeAction extends SoapAction<RequestMsgCodeResult>{

	public RequestMsgCodeAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected RequestMsgCodeResult parseJson(String json) throws Exception {
		RequestMsgCodeResult result=new RequestMsgCodeResult();
		result.parseData(json);
		return result;
	}
	/**
	 * The phone number is sent under the key mobile.
	 */
	public void setPhoneNumber(String mobile){
		addJsonParam("mobile", mobile);
	}
	/**
	 * code_type is added as an int.
	 */
	public void setcodeType(int codeType){
		addJsonParam("code_type", codeType);
	}
	
	
}
