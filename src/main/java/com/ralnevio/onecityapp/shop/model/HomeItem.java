/*
 * Models one home-screen block parsed from JSON: menus with nested sub-menus, shortcuts, banner
 * ads and topic items. Every list is created before parsing, so getters return empty lists, not
 * null, when a key is absent. A fixed list of four sort options is added alongside the menus, and
 * a menu can be located by its id.
 */
package com.ralnevio.onecityapp.shop.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralnevio.onecityapp.shop.activity.homeActivity.model.ShortcutItem;
import com.ralnevio.onecityapp.shop.protocol.result.Adv;
import com.ralnevio.onecityapp.shop.protocol.result.TopicItem;
import com.ralnevio.onecityapp.utils.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeItem implements Serializable{
	private static final long serialVersionUID = -173403905962992017L;
	
	private int id;
	private String title;
	private String location;
	private String type;
	
	private ArrayList<MenuItem> menus;
	private ArrayList<MenuItem> ordermenus;
	private ArrayList<ShortcutItem> shortcuts;
	private ArrayList<TopicItem> infos;
	private ArrayList<Adv> advs;
	
	/**
	 * The four sort labels read nearest to me, highest sales, highest rating and lowest price.
	 * Their array index becomes the id of each sort-option MenuItem.
	 */
	private String[] orderType = new String [] {"离我最近","销量最高","等级最高","价格最低"};
	
	public HomeItem() {
		menus = new ArrayList<HomeItem.MenuItem>();
		shortcuts = new ArrayList<ShortcutItem>();
		infos = new ArrayList<TopicItem>();
		advs = new ArrayList<Adv>();
		ordermenus = new ArrayList<MenuItem>();
	}
	
	/**
	 * Each optional array is handled on its own, so a missing "menus" key does not stop shortcuts,
	 * pictures or "Info" from being read.
	 */
	public HomeItem(JSONObject data) {
		menus = new ArrayList<HomeItem.MenuItem>();
		shortcuts = new ArrayList<ShortcutItem>();
		infos = new ArrayList<TopicItem>();
		advs = new ArrayList<Adv>();
		ordermenus = new ArrayList<MenuItem>();
		
		id = data.optInt("id");
		title = data.optString("title");
		location = data.optString("location");
		type = data.optString("type");
		
		JSONArray menuArray = data.optJSONArray("menus");
		if (menuArray != null) {
			for (int i = 0; i < menuArray.length(); i++) {
				MenuItem item = new MenuItem(menuArray.optJSONObject(i));
				menus.add(item);
			}
			
			// Sort options are added only when a "menus" array exists, and they get ids 0 to 3.
			// The bound 4 must match the length of orderType.
			for(int i=0;i<4;i++){
				MenuItem item = new MenuItem(i,orderType[i]);
				ordermenus.add(item);
			}
		}
		
		JSONArray shortcutArray = data.optJSONArray("shortcuts");
		if (shortcutArray != null) {
			for (int i = 0; i < shortcutArray.length(); i++) {
				ShortcutItem item = new ShortcutItem(shortcutArray.optJSONObject(i));
				shortcuts.add(item);
			}
		}
		
		// Each "pic" entry becomes an Adv: its "pic" key is stored as imageUrl and its "url" key
		// as url.
		JSONArray pics = data.optJSONArray("pic");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				JSONObject json = pics.optJSONObject(i);
				Adv tmp = new Adv();
				tmp.id = json.optInt("id");
				tmp.url = json.optString("url");
				tmp.imageUrl = json.optString("pic");
				
				// The bitmap is requested while the object is being built. When the loader returns
				// null, bitmap is left unset and the Adv is still added.
				Bitmap bimageSize = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(tmp.imageUrl, null));
				if (bimageSize != null) {
					tmp.bitmap = new BitmapDrawable(bimageSize);
				}
				advs.add(tmp);
			}
		}
		
		// The key is "Info" with a capital I.
		JSONArray info = data.optJSONArray("Info");
		if (info != null) {
			for (int i = 0; i < info.length(); i++) {
				TopicItem item = new TopicItem(info.optJSONObject(i));
				infos.add(item);
			}
		}
	}
	
	public ArrayList<TopicItem> getInfos() {
		return infos;
	}
	public void setInfos(ArrayList<TopicItem> infos) {
		this.infos = infos;
	}
	
	/**
	 * Returns the position of the first menu with a matching id, or -1. For menu ids [5, 9, 9],
	 * asking for 9 returns 1.
	 */
	public int findIndexById(int _id){
		int index = -1;
		for(int i=0;i<this.menus.size();i++){
			MenuItem item = menus.get(i);
			if(_id == item.getId()){
				index = i;
				break;
			}
		}
		return index;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<MenuItem> getMenus() {
		return menus;
	}

	public void setMenus(ArrayList<MenuItem> menus) {
		this.menus = menus;
	}

	public ArrayList<ShortcutItem> getShortcuts() {
		return shortcuts;
	}

	public void setShortcuts(ArrayList<ShortcutItem> shortcuts) {
		this.shortcuts = shortcuts;
	}

	public ArrayList<Adv> getAdvs() {
		return advs;
	}

	public void setAdvs(ArrayList<Adv> advs) {
		this.advs = advs;
	}

	public ArrayList<MenuItem> getOrdermenus() {
		return ordermenus;
	}

	public void setOrdermenus(ArrayList<MenuItem> ordermenus) {
		this.ordermenus = ordermenus;
	}

	/**
	 * As an inner class, each MenuItem keeps a reference to its enclosing HomeItem, and that
	 * HomeItem is serialized along with it.
	 */
	public class MenuItem implements Serializable{
		private static final long serialVersionUID = -173403905962992017L;
		
		private int id;
		private String title;
		private int type;
		private String pic;
		private String subTitle;
		private String name;
		
		private String parentId;
		
		private ArrayList<MenuItem> sub;
		
		public MenuItem() {
			sub = new ArrayList<HomeItem.MenuItem>();
		}
		
		/**
		 * Used for the sort options: only id and title are set, and pic, subTitle, name and
		 * parentId stay null.
		 */
		public MenuItem(int _id,String _title) {
			super();
			sub = new ArrayList<HomeItem.MenuItem>();
			this.id = _id;
			this.title = _title;
		}
		
		/**
		 * Reads the keys "picture" into pic, "subtitle" into subTitle and "Name" (capital N) into
		 * name. Each object in "sub" is parsed recursively into a child.
		 */
		public MenuItem(JSONObject data) {
			sub = new ArrayList<HomeItem.MenuItem>();

			id = data.optInt("id");
			title = data.optString("title");
			subTitle = data.optString("subtitle");
			pic = data.optString("picture");
			type = data.optInt("type");
			parentId = data.optString("parent_id");
			name = data.optString("Name");
			
			JSONArray subData = data.optJSONArray("sub");
			if (subData != null) {
				for (int i = 0; i < subData.length(); i++) {
					MenuItem item = new MenuItem(subData.optJSONObject(i));
					sub.add(item);
				}
			}
		}
		
		/**
		 * Searches only the direct children, not deeper levels, and returns the first matching
		 * index or -1.
		 */
		public int findIndexById(int _id){
			int index = -1;
			for(int i=0;i<this.sub.size();i++){
				MenuItem item = this.sub.get(i);
				if(_id == item.getId()){
					index = i;
					break;
				}
			}
			return index;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getPic() {
			return pic;
		}

		public ArrayList<MenuItem> getSub() {
			return sub;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setSub(ArrayList<MenuItem> sub) {
			this.sub = sub;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		
	}
}
