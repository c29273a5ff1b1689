/*
 * Keeps the pictures chosen or taken as a static list that every screen shares.
 */
package com.ralnevio.onecityapp.utils;

import com.ralnevio.onecityapp.shop.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选（拍摄）图片的共享列表。
 */
public class CompBitmap {

	/**
	 * Static and mutable: it lives for the whole process, and screens must clear it themselves.
	 */
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
