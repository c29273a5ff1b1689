package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区列表。On flag 1, msg is text holding an array of regions {id, region_name, region_type,
 * parent_id}; otherwise msg is kept as the message.
 */
public class RegionResult extends SoapResult {
	private static final long serialVersionUID = 5914025436218075093L;

	private int flag;
	private String msg;
	private ArrayList<GoodsAttrResult.RegionNode> regions = new ArrayList<GoodsAttrResult.RegionNode>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		if (flag == 1) {
			// RegionNode is an inner class of GoodsAttrResult, so it needs an enclosing instance.
			GoodsAttrResult owner = new GoodsAttrResult();
			JSONArray array = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < array.length(); i++) {
				GoodsAttrResult.RegionNode node = owner.new RegionNode();
				node.parse(array.getJSONObject(i));
				regions.add(node);
			}
		} else {
			msg = obj.optString("msg");
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<GoodsAttrResult.RegionNode> getRegions() {
		return regions;
	}
}
