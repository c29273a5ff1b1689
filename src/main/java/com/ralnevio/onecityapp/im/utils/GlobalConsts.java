/*
 * Constants shared by other code: a progress-update message code and a base URL string.
 */
package com.ralnevio.onecityapp.im.utils;

public class GlobalConsts {
	public static final int MSG_WHAT_PROGRESS_UPDATE = 100;
	public static final String BASE_URL = "http://172.16.7.24:8080/musiconline/";
}
