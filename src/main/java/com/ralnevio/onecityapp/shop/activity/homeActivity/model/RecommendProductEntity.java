/*
 * Turns one product JSON object into a serializable record; BusinessShopEntity builds one for each
 * entry of a shop's products array. Plain keys go through setters in a fixed order inside one try
 * block, nested comments become CommentEntity objects, images a string array and attrs AttrNode
 * objects. Three stock setters rewrite certain inputs to 9999, and because the constructor calls
 * them, the rewrite also applies to parsed data. A missing required key ends the parse at that
 * point, leaving later fields at their defaults.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.shop.model.AttrNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProductEntity implements Serializable{
	
	private String middle_image;
	private String description;
	private String image;
	private int comment_count;
	private int jfbuy_type;
	private String panic_buy_price;
	private String phone;
	private int jfcount;
	private int share_count;
	private int userid;
	/**
	 * Null unless the JSON has an images key, unlike the shop's imageUrls, which defaults to an
	 * empty array.
	 */
	private String[] images;
	private int sale_count;
	private int recommended;
	private String shopname;
	private int send_type;
	private int id;
	private int panic_buy;
	private int shopid;
	private String price;
	private String name;
	private String discount_price;
	private String longitude;
	private String latitude;
	private int collect_count;
	private int onhand;
	
	/**
	 * These panic fields and shipping_fee stay 0 when their optional keys are absent, since the
	 * constructor checks for each key before reading it.
	 */
	private int panic_onhand;
	private int panic_saled_count;
	private int panic_buy_max;
	private int shipping_fee;
	
	/**
	 * Null unless the JSON has attrs; filled in array order.
	 */
	public ArrayList<AttrNode> attrs;
	
	/**
	 * Created empty at construction, so it is non-null even when the JSON has no comments key.
	 */
	public List<CommentEntity> comments = new ArrayList<CommentEntity>() ;
	
	public RecommendProductEntity(){}
	
	/**
	 * Required keys are read with throwing getters, so a product missing panic_buy, for example,
	 * keeps everything read before it but leaves shopid, price, name, shipping_fee,
	 * discount_price, the coordinates, collect_count, onhand, description and attrs unset.
	 */
	public RecommendProductEntity(JSONObject productObject){
		try {
			setComment_count(productObject.getInt("comment_count"));
			setJfbuy_type(productObject.getInt("jfbuy_type"));
			setPanic_buy_price(productObject.getString("panic_buy_price"));
			setPhone(productObject.getString("phone"));
			setJfcount(productObject.getInt("jfcount"));
			if(productObject.has("middle_image")){
				setMiddle_image(productObject.getString("middle_image"));
			}
			
			setShare_count(productObject.getInt("share_count"));
			setUserid(productObject.getInt("userid"));
			setSale_count(productObject.getInt("sale_count"));
			setRecommended(productObject.getInt("recommended"));
			setShopname(productObject.getString("shopname"));
			setSend_type(productObject.getInt("send_type"));
			
			if(productObject.has("comments")){
				// The value is reparsed from its text as a JSON array; optJSONObject yields null
				// for an entry that is not an object, and that null is passed to CommentEntity
				// unchanged.
				JSONArray commentArrays = new JSONArray(productObject.getString("comments"));
				int commentArrayslength = commentArrays.length();
				for (int i = 0; i < commentArrayslength; i++) {
					CommentEntity entity = new CommentEntity(commentArrays.optJSONObject(i));
					comments.add(entity);
				}
			}
			

			
			if(productObject.has("panic_onhand")){
				setPanic_onhand(productObject.getInt("panic_onhand"));
			}
			
			if(productObject.has("panic_saled_count")){
				setPanic_saled_count(productObject.getInt("panic_saled_count"));
			}
			
			if(productObject.has("panic_buy_max")){
				setPanic_buy_max(productObject.getInt("panic_buy_max"));
			}
			
			setId(productObject.getInt("id"));
			
			if(productObject.has("image")){
				setImage(productObject.getString("image"));
			}
			
			if(productObject.has("images")){
				if(productObject.has("images")){
					// Sizes images to the array length and copies each element as a string, so
					// JSON index i maps to images[i].
					JSONArray imageArrays = new JSONArray(productObject.getString("images"));
					int imagesLengh = imageArrays.length();
					images = new String[imagesLengh];
					for (int i = 0; i < imagesLengh; i++) {
						images[i] = imageArrays.getString(i);
					}
				}
			}
			
			setPanic_buy(productObject.getInt("panic_buy"));
			
			setShopid(productObject.getInt("shopid"));
			
			setPrice(productObject.getString("price"));
			
			setName(productObject.getString("name"));
			
			if(productObject.has("shipping_fee")){
				setShipping_fee(productObject.getInt("shipping_fee"));
			}
			
			setDiscount_price(productObject.getString("discount_price"));
			
			setLongitude(productObject.getString("longitude"));
			
			setLatitude(productObject.getString("latitude"));
			
			setCollect_count(productObject.getInt("collect_count"));
			
			setOnhand(productObject.getInt("onhand"));
			
			if(productObject.has("description")){
				setDescription(productObject.getString("description"));
			}
			
			if(productObject.has("attrs"))
			{
				// The list is created before the loop, so a failure on a later element leaves
				// attrs holding the nodes parsed so far.
				attrs = new ArrayList<AttrNode>();
				// Unlike images and comments, attrs is read with getJSONArray, so it must be a
				// real JSON array rather than array text; any other value throws and ends the
				// parse.
				JSONArray attrArray = productObject.getJSONArray("attrs");
				for (int i = 0; i < attrArray.length(); i++) {
					JSONObject o = attrArray.getJSONObject(i);
					AttrNode node = new AttrNode(o);
					attrs.add(node);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMiddle_image() {
		return middle_image;
	}

	public void setMiddle_image(String middle_image) {
		this.middle_image = middle_image;
	}

	public int getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(int shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public int getPanic_onhand() {
		return panic_onhand;
	}

	public void setPanic_onhand(int panic_onhand) {
		// Any negative count is stored as 9999; for example -1 becomes 9999, while 0 and 5 are
		// stored as given.
		this.panic_onhand = (panic_onhand<0)?9999:panic_onhand;;
	}

	public int getPanic_saled_count() {
		return panic_saled_count;
	}

	public void setPanic_saled_count(int panic_saled_count) {
		this.panic_saled_count = panic_saled_count;
	}

	public int getPanic_buy_max() {
		return panic_buy_max;
	}

	public void setPanic_buy_max(int panic_buy_max) {
		// Only exactly 0 is rewritten to 9999; a negative limit such as -2 is stored unchanged.
		this.panic_buy_max = (panic_buy_max==0)?9999:panic_buy_max;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getJfbuy_type() {
		return jfbuy_type;
	}

	public void setJfbuy_type(int jfbuy_type) {
		this.jfbuy_type = jfbuy_type;
	}

	public String getPanic_buy_price() {
		return panic_buy_price;
	}

	public void setPanic_buy_price(String panic_buy_price) {
		this.panic_buy_price = panic_buy_price;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getJfcount() {
		return jfcount;
	}

	public void setJfcount(int jfcount) {
		this.jfcount = jfcount;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getSale_count() {
		return sale_count;
	}

	public void setSale_count(int sale_count) {
		this.sale_count = sale_count;
	}

	public int getRecommended() {
		return recommended;
	}

	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public int getSend_type() {
		return send_type;
	}

	public void setSend_type(int send_type) {
		this.send_type = send_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPanic_buy() {
		return panic_buy;
	}

	public void setPanic_buy(int panic_buy) {
		this.panic_buy = panic_buy;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public int getOnhand() {
		return onhand;
	}

	public void setOnhand(int onhand) {
		// Same rule as the panic stock: a negative value such as -3 is stored as 9999, and 0 stays
		// 0.
		this.onhand = (onhand<0)?9999:onhand;
	}
	
	
	
}
