/*
 * Shop-list request whose reply is parsed into a RecommendShopResult by its parseData, with parse
 * exceptions passed up to the caller. Each setter stores one JSON parameter under a fixed key.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendShopResult;

public class RecommendShopAction extends SoapAction<RecommendShopResult>{

	public RecommendShopAction(ACTION_TYPE type, String actionName) {
		super(type, actionName);
	}
	
	@Override
	protected RecommendShopResult parseJson(String result) throws Exception {
		RecommendShopResult scr = new RecommendShopResult();
		scr.parseData(result);
		return scr;
	}
	
	public void setOrdertype(int ordertype){
		addJsonParam("ordertype", ordertype);
	}
	
	public void setType(String type){
		addJsonParam("type", type);
	}
	
	/**
	 * The value is sent under the key lbsid, which differs from the setter's name.
	 */
	public void setSqType(String sqType){
		addJsonParam("lbsid", sqType);
	}
	public void setRecommend(int recommend){
		addJsonParam("recommend", recommend);
	}
	/**
	 * The recommended-shop list screen writes recommend and page through addJsonParam directly,
	 * using these same keys.
	 */
	public void setPage(int page){
		addJsonParam("page", page);
	}
	public void setLatitude(double latitude){
		addJsonParam("latitude", latitude);
	}
	public void setLongitude(double longitude){
		addJsonParam("longitude", longitude);
	}

}
