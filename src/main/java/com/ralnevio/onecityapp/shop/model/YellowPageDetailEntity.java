/*
 * A plain holder for one listing's detail. It has no JSON constructor, so callers fill its public
 * fields directly, including the comment list.
 */
package com.ralnevio.onecityapp.shop.model;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;

import java.io.Serializable;
import java.util.List;

public class YellowPageDetailEntity implements Serializable {

	private static final long serialVersionUID = 2673506733996444395L;
	public String shopid;
	public String shop_name;
	public String telephone;
	public String description;
	public String creation_time;
	public int comment_count;
	public int collect_count;
	public int share_count;
	public String logo_pic;
	/**
	 * No constructor sets this list, so it stays null until a caller assigns it.
	 */
	public List<CommentEntity> comments;

	public YellowPageDetailEntity() {
	}

	@Override
	public String toString() {
		// Comments print through the list's own toString, and a null list prints as "null".
		return "shopid=" +shopid+", shop_name="+shop_name + ", telephone=" + telephone
				+", description="+description+", creation_time=" + creation_time
				+", comment_count="+comment_count+", collect_count=" + collect_count
				+", share_count=" +share_count +", logo_pic=" + logo_pic
				+", comments=" + comments;
	}

}
