/*
 * Serializable notification record whose public fields are assigned directly, with no parsing of
 * its own; toString joins the four fields as name=value pairs.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import java.io.Serializable;

public class NotificationEntity implements Serializable {

	private static final long serialVersionUID = -6754564813549375414L;
	
	public int id;
	public String message;
	public String send_time;
	public String userid;
	

	@Override
	public String toString() {
		return "id=" + id + ", message=" + message + ", send_time="
				+ send_time + ", userid=" + userid;
	}

	 

}
