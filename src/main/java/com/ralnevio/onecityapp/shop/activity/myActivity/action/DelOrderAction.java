/*
 * Typed SoapAction whose one parameter, orderid, holds a JSONArray; parseJson fills a fresh
 * DelOrderResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DelOrderResult;

import org.json.JSONArray;

//删除订单接口
public class DelOrderAction extends SoapAction<DelOrderResult>{

	public DelOrderAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected DelOrderResult parseJson(String json) throws Exception {
		DelOrderResult result=new DelOrderResult();
		result.parseData(json);
		return result;
	}
	/**
	 * Takes a whole JSONArray, so several order ids can travel in one request under the single
	 * orderid key.
	 */
	public void setOrderId(JSONArray ids){
		addJsonParam("orderid", ids);
	}

}
