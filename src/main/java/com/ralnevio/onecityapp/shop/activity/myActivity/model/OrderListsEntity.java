/*
 * Builds an order, with its goods lines and their attribute options, from a JSON order object. The
 * constructor copies flat keys with opt accessors, then parses the "sub" array into Sub items.
 * Each Sub parses its "goods_attr" array into GoodsAttr items, and each GoodsAttr parses its own
 * "sub" array into GoodsSub leaves. The nested types are inner classes, so each holds a reference
 * to its enclosing order. A failure in any nested array leaves only that list null, and everything
 * already read stays set.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListsEntity implements Serializable {

	public String orderid;
	public String user_id;
	public String company_id;
	public String shop_name;
	public String consignee;
	public String address;
	public String zipcode;
	public String mobile;
	/**
	 * Read from key "order_status" as an int; the String orderstatus below comes from a different
	 * key, "orderstatus", and is not derived from this one.
	 */
	public int order_status;
	public String pay_way;
	public String express_company;
	public String express_type;
	public String express_no;
	public String total_fee;
	public String actual_fee;
	public String order_no;
	public String shipping_fee;
	public String goods_name;
	public String coupon_name;
	public String picture1;
	public String goodscount;
	public String ordertotal;
	public String add_time;
	public String orderstatus;
	public int paystatus;
	public String coupon_id;
	public int buy_type;
	public String jfcount;
	/**
	 * Filled from the "coupon_fee" key, not from a key named "money".
	 */
	public String money;
	
	
	/**
	 * The wx_ values are copied as text from keys of the same names; nothing here checks or
	 * combines them.
	 */
	public String wx_prepayid;
	public String wx_timestamp;
	public String wx_noncestr;
	public String wx_sign;
	public String wx_appid;
	public String wx_partnerid;
	public String wx_apikey;
	
	
	
	
	/**
	 * Null if the "sub" array could not be read, and an empty list when the array is present but
	 * has no elements.
	 */
	public List<Sub> sub;
	 
	
	public OrderListsEntity() {
		super();
	}


	public OrderListsEntity(JSONObject jsonObject) {
		this.orderid = jsonObject.optString("orderid");
		this.user_id = jsonObject.optString("user_id");
		this.company_id = jsonObject.optString("company_id");
		this.shop_name = jsonObject.optString("shop_name");
		this.consignee = jsonObject.optString("consignee");
		this.address = jsonObject.optString("address");
		this.zipcode = jsonObject.optString("zipcode");
		this.mobile = jsonObject.optString("mobile");
		this.order_status = jsonObject.optInt("order_status");
		this.pay_way = jsonObject.optString("pay_way");
		this.express_company = jsonObject.optString("express_company");
		this.express_type = jsonObject.optString("express_type");
		this.express_no = jsonObject.optString("express_no");
		this.total_fee = jsonObject.optString("total_fee");
		this.actual_fee = jsonObject.optString("actual_fee");
		this.order_no = jsonObject.optString("order_no");
		this.shipping_fee = jsonObject.optString("shipping_fee");
		this.goods_name = jsonObject.optString("goods_name");
		this.coupon_name = jsonObject.optString("coupon_name");
		this.picture1 = jsonObject.optString("picture1");
		this.goodscount = jsonObject.optString("goodscount");
		this.ordertotal = jsonObject.optString("ordertotal");
		this.add_time = jsonObject.optString("add_time");
		this.orderstatus = jsonObject.optString("orderstatus");
		this.paystatus = jsonObject.optInt("paystatus");
		this.coupon_id = jsonObject.optString("coupon_id");
		this.buy_type = jsonObject.optInt("buy_type");
		this.jfcount = jsonObject.optString("jfcount");
		this.money = jsonObject.optString("coupon_fee");
		this.wx_prepayid = jsonObject.optString("wx_prepayid");
		this.wx_timestamp = jsonObject.optString("wx_timestamp");
		this.wx_noncestr = jsonObject.optString("wx_noncestr");
		this.wx_sign = jsonObject.optString("wx_sign");
		this.wx_appid = jsonObject.optString("wx_appid");
		this.wx_partnerid = jsonObject.optString("wx_partnerid");
		this.wx_apikey = jsonObject.optString("wx_apikey");
		// The flat fields are set before this block, so they survive a failure here. getString
		// throws when "sub" is absent, and the array parse or getJSONObject throws on malformed
		// content; the catch then only prints the trace.
		try {
			String goodssubs = jsonObject.getString("sub");
			// Items collect in a local list that is assigned only after the whole loop. An error
			// at, say, the third of five elements discards the first two and leaves sub null
			// rather than half filled.
			List<Sub> goodslists = new ArrayList<Sub>();
			JSONArray jsonSubs = new JSONArray(goodssubs);
			for (int i = 0; i < jsonSubs.length(); i++) {
				JSONObject jsonJSONObject = jsonSubs.getJSONObject(i);
				// The Sub constructor in turn parses that element's goods_attr array, so one call
				// here builds the whole nested tree for that line item.
				Sub sub = new Sub(jsonJSONObject);
				goodslists.add(sub);
			}
			this.sub=goodslists;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}


	/**
	 * Prints the order, payment and item fields plus the sub list, which expands through
	 * Sub.toString. consignee, address, zipcode, mobile, pay_way, coupon_name and money are not
	 * included.
	 */
	@Override
	public String toString() {
		return "orderid=" + orderid + ", user_id=" + user_id
				+ ", company_id=" + company_id + ", shop_name=" + shop_name
				+ ", order_status=" + order_status + ", express_company=" + express_company
				+ ", express_type=" + express_type + ", express_no=" + express_no
				+ ", total_fee=" + total_fee + ", actual_fee=" + actual_fee
				+ ", order_no=" + order_no + ", shipping_fee=" + shipping_fee+ ", goods_name=" + goods_name
				+ ", picture1=" + picture1+ ", goodscount=" + goodscount+ ", ordertotal=" + ordertotal
				+ ", add_time=" + add_time+ ", orderstatus=" + orderstatus+ ", paystatus=" + paystatus
				+ ", coupon_id=" + coupon_id+ ", buy_type=" + buy_type
				+ ", jfcount=" + jfcount+"" 
				+ ", wx_prepayid=" + wx_prepayid
				+ ", wx_timestamp=" + wx_timestamp+ ", wx_noncestr=" + wx_noncestr
				 + ", wx_sign=" + wx_sign+ ", wx_appid=" + wx_appid+ ", wx_partnerid=" + wx_partnerid
				 + ", wx_apikey=" + wx_apikey+
				", sub=" + sub;
	}



	/**
	 * One goods line of the order; as an inner class it needs an enclosing OrderListsEntity and is
	 * created inside that order's JSON constructor.
	 */
	public class Sub implements Serializable{
		
		public int goods_id;
		public String goods_name;
		public String picture1;
		public List<GoodsAttr> goods_attr;/*种类属性*/
		public String goods_price;
		public String goods_number;
		public String jfcount;
		public String subtotal;
		
		
		public Sub() {
			super();
		}
		
		/**
		 * Follows the same pattern as the order: flat keys through opt accessors, then goods_attr
		 * parsed into a list. That list is assigned only if every element succeeds; otherwise
		 * goods_attr stays null. An absent goods_id becomes 0.
		 */
		public Sub(JSONObject jsonObject) {
			this.goods_id = jsonObject.optInt("goods_id");
			this.goods_name = jsonObject.optString("goods_name");
			this.picture1 = jsonObject.optString("picture1");
			this.goods_price = jsonObject.optString("goods_price");
			this.goods_number = jsonObject.optString("goods_number");
			this.jfcount = jsonObject.optString("jfcount");
			this.subtotal = jsonObject.optString("subtotal");
			try {
				String goodsAttrlist = jsonObject.getString("goods_attr");
				List<GoodsAttr> goodslists = new ArrayList<GoodsAttr>();
				JSONArray jsonArray = new JSONArray(goodsAttrlist);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonJSONObject = jsonArray
							.getJSONObject(i);
					GoodsAttr goodslist = new GoodsAttr(jsonJSONObject);
					goodslists.add(goodslist);
				}
				this.goods_attr=goodslists;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 

		/**
		 * goods_attr prints through GoodsAttr.toString, which leaves out each attribute's option
		 * list, so nested GoodsSub entries do not appear.
		 */
		@Override
		public String toString() {
			return "goods_id=" + goods_id + ", goods_name="
					+ goods_name + ", picture1=" + picture1 +  ", goods_attr=" + goods_attr
					+ ", goods_price=" + goods_price + ", goods_number=" + goods_number
					+ ", jfcount=" + jfcount + ", subtotal=" + subtotal;
		}

		
	}

	public class GoodsAttr implements Serializable{
		

		public String id;
		public String parent_id;
		public String display_order;
		public String name;
		public List<GoodsSub> sub;
		
		public GoodsAttr() {
			super();
		}
		
		/**
		 * Reads the "sub" key of this attribute object, not the order's "sub". On any JSON error
		 * the option list stays null, while id, parent_id, display_order and name remain set.
		 */
		public GoodsAttr(JSONObject jsonObject) {
			this.id = jsonObject.optString("id");
			this.parent_id = jsonObject.optString("parent_id");
			this.display_order = jsonObject.optString("display_order");
			this.name = jsonObject.optString("name");
			try {
				String goodsSubs = jsonObject.getString("sub");
				List<GoodsSub> goodslists = new ArrayList<GoodsSub>();
				JSONArray jsonSubs = new JSONArray(goodsSubs);
				for (int i = 0; i < jsonSubs.length(); i++) {
					JSONObject jsonJSONObject = jsonSubs.getJSONObject(i);
					GoodsSub goodsSub = new GoodsSub(jsonJSONObject);
					goodslists.add(goodsSub);
				}
				this.sub=goodslists;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		
		@Override
		public String toString() {
			return "id=" + id + ", parent_id=" + parent_id
					+ ", display_order=" + display_order + ", name=" + name
					+  "";
		}
		 

		 

		 

		 
	}
	
	/**
	 * Leaf of the tree: three String fields read with optString, with no nested array and so no
	 * exception handling.
	 */
	public class GoodsSub implements Serializable{
		

		public String id;
		public String display_order;
		public String name;
		
		public GoodsSub() {
			super();
		}
		
		public GoodsSub(JSONObject jsonObject) {
			this.id = jsonObject.optString("id");
			this.display_order = jsonObject.optString("display_order");
			this.name = jsonObject.optString("name");
		}

		@Override
		public String toString() {
			return "id=" + id + ", display_order="
					+ display_order + ", name=" + name;
		}

		 

		

	}

}
