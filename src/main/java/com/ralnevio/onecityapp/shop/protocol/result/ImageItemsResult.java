/*
 * Builds a list of image entries: parseData ignores the json text, starts a fresh list and adds
 * four ImageItem objects, each filled by parse(null).
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

public class ImageItemsResult extends SoapResult {
	private List<SoapItem> list;

	@Override
	public void parseData(String json) throws Exception {
		list = new ArrayList<SoapItem>();

		test();
	}

	/**
	 * Each parse(null) call works only because ImageItem.parse never touches its node argument.
	 */
	private void test() throws Exception {
		ImageItem item = new ImageItem();
		item.parse(null);
		list.add(item);
		ImageItem item1 = new ImageItem();
		item1.parse(null);
		list.add(item1);
		ImageItem item2 = new ImageItem();
		item2.parse(null);
		list.add(item2);
		ImageItem item3 = new ImageItem();
		item3.parse(null);
		list.add(item3);
	}

	public List<SoapItem> getList() {
		return list;
	}

	public void setList(List<SoapItem> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "ImageItemsResult [list=" + list + "]";
	}

}
