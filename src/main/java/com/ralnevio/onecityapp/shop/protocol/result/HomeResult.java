/*
 * Turns the home-screen reply into lists and section items for the caller to read. parseData reads
 * flag first. When flag is 1, the msg value is a string that is parsed again as a JSON object.
 * Each section in it (the menus of shop, lbs, product, yellow, forum and news; the ad, bottom,
 * shoplist, productlist, panicprodlist and index_set arrays; index_template; aboutus and topic)
 * goes to its entity constructor and lands in a matching list or item. Any other flag stores only
 * the msg text, and the getters and public lists expose whatever parseData filled.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindProductClassify;
import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindShopTypeEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BottomMenu;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.Panicprodtime;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.ServiceEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.ShortcutItem;
import com.ralnevio.onecityapp.shop.activity.infoActivity.model.NewsSortItem;
import com.ralnevio.onecityapp.shop.model.Advertisement;
import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.onecityapp.shop.model.YellowPageCategoryEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every list is created with the object and is only appended to, so calling parseData twice on one
 * instance leaves entries from both replies in each list.
 */
public class HomeResult extends SoapResult {
	private static final long serialVersionUID = 7093065104516832482L;
	private AboutItem about;
	private HomeItem ad;
	/**
	 * Filled with exactly five values, temp1 to temp5 in that order, when flag is 1.
	 */
	public List<Integer> index_templateLists = new ArrayList<Integer>();
	public List<Advertisement> adList = new ArrayList<Advertisement>();
	public List<BottomMenu> bottomMenuList = new ArrayList<BottomMenu>();
	public ArrayList<ShortcutItem> shortcuts = new ArrayList<ShortcutItem>();
	public List<BusinessShopEntity> businessShopLists = new ArrayList<BusinessShopEntity>();
	public List<RecommendProductEntity> recommendProList = new ArrayList<RecommendProductEntity>();
	/**
	 * Uses the same entity type as recommendProList; only the source array, panicprodlist,
	 * differs.
	 */
	public List<RecommendProductEntity> panicprodList = new ArrayList<RecommendProductEntity>();
	public List<ServiceEntity> serviceList = new ArrayList<ServiceEntity>();
	public List<FindProductClassify> findProductClassList = new ArrayList<FindProductClassify>();
	public List<YellowPageCategoryEntity> yellowCategoryTypeList = new ArrayList<YellowPageCategoryEntity>();
	public List<FindShopTypeEntity> shopTypeList = new ArrayList<FindShopTypeEntity>();
	/**
	 * Built from the lbs section's menus, while shopTypeList comes from the shop section's menus.
	 */
	public List<FindShopTypeEntity> shopSqTypeList = new ArrayList<FindShopTypeEntity>();
	public List<ForumSortEntity> forumSorts = new ArrayList<ForumSortEntity>();
	public List<NewsSortItem> newsSort = new ArrayList<NewsSortItem>();
	private HomeItem forum;
	private HomeItem service;
	private HomeItem news;
	private HomeItem lbs;
	private HomeItem yellow;

