/*
 * Serializable holder for one push entry's id, content, date and url, with no parsing.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import java.io.Serializable;

public class PushEntryData implements Serializable {

	/** Id */
	public int id;
	/** 内容 */
	public String content;
	/** 时间 */
	public String date;
	/** url */
	public String url;
}
