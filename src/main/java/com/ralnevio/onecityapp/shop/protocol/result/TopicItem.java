/*
 * Holds one topic and its optional jump mapping. parse reads every field with opt* calls, so
 * missing keys give 0 or an empty string instead of an exception. A nested Mapping is built only
 * when "mapping" is present and not null, and otherwise stays null. The int constructor sets only
 * the id and leaves all other fields at their defaults. Accessors expose each field, and getKey
 * returns the list held inside the mapping.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem extends SoapItem {

	private static final long serialVersionUID = 9146101764115051924L;

	private int id;// 话题ID
	private String theme_name;// 话题名称
	private String intheme_content;// 话题详情
	private String theme_img;// 头像

	private int account_id;// 管理员id
	private String intheme_img;// 图片url
	private String add_time;// 添加时间

	private Mapping mapping;//跳转关联
	private int cid; //关联话题id
	private int parent_id;//父级id
	private int display_order;//排名

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	/**
	 * Passes the node to the SoapItem constructor, and no field is set here directly.
	 */
	public TopicItem(JSONObject node) {
		super(node);
	}

	public TopicItem(int id) {
		super();
		this.id = id;
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		// optInt returns 0 for an absent or non-numeric value, so an id of 0 cannot be told apart
		// from a missing one.
		id = node.optInt("id");

		intheme_content = node.optString("intheme_content");
		theme_name = node.optString("theme_name");
		theme_img = node.optString("theme_img");

		account_id = node.optInt("account_id");
		intheme_img = node.optString("intheme_img");
		add_time = node.optString("add_time");
		cid = node.optInt("cid");
		parent_id = node.optInt("parent_id");
		display_order = node.optInt("display_order");
		// isNull is true for both an absent key and a JSON null, and in either case mapping stays
		// null.
		if(!node.isNull("mapping")){
			mapping = new Mapping(node.optJSONObject("mapping"));
		}
	}

	/**
	 * An inner non-static class, so each Mapping keeps a reference to the TopicItem that created
	 * it.
	 */
	public class Mapping implements Serializable{
		
		private static final long serialVersionUID = -173403905962992017L;
		private int ceng;			//跳转层级
		private String title;	//层级标题
		private ArrayList<Integer> key = new ArrayList<>();//跳转关联键值
		private String type;		//跳转类型
		
		/**
		 * A null argument leaves ceng 0, title and type null and key an empty list. Otherwise
		 * missing keys give 0 or empty strings.
		 */
		public Mapping(JSONObject o){
			if(o != null){
				ceng = o.optInt("ceng");
				title = o.optString("title");
				setType(o.optString("type"));
				// Each array slot goes through optInt, so [3,"x"] becomes [3, 0], and a missing
				// "key" array leaves the list empty.
				JSONArray a = o.optJSONArray("key");
				if(a != null){
					for (int i = 0; i < a.length(); i++) {
						key.add( a.optInt(i));
					}
				}
			}
		}
		
		public int getCeng() {
			return ceng;
		}
		public void setCeng(int ceng) {
			this.ceng = ceng;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * Returns the list held inside the mapping, so changes made by the caller show up in the
		 * mapping too.
		 */
		public ArrayList<Integer> getKey() {
			return key;
		}
		public void setKey(ArrayList<Integer> key) {
			this.key = key;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIntheme_content() {
		return intheme_content;
	}

	public void setIntheme_content(String intheme_content) {
		this.intheme_content = intheme_content;
	}

	public String getTheme_img() {
		return theme_img;
	}

	public void setTheme_img(String theme_img) {
		this.theme_img = theme_img;
	}

	public int getAccount_id() {
		return account_id;
	}

	public void setAccount_id(int account_id) {
		this.account_id = account_id;
	}

	public String getIntheme_img() {
		return intheme_img;
	}

	public void setIntheme_img(String intheme_img) {
		this.intheme_img = intheme_img;
	}

	public Mapping getMapping() {
		return mapping;
	}

	public void setMapping(Mapping mapping) {
		this.mapping = mapping;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getDisplay_order() {
		return display_order;
	}

	public void setDisplay_order(int display_order) {
		this.display_order = display_order;
	}
}
