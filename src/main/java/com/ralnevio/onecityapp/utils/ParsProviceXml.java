package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.City;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Provice;
import com.ralnevio.wanbotongcheng.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析省/市 Xml（res/xml/provice_city.xml）：每个 provice 元素带 id、name、fullname、nid，
 * 其下的 city 元素同样带这四项，parentid / nparentid 取所在省的 id / nid。
 */
public class ParsProviceXml {

	/**
	 * Never null. On a parse error the provinces read so far are returned.
	 */
	public static List<Provice> isSaxXml(Context context) {
		List<Provice> proviceList = new ArrayList<Provice>();
		XmlResourceParser xmlParser = context.getResources().getXml(R.xml.provice_city);
		try {
			Provice provice = null;
			int eventType = xmlParser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xmlParser.getName();
					if (tagName.equals("provice")) {
						provice = new Provice();
						provice.id = xmlParser.getAttributeValue(null, "id");
						provice.name = xmlParser.getAttributeValue(null, "name");
						provice.fullname = xmlParser.getAttributeValue(null, "fullname");
						provice.nid = xmlParser.getAttributeValue(null, "nid");
						provice.city = new ArrayList<City>();
						proviceList.add(provice);
					} else if (tagName.equals("city")) {
						City city = new City();
						city.id = xmlParser.getAttributeValue(null, "id");
						city.name = xmlParser.getAttributeValue(null, "name");
						city.fullname = xmlParser.getAttributeValue(null, "fullname");
						city.nid = xmlParser.getAttributeValue(null, "nid");
						city.parentid = provice.id;
						city.nparentid = provice.nid;
						provice.city.add(city);
					}
				}
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			Log.w("ParsProviceXml", "parse provice_city", e);
		} catch (IOException e) {
			Log.w("ParsProviceXml", "parse provice_city", e);
		} finally {
			xmlParser.close();
		}
		return proviceList;
	}
}
