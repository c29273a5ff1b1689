/*
 * Holds one chosen goods attribute as public id, name and value fields, filled directly by
 * callers.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import java.io.Serializable;

/**
 * 商品属性：属性名及所选的值（如 颜色 / 红色）。
 */
public class GoodsAttr implements Serializable {
	private static final long serialVersionUID = -6005725616374120530L;

	public String id;
	public String name;
	public String value;
}
