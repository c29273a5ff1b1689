package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车中一个商家的订单：商家信息、运费和该商家下的商品列表。
 * One element of ShopCarList's msg array: {shopid, shopname, shipping_fee, goods:[CartOrder_detail]}
 * ("goods" may be an array or a string holding one).
 */
public class CartOrder implements Serializable, Cloneable {
	private static final long serialVersionUID = 4316541296874651245L;

	private String shopId;
	private String shopName;
	private double shipping_fee;
	/**
	 * 选中状态，只在界面上使用
	 */
	private boolean check;
	private List<CartOrder_detail> cartOrdet_DetailsLists = new ArrayList<CartOrder_detail>();

	public CartOrder() {
	}

	public CartOrder(JSONObject json) throws JSONException {
		shopId = json.optString("shopid");
		shopName = json.optString("shopname");
		shipping_fee = json.optDouble("shipping_fee", 0);
		String goods = json.optString("goods");
		if (goods.length() > 0) {
			JSONArray array = new JSONArray(goods);
			for (int i = 0; i < array.length(); i++) {
				cartOrdet_DetailsLists.add(new CartOrder_detail(array.getJSONObject(i)));
			}
		}
	}

	/**
	 * The copy gets its own list holding the same lines, so lines can be added to or removed from
	 * the copy without changing this order.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		CartOrder order = (CartOrder) super.clone();
		order.cartOrdet_DetailsLists = new ArrayList<CartOrder_detail>(cartOrdet_DetailsLists);
		return order;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public double getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(double shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public List<CartOrder_detail> getCartOrdet_DetailsLists() {
		return cartOrdet_DetailsLists;
	}

	public void setCartOrdet_DetailsLists(List<CartOrder_detail> cartOrdet_DetailsLists) {
		this.cartOrdet_DetailsLists = cartOrdet_DetailsLists;
	}
}
