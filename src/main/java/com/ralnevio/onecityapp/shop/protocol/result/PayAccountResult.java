/*
 * Parses a payment-account reply whose top-level "flag" chooses the branch. When the flag is 1,
 * the "msg" string is itself JSON holding the partner id, the account and two key strings.
 * Otherwise "msg" is kept as plain text. The getters return whatever the last parseData call left,
 * and null for any field that call did not reach.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class PayAccountResult extends SoapResult {

	private String partnerId;
	private String account;
	private String businessPrivateKey;
	private String businessPublicKey;
	private int flag;
	private String msg;

	@Override
	public void parseData(String data) throws Exception {
		// Both getInt and getString throw JSONException when a key is missing, so a reply without
		// "flag" stops here with every field unset.
		JSONObject mJsonObject = new JSONObject(data);
		flag = mJsonObject.getInt("flag");
		if (1 == flag) {
			// On success "msg" is a JSON object encoded as a string, so it is parsed a second
			// time, not read with getJSONObject.
			JSONObject mAlipayAccount = new JSONObject(
					mJsonObject.getString("msg"));
			partnerId = mAlipayAccount.getString("partner_id");
			account = mAlipayAccount.getString("account");
			businessPrivateKey = mAlipayAccount
					.getString("business_pkcs8_private_key");
			// The key "alipay_public_key" fills businessPublicKey, so the getter returns that
			// value rather than a key of the business's own.
			businessPublicKey = mAlipayAccount.getString("alipay_public_key");
		} else {
			msg = mJsonObject.getString("msg");
		}
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBusinessPrivateKey() {
		return businessPrivateKey;
	}

	public void setBusinessPrivateKey(String businessPrivateKey) {
		this.businessPrivateKey = businessPrivateKey;
	}

	public String getBusinessPublicKey() {
		return businessPublicKey;
	}

	public void setBusinessPublicKey(String businessPublicKey) {
		this.businessPublicKey = businessPublicKey;
	}

}
