/*
 * Request whose reply text becomes a RecommendResult: parseJson creates an empty result and lets
 * its parseData fill it, passing any parse exception up to the caller.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendResult;

public class RecommendAction extends SoapAction<RecommendResult> {

	public RecommendAction(ACTION_TYPE type, String actionName) {
		super(type, actionName);
	}

	@Override
	protected RecommendResult parseJson(String result) throws Exception {
		RecommendResult mRecommendResult = new RecommendResult();
		mRecommendResult.parseData(result);
		return mRecommendResult;
	}
}
