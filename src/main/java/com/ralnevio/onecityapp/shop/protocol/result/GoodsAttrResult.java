/*
 * Parses a product attribute reply. With flag 1, "msg" must be a JSON object holding an "attrs"
 * array, each element of which becomes an AttrNode, plus an optional "fee". Any other flag stores
 * "msg" as text. RegionNode is a plain holder that its parse method fills from a JSON object.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.AttrNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsAttrResult extends SoapResult {

	private static final long serialVersionUID = 314552616841396908L;
	
	private int flag;
	private String msg;
	private ArrayList<AttrNode> attrs = new ArrayList<AttrNode>();
	private ArrayList<RegionNode> regions = new ArrayList<RegionNode>();
	private String fee;
	
	@Override
	public void parseData(String data) throws Exception 
	{
        JSONObject json = new JSONObject(data);
		
		flag = json.getInt("flag");
		
		if(1 == flag)
		{
			// getJSONObject requires msg to be a real nested object here, unlike the replies that
			// encode it as a string to be parsed again.
			JSONObject o = json.getJSONObject("msg");
			JSONArray attrJa = o.getJSONArray("attrs");
			for(int i=0; i<attrJa.length(); i++)
			{
				JSONObject attrJo = attrJa.getJSONObject(i);
				AttrNode attr = new AttrNode(attrJo);
				attrs.add(attr);
			}//获取商品 属性
			// optString gives an empty string when "fee" is absent, so fee is never null after a
			// flag-1 parse.
			fee = o.optString("fee");
			
		}
		else
		{
			msg = json.getString("msg");
		}
	}
	
	
	public class RegionNode
	{
		private String id;
		private String name;
		private String parentId;
		private String type;
		
		/**
		 * Uses optString for each key, so absent keys become empty strings; region_name,
		 * region_type and parent_id map to name, type and parentId.
		 */
		public void parse(JSONObject o)
		{
			id = o.optString("id");
			name = o.optString("region_name");
			type = o.optString("region_type");
			parentId = o.optString("parent_id");
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		
	}


	public String getMsg() {
		return msg;
	}


	public void setMsg(String msg) {
		this.msg = msg;
	}


	public int getFlag() {
		return flag;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}


	public ArrayList<AttrNode> getAttrs() {
		return attrs;
	}


	public void setAttrs(ArrayList<AttrNode> attrs) {
		this.attrs = attrs;
	}


	public ArrayList<RegionNode> getRegions() {
		return regions;
	}


	public void setRegions(ArrayList<RegionNode> regions) {
		this.regions = regions;
	}


	public String getFee() {
		return fee;
	}


	public void setFee(String fee) {
		this.fee = fee;
	}
	
}
