/*
 * Fetches advertising data. The no-argument constructor fixes the action to ACTION_COMMON with
 * method "adinfo", and each reply is parsed into an AdvResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.AdvResult;

public class BannerAction extends SoapAction<AdvResult> {

	public enum ADV_TYPE {
		SUB, MAIN, START, NONE
	}

	public BannerAction() {
		super(ACTION_TYPE.ACTION_COMMON, "adinfo");
	}

	@Override
	protected AdvResult parseJson(String response) throws Exception {
		AdvResult res = new AdvResult();
		res.parseData(response);
		return res;
	}
}
