/*
 * Base for serializable items that the subclass fills from a JSON object in parse. The JSONObject
 * constructor calls parse and catches a JSONException, so the item can be left partly filled.
 */
package com.ralnevio.onecityapp.core.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SoapItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public SoapItem() {
		
	}
	
	public SoapItem(JSONObject soapObject) {
		try {
			parse(soapObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public abstract void parse(JSONObject soapObject) throws JSONException;
}
