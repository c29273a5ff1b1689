/*
 * Holds a target width and height for a bitmap. The two-int constructor stores the values as
 * given, and the constructor that takes a Context passes them through Util.dip2px first; the
 * setters overwrite them with no conversion.
 */
package com.ralnevio.onecityapp.bbs.model;

import android.content.Context;

import com.ralnevio.onecityapp.utils.Util;

public class BitmapParam {

	private int desWidth;
	private int desHeight;
	
	public BitmapParam() {
		super();
	}

	public BitmapParam(int desWidth, int desHeight) {
		super();
		this.desWidth = desWidth;
		this.desHeight = desHeight;
	}
	

	/**
	 * Unlike the two-int constructor, each size goes through Util.dip2px with this context before
	 * it is stored.
	 */
	public BitmapParam(int desWidth, int desHeight, Context context) {
		super();
		this.desWidth = Util.dip2px(context, desWidth);
		this.desHeight = Util.dip2px(context, desHeight);
	}

	public int getDesWidth() {
		return desWidth;
	}

	public void setDesWidth(int desWidth) {
		this.desWidth = desWidth;
	}

	public int getDesHeight() {
		return desHeight;
	}

	public void setDesHeight(int desHeight) {
		this.desHeight = desHeight;
	}
	
	
}
