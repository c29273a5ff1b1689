/*
 * Sends a request of the caller-given type and method through SoapAction and turns each reply into
 * an ImageItemsResult via its parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ImageItemsResult;

public class ImageItemsAction extends SoapAction<ImageItemsResult> {

	public ImageItemsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ImageItemsResult parseJson(String response) throws Exception {
		ImageItemsResult result = new ImageItemsResult();
		result.parseData(response);
		return result;
	}
}
