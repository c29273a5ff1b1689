/*
 * Serializable holder for a named group of SelpicImageItem entries; count starts at zero and
 * nothing here keeps it equal to imageList's size.
 */
package com.ralnevio.onecityapp.bbs.model;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {

	private static final long serialVersionUID = 1L;

	public int count = 0;
	public String bucketName;
	public List<SelpicImageItem> imageList;

}
