// Part of the stand-in for the app's SOAP web service (see SoapServer): the shared object shapes
// of the answers (the contract's S-PRODUCT, S-SHOPB, S-LOGIN, ...), built from the stored items
// and what they refer to.
package stubs.soap;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Views {

	private Views() {
	}

	/**
	 * A product in the union of the shapes prodlist's three parsers read (S-PRODUCT, S-FINDPROD,
	 * S-BUSSNISS), joined with its shop; withDetail adds its comments.
	 */
	static JSONObject product(SoapData d, JSONObject g, boolean withDetail) throws JSONException {
		JSONObject shop = d.find("shops", "shopid", g.optInt("shopid"));
		JSONObject owner = shop == null ? null : d.find("users", "id", shop.optInt("userid"));
		JSONObject p = new JSONObject();
		p.put("id", g.optInt("id"));
		p.put("name", g.optString("name"));
		p.put("title", g.optString("name"));
		p.put("price", g.optString("price"));
		p.put("discount_price", g.optString("discount_price"));
		p.put("panic_buy", g.optInt("panic_buy"));
		p.put("panic_buy_price", g.optString("panic_buy_price", "0"));
		p.put("panic_onhand", g.optInt("panic_onhand"));
		p.put("panic_saled_count", g.optInt("panic_saled_count"));
		p.put("panic_buy_max", g.optInt("panic_buy_max"));
		p.put("jfbuy_type", g.optInt("jfbuy_type"));
		p.put("jfcount", g.optInt("jfcount"));
		p.put("recommended", g.optInt("recommended"));
		p.put("sale_count", g.optInt("sale_count"));
		p.put("onhand", g.optInt("onhand"));
		p.put("send_type", g.optInt("send_type"));
		p.put("shipping_fee", g.optInt("shipping_fee"));
		p.put("collect_count", g.optInt("collect_count"));
		p.put("countOfFavorater", g.optInt("collect_count"));
		p.put("share_count", g.optInt("share_count"));
		p.put("comment_count", comments(d, "goods", g.optInt("id")).size());
		p.put("description", g.optString("description"));
		p.put("time", g.optString("created"));
		p.put("shopid", g.optInt("shopid"));
		p.put("shopname", shop == null ? "" : shop.optString("shopname"));
		p.put("company", shop == null ? "" : shop.optString("shopname"));
		p.put("phone", shop == null ? "" : shop.optString("phone"));
		p.put("longitude", shop == null ? "" : shop.optString("longitude"));
		p.put("latitude", shop == null ? "" : shop.optString("latitude"));
		p.put("userid", shop == null ? 0 : shop.optInt("userid"));
		p.put("userId", shop == null ? 0 : shop.optInt("userid"));
		p.put("contactor", owner == null ? "" : owner.optString("nickname"));
		p.put("image", d.url(g.optString("image")));
		p.put("middle_image", d.url(g.optString("image")));
		JSONArray images = urls(d, g.optJSONArray("images"));
		p.put("images", images);
		StringBuilder imageUrls = new StringBuilder();
		for (int i = 0; i < images.length(); i++) {
			imageUrls.append(i == 0 ? "" : ",").append(images.getString(i));
		}
		p.put("imageUrls", imageUrls.toString());
		p.put("attrs", g.optJSONArray("attrs") == null ? new JSONArray() : g.optJSONArray("attrs"));
		if (withDetail) {
			JSONArray list = new JSONArray();
			for (JSONObject c : comments(d, "goods", g.optInt("id"))) {
				list.put(comment(d, c));
			}
			p.put("comments", list);
		}
		return p;
	}

	/** A shop as S-SHOPB; withDetail adds its products. */
	static JSONObject shop(SoapData d, JSONObject s, boolean withDetail) throws JSONException {
		JSONObject owner = d.find("users", "id", s.optInt("userid"));
		JSONObject type = d.find("shop_types", "id", s.optInt("shopcat_id"));
		List<JSONObject> goods = d.where("goods", "shopid", s.optInt("shopid"));
		JSONObject o = new JSONObject();
		o.put("shopid", s.optInt("shopid"));
		o.put("shopname", s.optString("shopname"));
		o.put("phone", s.optString("phone"));
		o.put("collect_count", String.valueOf(s.optInt("collect_count")));
		o.put("product_count", String.valueOf(goods.size()));
		o.put("logoImage", d.url(s.optString("logoImage")));
		o.put("userid", String.valueOf(s.optInt("userid")));
		o.put("username", owner == null ? "" : owner.optString("username"));
		o.put("nickname", owner == null ? "" : owner.optString("nickname"));
		o.put("shopcat_id", s.optInt("shopcat_id"));
		o.put("shopcat_name", type == null ? "" : type.optString("title"));
		o.put("recommended", s.optInt("recommended"));
		o.put("levelid", s.optInt("levelid"));
		o.put("levelname", s.optString("levelname"));
		o.put("officialWebsite", s.optString("officialWebsite"));
		o.put("site_url", s.optString("site_url"));
		o.put("address", s.optString("address"));
		o.put("longitude", s.optString("longitude"));
		o.put("latitude", s.optString("latitude"));
		o.put("from_time", s.optString("from_time"));
		o.put("to_time", s.optString("to_time"));
		o.put("Email", s.optString("Email"));
		o.put("description", s.optString("description"));
		o.put("images", urls(d, s.optJSONArray("images")));
		if (withDetail) {
			JSONArray products = new JSONArray();
			for (JSONObject g : goods) {
				products.put(product(d, g, false));
			}
			o.put("products", products);
		}
		return o;
	}

	/** A user as S-LOGIN (no password); signed tells whether the user signed in today. */
	static JSONObject login(SoapData d, JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", String.valueOf(u.optInt("id")));
		for (String key : new String[] { "username", "nickname", "birthday", "mobile", "email", "weixin", "qq" }) {
			o.put(key, u.optString(key));
		}
		o.put("headimage", d.url(u.optString("headimage")));
		o.put("sex", u.optInt("sex"));
		o.put("score", String.valueOf(u.optInt("score")));
		o.put("isgin", u.optString("isign"));
		o.put("sign_count", u.optInt("sign_count"));
		o.put("signed", Clock.today().equals(u.optString("last_sign")) ? 1 : 0);
		putRegion(d, o, "", u);
		return o;
	}

	/** province_id/province, city_id/city, district_id/district (ids as text) after the prefix. */
	static void putRegion(SoapData d, JSONObject o, String prefix, JSONObject from) throws JSONException {
		int provinceId = from.optInt(prefix + "province_id");
		int cityId = from.optInt(prefix + "city_id");
		int districtId = from.optInt(prefix + "district_id");
		JSONObject province = d.find("regions", "id", provinceId);
		JSONObject city = province == null ? null : child(province.optJSONArray("cities"), cityId);
		JSONObject district = city == null ? null : child(city.optJSONArray("districts"), districtId);
		o.put(prefix + "province_id", provinceId == 0 ? "" : String.valueOf(provinceId));
		o.put(prefix + "province", province == null ? "" : province.optString("name"));
		o.put(prefix + "city_id", cityId == 0 ? "" : String.valueOf(cityId));
		o.put(prefix + "city", city == null ? "" : city.optString("name"));
		o.put(prefix + "district_id", districtId == 0 ? "" : String.valueOf(districtId));
		o.put(prefix + "district", district == null ? "" : district.optString("name"));
	}

	static JSONObject child(JSONArray items, int id) {
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.optJSONObject(i).optInt("id") == id) {
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	/** The comments on one subject (subject_type "goods", "news", ...), oldest first. */
	static List<JSONObject> comments(SoapData d, String subjectType, int subjectId) {
		List<JSONObject> found = d.where("comments", "subject_id", subjectId);
		found.removeIf(c -> !subjectType.equals(c.optString("subject_type")));
		return found;
	}

	/** A comment as S-COMMENT, with its writer's name and picture. */
	static JSONObject comment(SoapData d, JSONObject c) throws JSONException {
		JSONObject writer = d.find("users", "id", c.optInt("userid"));
		JSONObject o = new JSONObject();
		o.put("userid", c.optInt("userid"));
		o.put("nickname", writer == null ? "" : writer.optString("nickname"));
		o.put("headimage", writer == null ? "" : d.url(writer.optString("headimage")));
		o.put("time", c.optString("time"));
		o.put("content", c.optString("content"));
		return o;
	}

	static JSONArray urls(SoapData d, JSONArray paths) {
		JSONArray a = new JSONArray();
		for (int i = 0; paths != null && i < paths.length(); i++) {
			a.put(d.url(paths.optString(i)));
		}
		return a;
	}
}
