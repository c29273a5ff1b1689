/*
 * Reads the bundled pcd XML resource with Android's pull parser and turns each province, city and
 * district element into a model object, appending it to one of three static lists. isSaxXml walks
 * the events from start to end, and the static getters then hand the lists to any caller, so they
 * return null until a parse has created them and otherwise show the most recent parse. Cities and
 * districts carry their parent's id as a string, which is what links the three lists together.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ralnevio.onecityapp.shop.model.City;
import com.ralnevio.onecityapp.shop.model.District;
import com.ralnevio.onecityapp.shop.model.Province;
import com.ralnevio.wanbotongcheng.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析省/市/县 Xml
 */
public class SaxProviceXml {

	private Context mContext;
	/**
	 * These lists are static, so every instance shares them; each START_DOCUMENT event replaces
	 * them with new empty lists.
	 */
	private static List<Province> prList;
	private static List<City> cityList;
	private static List<District> disList;

	public SaxProviceXml(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns false when the parser throws an XML or I/O error, in which case the lists may hold
	 * only the elements read before the failure.
	 */
	public boolean isSaxXml() {
		boolean isSax = true;
		XmlResourceParser xmlParser = mContext.getResources().getXml(
				R.xml.pcd);
		try {
			xmlParser.next();
			int eventType = xmlParser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					prList = new ArrayList<Province>();
					cityList = new ArrayList<City>();
					disList = new ArrayList<District>();
					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlParser.getName();
					if (tagName.equals("province")) {
						Province pr = new Province();
						// Attributes are read by position, not by name, so the XML must give id,
						// name and full name in that order; a city adds the parent id as a fourth
						// attribute, and a district has its parent id third instead of a full
						// name.
						pr.setId(xmlParser.getAttributeValue(0));
						pr.setName(xmlParser.getAttributeValue(1));
						pr.setFullName(xmlParser.getAttributeValue(2));
						prList.add(pr);
					}else if (tagName.equals("city")){
						City city = new City();
						city.setId(xmlParser.getAttributeValue(0));
						city.setName(xmlParser.getAttributeValue(1));
						city.setFullName(xmlParser.getAttributeValue(2));
						city.setParentid(xmlParser.getAttributeValue(3));
						cityList.add(city);
					}else if (tagName.equals("district")){
						District dis = new District();
						dis.setId(xmlParser.getAttributeValue(0));
						dis.setName(xmlParser.getAttributeValue(1));
						dis.setParentid(xmlParser.getAttributeValue(2));
						disList.add(dis);
					}

					break;
				default:
					break;
				}
				eventType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			isSax = false;
		} catch (IOException e) {
			isSax = false;
		} finally {
			xmlParser.close();
		}
		return isSax;

	}

	public static List<Province> getPrList() {
		return prList;
	}

	public static List<City> getCityList() {
		return cityList;
	}

	public static List<District> getDisList() {
		return disList;
	}
	

}
