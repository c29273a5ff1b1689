/*
 * Represents one listed item or goods entry parsed from JSON. id, phone and description are
 * required. Every other field is read only when its key is present and not null, and otherwise
 * keeps its Java default. goodsAttrs and orderType are not touched by parse.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.shop.protocol.action.GoodsAttr;
import com.ralnevio.onecityapp.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BussnissItem extends SoapItem implements Serializable {
	private static final long serialVersionUID = 362821798533116973L;
	public String[] iconURL;
	/** [发布]的时候应该有的标题 */
	public String title;
	/** [发布]的时候应该有的描述 */
	public String description;
	public int id;
	/** 联系人 */
	public String contactor;
	/** 电话 */
	public String phone;
	/** 推荐数... */
	public int commtNum;
	/** 价格 */
	public String price;
	/** 公司... */
	public String company;
	/** 经纬度 */
	public double longitude, latitude;
	/** 时间 */
	public String time;
	/** 来源   */
	public String souce; 
	
	/** 积分价格 */ 
	public String discountPrice;
	/** 售出商品数量 */
	public String saleCount;
	/** 商品库存数量 */
	public String onHand; 
	/** 配送方式  送货上门或者到店提货 */
	public String sendType;
	/** 店铺id */
	public int shopId;
	/** *是否使用打赏 0 为礼品兑换，1--为积分打赏 */
	public int jfbuy_type;
	/** 用户id */
	public int userId;
	/** 可用积分 */
	public int jfcount;
	
	
	/**
	 * 此处用向控制器传递和保存数据使用集合
	 */
	public List<GoodsAttr> goodsAttrs;
	public int favoraterNum;
	
	public int orderType;
	
	
	public BussnissItem() {
	}
	
	public BussnissItem(JSONObject node) {
		super(node);
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		id = node.getInt("id");
		phone = node.getString("phone");
		description = node.getString("description");
		//标题不明确
		if(!node.isNull("name")) {
			title = node.getString("name");
		}
		if(!node.isNull("title")) {
			title = node.getString("title");
		}
		if(!node.isNull("price")) {
			price = node.getString("price");
		}
		if(!node.isNull("time")) {
			time = node.getString("time");  
		}
		if(!node.isNull("source")) {
			souce = node.getString("source");
		}
		if(!node.isNull("company")) {
			company = node.getString("company");
		}
		
		
		
		// Example: "img1.jpg,,img2.png,abc" splits into four parts, and the empty and
		// three-character parts are dropped, giving two URLs. If every part is dropped iconURL is
		// an empty array; if the key is absent it stays null.
		if( !node.isNull("imageUrls") ) {  //逗号分隔的多个图片链接
			String[] temp = node.getString("imageUrls").split(",");
			ArrayList<String> tempBuff = new ArrayList<String>();
			for( String url : temp)
				if (url != null && url.length() >= 5)
					tempBuff.add(url);
			iconURL = new String[tempBuff.size()];
			tempBuff.toArray(iconURL);
		}
		// commtNum and favoraterNum come from "recommended" and "countOfFavorater". getInt throws
		// if either holds non-numeric text.
		if( !node.isNull("recommended") ) {
			commtNum = node.getInt("recommended");
		}
		
		if ( !node.isNull("countOfFavorater"))
		{
			favoraterNum = node.getInt("countOfFavorater");
		}
		
		if( !node.isNull("contactor") ) {
			contactor = node.getString("contactor");
		}
		if( !node.isNull("shopid") ) {
			shopId = node.getInt("shopid");
		}
		if( !node.isNull("userId") ) {
			userId = node.getInt("userId");
 		}
		if( !node.isNull("discount_price") ) {
			discountPrice = node.getString("discount_price");
		}
		if( !node.isNull("sale_count") ) {
			saleCount = node.getString("sale_count");
		}
		if( !node.isNull("onhand") ) {
			onHand = node.getString("onhand");
		}
		if( !node.isNull("send_type") ) {
			sendType = node.getString("send_type");
		}
		// Coordinates are parsed only when the value is present, not null, and Util.isEmpty
		// returns false for its text; otherwise the coordinate stays 0.0.
		if (!node.isNull("longitude") && !Util.isEmpty(node.optString("longitude"))) {
			longitude = node.getDouble("longitude");
		}
		if (!node.isNull("latitude") && !Util.isEmpty(node.optString("latitude"))) {
			latitude = node.getDouble("latitude");
		}
		if( !node.isNull("jfbuy_type") ) {
			jfbuy_type = node.getInt("jfbuy_type");
		}
		if( !node.isNull("jfcount") ) {
			jfcount= node.getInt("jfcount");
		}
		
	}
}