	/**
	 * Stays null when the reply sends panicprodtime as an empty array.
	 */
	private Panicprodtime panicprodtime;
	/**
	 * 1 means success; any other value means msg carries the server's text instead of data.
	 */
	private int flag;
	private String msg;
	private HomeItem supplyDemand;
	private HomeItem shop;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		// getInt throws when flag is missing or not a number, so a malformed reply fails before
		// any list changes.
		this.flag = obj.getInt("flag");
		if (flag == 1) {
			// msg is itself JSON held as a string, so it is read as text and parsed a second time.
			// Each getJSONObject and getJSONArray below throws if its key is absent, so every
			// section read that way must be present.
			JSONObject jsonObject = new JSONObject(obj.getString("msg"));

			JSONObject shopTypeObject = jsonObject.getJSONObject("shop");
			JSONArray shopeTypeArrays = shopTypeObject.getJSONArray("menus");
			for (int i = 0; i < shopeTypeArrays.length(); i++) {
				FindShopTypeEntity shopTypeEntity = new FindShopTypeEntity(shopeTypeArrays.getJSONObject(i));
				shopTypeList.add(shopTypeEntity);
			}

			JSONObject shopSqTypeObj = jsonObject.getJSONObject("lbs");
			JSONArray shopeSqTypeArrays = shopSqTypeObj.getJSONArray("menus");
			for (int i = 0; i < shopeSqTypeArrays.length(); i++) {
				FindShopTypeEntity shopSqTypeEntity = new FindShopTypeEntity(shopeSqTypeArrays.getJSONObject(i));
				shopSqTypeList.add(shopSqTypeEntity);
			}

			JSONObject productClassifyObject = jsonObject.getJSONObject("product");
			JSONArray productClassArrays = productClassifyObject.getJSONArray("menus");
			for (int i = 0; i < productClassArrays.length(); i++) {
				FindProductClassify findProductClassify = new FindProductClassify(productClassArrays.getJSONObject(i));
				findProductClassList.add(findProductClassify);
			}

			JSONObject yellowObject = jsonObject.getJSONObject("yellow");
			JSONArray ypCategoryType = yellowObject.getJSONArray("menus");
			for (int i = 0; i < ypCategoryType.length(); i++) {
				YellowPageCategoryEntity ypCategoryEntitiy = new YellowPageCategoryEntity(ypCategoryType.getJSONObject(i));
				yellowCategoryTypeList.add(ypCategoryEntitiy);
			}

			// This array feeds adList only; the ad field is built later from the topic object
			// instead.
			JSONArray adArrays = jsonObject.getJSONArray("ad");
			for (int i = 0, length = adArrays.length(); i < length; i++) {
				JSONObject obj1 = adArrays.getJSONObject(i);
				Advertisement ad = new Advertisement(obj1);
				adList.add(ad);
			}
			JSONArray bottomMenuArrays = jsonObject.getJSONArray("bottom");
			for (int i = 0, length = bottomMenuArrays.length(); i < length; i++) {
				JSONObject obj1 = bottomMenuArrays.getJSONObject(i);
				BottomMenu bottomMenu = new BottomMenu(obj1);
				bottomMenuList.add(bottomMenu);
			}

			JSONArray bussinessShopArray = jsonObject.getJSONArray("shoplist");
			for (int i = 0, length = bussinessShopArray.length(); i < length; i++) {
				BusinessShopEntity businessShop = new BusinessShopEntity(bussinessShopArray.getJSONObject(i));
				businessShopLists.add(businessShop);
			}

			JSONArray recommendProdecutArray = jsonObject.getJSONArray("productlist");
			for (int i = 0, length = recommendProdecutArray.length(); i < length; i++) {
				RecommendProductEntity recommendPro = new RecommendProductEntity(recommendProdecutArray.getJSONObject(i));
				recommendProList.add(recommendPro);
			}

			JSONArray panicprodArray = jsonObject.getJSONArray("panicprodlist");
			for (int i = 0, length = panicprodArray.length(); i < length; i++) {
				RecommendProductEntity recommendPro = new RecommendProductEntity(panicprodArray.getJSONObject(i));
				panicprodList.add(recommendPro);
			}

			// service is the one array checked with has before reading; when it is absent,
			// serviceList stays empty.
			if (jsonObject.has("service")) {
				JSONArray serviceArray = jsonObject.getJSONArray("service");
				for (int i = 0, length = serviceArray.length(); i < length; i++) {
					serviceList.add(new ServiceEntity(serviceArray.getJSONObject(i)));
				}
			}

			JSONArray index_set = jsonObject.getJSONArray("index_set");
			for (int i = 0, length = index_set.length(); i < length; i++) {
				// optJSONObject gives null for an element that is not an object, and that null is
				// passed on to ShortcutItem as it is.
				shortcuts.add(new ShortcutItem(index_set.optJSONObject(i)));
			}

			JSONObject index_templateArrays = jsonObject.getJSONObject("index_template");
			// i runs from 1 to 5, reading keys temp1 through temp5; a missing key throws and stops
			// the parse.
			for (int i = 1; i < 6; i++) {
				int template = index_templateArrays.getInt("temp" + i);
				index_templateLists.add(template);
			}

			// Reading the value as text lets an empty array be told apart from an object: "[]"
			// leaves panicprodtime null, and anything else is read as an object.
			String panic = jsonObject.getString("panicprodtime");
			if (!panic.equals("[]")) {
				this.panicprodtime = new Panicprodtime(jsonObject.getJSONObject("panicprodtime"));
			}
			// Only supplyDemand, shop, lbs, about, yellow, news and ad (below) are assigned here.
			// forum and service hold only what their setters give them.
			supplyDemand = new HomeItem(jsonObject.getJSONObject("product"));
			// shop and supplyDemand are built from the same shop and product objects whose menus
			// were read above.
			shop = new HomeItem(jsonObject.getJSONObject("shop"));
			// Reuses the lbs object fetched above rather than looking it up again.
			lbs = new HomeItem(shopSqTypeObj);
			about = new AboutItem(jsonObject.getJSONObject("aboutus"));
			yellow = new HomeItem(jsonObject.getJSONObject("yellow"));

			JSONObject forumObj = jsonObject.getJSONObject("forum");
			JSONArray forum = forumObj.optJSONArray("menus");
			for (int i = 0; i < forum.length(); i++) {
				ForumSortEntity entity = new ForumSortEntity(forum.optJSONObject(i));
				forumSorts.add(entity);
			}
			news = new HomeItem(jsonObject.getJSONObject("news"));

			// The news object is fetched again here for its menus, one NewsSortItem per entry in
			// order.
			JSONArray newsArray = jsonObject.getJSONObject("news").getJSONArray("menus");
			for (int i = 0; i < newsArray.length(); i++) {
				NewsSortItem newsItem = new NewsSortItem(newsArray.getJSONObject(i));
				newsSort.add(newsItem);
			}
			// The topics TopicActivity shows (getAd().getInfos()).
			ad = new HomeItem(jsonObject.getJSONObject("topic"));

		} else {
			// On failure only msg is set; the lists are not touched and the section items keep
			// their earlier values.
			this.setMsg(obj.getString("msg"));
		}

	}

	public HomeItem getNews() {
		return news;
	}

	public void setNews(HomeItem news) {
		this.news = news;
	}

	public HomeItem getForum() {
		return forum;
	}

	public void setForum(HomeItem forum) {
		this.forum = forum;
	}

	public HomeItem getLbs() {
		return lbs;
	}

	public void setLbs(HomeItem lbs) {
		this.lbs = lbs;
	}

	public Panicprodtime getPanicprodtime() {
		return panicprodtime;
	}

	public void setPanicprodtime(Panicprodtime panicprodtime) {
		this.panicprodtime = panicprodtime;
	}

	/**
	 * Returns the item built from the topic object, not anything from the ad array.
	 */
	public HomeItem getAd() {
		return ad;
	}

	public HomeItem getYellow() {
		return yellow;
	}

	public void setYellow(HomeItem yellow) {
		this.yellow = yellow;
	}

	public void setAd(HomeItem ad) {
		this.ad = ad;
	}

	public HomeItem getService() {
		return service;
	}

	public void setService(HomeItem service) {
		this.service = service;
	}

	public HomeItem getSupplyDemand() {
		return supplyDemand;
	}

	public HomeItem getShop() {
		return shop;
	}

	public AboutItem getAbout() {
		return about;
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

	/**
	 * Holds the aboutus section. optInt and optString give 0 and an empty string for missing keys,
	 * so a sparse aboutus object still builds without throwing.
	 */
	public class AboutItem implements Serializable {
		public int id;
		public String phone;
		public String officialWebsite;
		public String jifen_name;
		public String address;
		public String email;
		public String description;
		public String name;
		public String longitude;
		public String latitude;
		public String register_msg_required;
		public String logoImageUrl;
		public String share_url;
		public String share_content;

		public AboutItem() {

		}

		public AboutItem(JSONObject json) {
			id = json.optInt("id");
			phone = json.optString("phone");
			officialWebsite = json.optString("officialWebsite");
			jifen_name = json.optString("jifen_name");
			address = json.optString("address");
			email = json.optString("email");
			description = json.optString("description");
			name = json.optString("name");
			longitude = json.optString("longitude");
			latitude = json.optString("latitude");
			register_msg_required = json.optString("register_msg_required");
			logoImageUrl = json.optString("logoImageUrl");
			share_url = json.optString("share_url");
			share_content = json.optString("share_content");
		}

		@Override
		public String toString() {
			return "id=" + id + ", phone=" + phone + ", officialWebsite=" + officialWebsite + ", jifen_name=" + jifen_name + ", address=" + address + ", email=" + email + ", description=" + description + ", name=" + name
					+ ", longitude=" + longitude + ", latitude=" + latitude + ", register_msg_required=" + register_msg_required + ", logoImageUrl=" + logoImageUrl;
		}
	}

}
