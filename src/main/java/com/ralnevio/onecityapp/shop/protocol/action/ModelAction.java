/*
 * Parses the response into a ModelResult and also stores it in the inherited mCache under
 * CACHE_KEY, so other code can read the last parsed model.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ModelResult;

public class ModelAction extends SoapAction<ModelResult> {
	public static final String CACHE_KEY = "ModelAction";

	public ModelAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}

	@Override
	protected ModelResult parseJson(String response) throws Exception {
		ModelResult result = new ModelResult();
		result.parseData(response);
		// This line runs only after parseData returns; if parsing throws, nothing new is cached.
		mCache.put(CACHE_KEY, result, true);
		return result;
	}
	
}
