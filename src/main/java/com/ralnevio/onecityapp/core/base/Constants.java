package com.ralnevio.onecityapp.core.base;

import com.ralnevio.onecityapp.shop.model.LbsAreaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Values every request and screen reads; the defaults hold until a fix or a screen sets them.
 */
public class Constants {

	public static class Industry {
		/** This edition's industry. */
		public static final int ID_WANBOONECITY = 36;
	}

	/** Sent as "appid" with every request; LbsAreaActivity sets it from res/xml/pod. */
	public static int INDUSTRY_ID = Industry.ID_WANBOONECITY;

	public static String PROTOCAL_VERSION = "2.0.0";

	public static String device_id = "";
	public static String jp_device_id = "";

	/** Put in front of the addresses the upload server answers. */
	public static String IMG_SERVER = "";

	public static List<LbsAreaItem> CITIES = new ArrayList<LbsAreaItem>();
	public static List<LbsAreaItem> PROVINCES = new ArrayList<LbsAreaItem>();

	public static String LBS_CITY = "";
	public static String LBS_CITYID = "";
	public static String PROVINCEID = "";
	public static double LBS_LATITUDE = 0;
	public static double LBS_LONGITUDE = 0;

	public static boolean IS_SHOPPINGUNIT = false;
	public static String SHOPPINGUNIT_CITYID = "";
	public static String SHOPPINGUNIT_PROVICEID = "";

	public static int StatusBarHeight = 0;
	public static int BottomHeight = 0;

	public static boolean isShopSuccess = false;

	/** WeiXin pay's app id, set before a payment. */
	public static String APP_ID = "";
}
