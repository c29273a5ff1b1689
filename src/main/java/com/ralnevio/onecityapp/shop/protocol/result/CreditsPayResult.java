/*
 * Reads a reply's integer "flag" and, when "msg" is present and not null, copies it as text in
 * either flag branch.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class CreditsPayResult extends SoapResult {
	
	public String credicts;
	public String usedPoints;
	public String msg;
	public int flag;

	@Override
	public void parseData(String data) throws Exception {
		
		JSONObject jsonObject=new JSONObject(data);
		flag= jsonObject.getInt("flag");
		// Errors reading "msg" are swallowed and leave msg null; a missing "flag" still throws
		// because it is read before the try.
		try {
			  if (flag==1) {
				  if (!jsonObject.isNull("msg")) {
					  msg=jsonObject.getString("msg");
				}
			}else {
				if (!jsonObject.isNull("msg")) {
					msg=jsonObject.getString("msg");
				}
			}
		} catch (Exception e) {
		}
	}
}
