/*
 * Sends a request of the caller-given type and method through SoapAction and parses the reply into
 * an AddOrderResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.AddOrderResult;

public class AddOrderAction extends SoapAction<AddOrderResult>{

	public AddOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddOrderResult parseJson(String response) throws Exception {
		AddOrderResult result=new AddOrderResult();
		// The raw reply is logged before parsing, so it reaches the log even when parseData
		// throws.
		Log.i("info", "response"+response);
		result.parseData(response);
		return result;
	}

}
