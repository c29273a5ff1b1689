/*
 * Typed SoapAction whose single parameter is userid; parseJson fills a new
 * MemberProfileQueryResult through parseData and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.MemberProfileQueryResult;

//用户资料查询接口
public class MemberProfileQueryAction extends SoapAction<MemberProfileQueryResult> {

	public MemberProfileQueryAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected MemberProfileQueryResult parseJson(String json) throws Exception {
		MemberProfileQueryResult result=new MemberProfileQueryResult();
		result.parseData(json);
		return result;
	}
	/**
	 * Unlike most user id setters in this package, this one takes an int.
	 */
	public void setUserId(int userId) {
		addJsonParam("userid", userId);
	}

}
