/*
 * Holds a shop name and a checked flag. Equality and hashing use only the name, so two entries
 * with the same name count as one in collections, whatever their checked state.
 */
package com.ralnevio.onecityapp.shop.model;

public class ShopParent {
	private boolean isCheck; // 是否选中
	private String ShopName;

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String shopName) {
		this.ShopName= shopName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ShopParent)) return false;
		ShopParent shop = (ShopParent) o;
		// Two null names are equal, and a null name never equals a non-null one.
		return ShopName == null ? shop.getShopName() == null : ShopName.equals(shop.getShopName());
	}

	@Override
	public int hashCode() {
		// Calls hashCode on the name directly, so the name must be set before the object goes into
		// a hash-based collection.
		return ShopName.hashCode();
	}
}
