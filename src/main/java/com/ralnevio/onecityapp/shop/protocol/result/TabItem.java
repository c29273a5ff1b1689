/*
 * Parses one tab: id, title, type and location are required. The optional "menus" array becomes
 * indexBarList, sorted by ascending entry type. The optional "shortcuts" array becomes shotcutList
 * in array order. Menu errors are swallowed, while shortcut errors propagate to the caller.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabItem extends SoapItem {

	public int id;
	/** 标题 */
	public String title;
	/** tab 标识 */
	public int type;
	/** 位置 */
	public int location;
	/** 快捷方式列表 */
	public List<ShutcutEntry> shotcutList;
	/** 索引栏列表，按 type 排序 */
	public List<IndexerBarEntry> indexBarList;

	public TabItem(JSONObject node) {
		super(node);
	}

	@Override
	public void parse(JSONObject node) throws JSONException {

		id = node.getInt("id");
		title = node.getString("title");
		type = node.getInt("type");
		location = node.getInt("location");
		// A failure while reading menus is discarded, so indexBarList may hold only the entries
		// built before the error and may be unsorted.
		try {
			if (!node.isNull("menus")) {
				indexBarList = new ArrayList<IndexerBarEntry>();
				// "menus" is read as a string and parsed again, so it may arrive either as an
				// array or as array text.
				JSONArray menusArray = new JSONArray(node.getString("menus"));
				for (int i = 0; i < menusArray.length(); i++) {
					IndexerBarEntry entry = new IndexerBarEntry(menusArray.getJSONObject(i));
					indexBarList.add(entry);
					Log.d("行业版", entry.text);
				}
				// Orders by type ascending. Entries of types 3, 1, 2 end up as 1, 2, 3.
				Collections.sort(indexBarList, new Comparator<IndexerBarEntry>() {
					@Override
					public int compare(IndexerBarEntry lhs, IndexerBarEntry rhs) {
						return lhs.type - rhs.type;
					}
				});
			}
		} catch (Exception e) {
		}
		if (!node.isNull("shortcuts")) {
			shotcutList = new ArrayList<ShutcutEntry>();
			// Unlike menus, this requires a real JSON array and sits outside the try, so a bad
			// "shortcuts" value throws out of parse.
			JSONArray subNode = node.getJSONArray("shortcuts");
			for (int i = 0; i < subNode.length(); ++i) {
				JSONObject object = subNode.getJSONObject(i);
				ShutcutEntry shotcutListEntity = new ShutcutEntry(object);

				shotcutList.add(shotcutListEntity);
			}
		}

	}
}
