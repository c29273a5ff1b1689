/*
 * Builds a tree of attribute nodes from a JSON object. Each node copies its identifying strings
 * and then recursively builds one child node per object in its "sub" array, so a single call on
 * the root parses the whole tree. Nodes can be serialized and shallow-cloned.
 */
package com.ralnevio.onecityapp.shop.model;

import com.ralnevio.onecityapp.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttrNode implements Serializable,Cloneable {
	private static final long serialVersionUID = -362766240661269857L;

	private String id;
	private String parentId;
	private String name;
	private String displayOrder;
	private List<AttrNode> sub = new ArrayList<AttrNode>();
	public AttrNode() {

	}

	/**
	 * Missing keys become empty strings through optString. "sub" is read as text and parsed again,
	 * so an array value comes back as its JSON text and is turned into a JSONArray here.
	 */
	public AttrNode(JSONObject data) {
		id = data.optString("id");
		parentId = data.optString("parent_id");
		name = data.optString("name");
		displayOrder = data.optString("display_order");
		String strSub = data.optString("sub");
		// An empty "sub" text leaves the node with an empty child list, which is never null.
		if(!Util.isEmpty(strSub)){
			try {
				JSONArray subarray = new JSONArray(strSub);
				for(int i=0;i<subarray.length();i++){
					AttrNode sub = new AttrNode(subarray.getJSONObject(i));
					this.sub.add(sub);
				}
			} catch (JSONException e) {
				// Parsing stops at the first bad element. Children added before that point are
				// kept, and the exception does not reach the caller.
				e.printStackTrace();
			}
		}
		
		 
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

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public List<AttrNode> getSub() {
		return sub;
	}

	public void setSub(List<AttrNode> sub) {
		this.sub = sub;
	}

	/**
	 * Object.clone copies field references, so the clone shares the same sub list and child nodes
	 * as the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	
}
