/*
 * Reads the reply as a JSON object and returns its integer "flag", or 0 when that key is missing
 * or JSON null.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;

import org.json.JSONObject;

public class CommentUploadAction extends SoapAction<Integer> {

	public CommentUploadAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected Integer parseJson(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		if (!json.isNull("flag")) {
			// getInt throws JSONException for a flag that is not numeric.
			return json.getInt("flag");
		} else {
			return 0;
		}
	}

}
