/*
 * Carries everything needed to place an order and pay for it: buyer and address fields, shop,
 * amounts, coupon and the goods JSON. setGoodsJson also extracts the goods id and attributes from
 * that JSON for the order request. toPayString then builds the quoted key=value payment string and
 * signs it with sign(). The signature is computed over exactly the text built before the sign
 * fields are appended, so anything added to the signed part must be added before signing.
 */
package com.ralnevio.onecityapp.shop.model;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待支付订单：下单（AddOrder）所需的收货信息和商品，以及支付宝的支付串。
 * The goods come as the goods JSON of the product screen, [{goodsid, counts, attrs:{"attrId":[optionId]}}];
 * the goods id and attributes sent with AddOrder are taken from its first entry.
 */
public class PayOrder {

	/**
	 * Every address and amount field is kept as the text the screens supply; nothing here
	 * validates or converts it.
	 */
	private String accountID;
	private String shopId;
	private String shopPhone;
	private String title;
	private String receiver;
	private String phone;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String zipCode;
	private String shippingFee;
	private String goodsAmount;
	private String goodsJson;
	/**
	 * Set only by setGoodsJson, from the first goods entry; it has no setter of its own.
	 */
	private int goodsid;
	/**
	 * Set only by setGoodsJson; null when the first entry has no attrs object.
	 */
	private JSONObject attrs;
	private int counts;
	private int coupon_id;
	private String payWay;
	private int orderstatus;
	private String userId;

	/**
	 * 支付宝订单信息串，签名附在末尾。
	 * The trade number is the order number; subject and body are the goods title (the order number
	 * when an existing order is paid, which has no title here); total_fee is the goods amount.
	 * The string is signed with the merchant's PKCS8 RSA private key (SHA1withRSA), and the
	 * signature is URL-encoded.
	 */
	public String toPayString(String partner, String account, String privateKey, int orderId, String orderNo) throws Exception {
		// Example: with a title of "T-shirt", subject and body are both "T-shirt"; with a null
		// title and orderNo "2001", both become "2001".
		String subject = title != null ? title : orderNo;
		StringBuilder sb = new StringBuilder();
		// Each value is wrapped in double quotes, and the pairs are joined with & in this fixed
		// order, which is also the order that gets signed.
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&seller_id=\"").append(account).append("\"");
		sb.append("&out_trade_no=\"").append(orderNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(subject).append("\"");
		// The fee is goodsAmount as given; shippingFee is not added in this method.
		sb.append("&total_fee=\"").append(goodsAmount).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		// This exact text is what gets signed, so it must not change between signing and sending.
		String orderInfo = sb.toString();
		// Base64 output can contain +, / and =, which are percent-encoded here so the signature
		// survives inside the quoted value.
		String sign = URLEncoder.encode(sign(orderInfo, privateKey), "UTF-8");
		// The sign and sign_type pairs follow the signed text and are not part of what was signed.
		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}

	private static String sign(String content, String privateKey) throws Exception {
		// privateKey must be standard Base64 of a PKCS8 DER key; a bad key makes decoding or
		// generatePrivate throw, and the exception goes to toPayString's caller.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		// Bytes are taken as UTF-8, matching the _input_charset value sent in the string.
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the signature on one line, with no newlines inside the quoted value.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public String getGoodsJson() {
		return goodsJson;
	}

	/**
	 * Also takes the goods id and the chosen attributes from the first entry. A text that is not
	 * such an array leaves them unset.
	 */
	public void setGoodsJson(String goodsJson) {
		// The raw text is kept even when it fails to parse below.
		this.goodsJson = goodsJson;
		try {
			// When the text is not a JSON array, the exception is printed and goodsid and attrs
			// keep whatever values they had before.
			JSONArray array = new JSONArray(goodsJson);
			// An empty array leaves goodsid and attrs unchanged; only the first entry is read,
			// however many entries there are.
			if (array.length() > 0) {
				JSONObject goods = array.getJSONObject(0);
				// optInt gives 0 when goodsid is missing or not numeric.
				goodsid = goods.optInt("goodsid");
				attrs = goods.optJSONObject("attrs");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getGoodsid() {
		return goodsid;
	}

	public JSONObject getAttrs() {
		return attrs;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getShippingFee() {
		return shippingFee;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public int getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(int coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
