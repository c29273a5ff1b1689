package com.ralnevio.onecityapp.bbs.model;

import java.io.Serializable;

/**
 * A picture in an album or in the preview pager: its file, its thumbnail file (may be null),
 * whether it is picked, whether the preview may unpick it, and its index in the preview list.
 */
public class SelpicImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
	public boolean isedit = false;
	public int position;

	public SelpicImageItem() {
		super();
	}
}
