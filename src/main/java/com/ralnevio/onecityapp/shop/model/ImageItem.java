/*
 * Pairs a chosen picture's bitmap with the file path it is saved under. Unlike the other models
 * here it is not Serializable, so it is passed by reference.
 */
package com.ralnevio.onecityapp.shop.model;

import android.graphics.Bitmap;

/**
 * 一张选中的图片：位图和它保存的文件路径。
 */
public class ImageItem {

	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
