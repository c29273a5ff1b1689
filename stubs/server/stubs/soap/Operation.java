// Part of the stand-in for the app's SOAP web service (see SoapServer).
package stubs.soap;

import org.json.JSONObject;

/** One SOAP operation: computes the answer JSON from the request's args. */
public interface Operation {
	JSONObject answer(JSONObject args) throws Exception;
}
