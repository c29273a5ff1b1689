// Part of the stand-in for the app's SOAP web service (see SoapServer): the home configuration
// and the app version.
package stubs.soap;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeHandler extends Handler {

	public HomeHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("getindex", this::getindex);
		ops.put("checkversion", this::checkversion);
	}

	/**
	 * The whole home configuration (HomeResult): the section headers with their menus, the bottom
	 * tabs, banners, shortcuts, services, recommended shops and goods, the flash sale and its
	 * clock, the templates and the about-us block.
	 */
	JSONObject getindex(JSONObject args) throws JSONException {
		JSONObject app = data.object("app");
		JSONObject sections = app.getJSONObject("sections");
		JSONObject msg = new JSONObject();

		msg.put("shop", section(sections, "shop", items("shop_types", "id", "title", "type")));
		JSONArray areas = items("lbs_areas", "id", "title", "type");
		for (int i = 0; i < areas.length(); i++) { // ShopActivity's area dropdown shows "Name"
			areas.getJSONObject(i).put("Name", areas.getJSONObject(i).getString("title"));
		}
		msg.put("lbs", section(sections, "lbs", areas));
		msg.put("product", section(sections, "product", productMenus()));
		msg.put("yellow", section(sections, "yellow", items("yellow_sorts", "id", "title", "picture")));
		msg.put("news", section(sections, "news", items("news_sorts", "id", "title")));
		msg.put("forum", section(sections, "forum", items("forum_sorts", "id", "title", "picture")));

		msg.put("bottom", items("bottom_menus", "title", "type"));
		msg.put("ad", items("ads", "title", "url", "imageUrl", "mapping"));
		msg.put("index_set", items("shortcuts", "title", "url", "imageUrl", "mapping"));
		msg.put("service", items("services", "title", "description", "imageUrl", "mapping"));

		// No more recommended shops and flash-sale goods than the home page has places for (8 and
		// 4); the whole lists come with shoplist and prodlist.
		JSONArray shops = new JSONArray();
		for (JSONObject s : page(data.where("shops", "recommended", 1), 0, 0, 8)) {
			shops.put(Views.shop(data, s, false));
		}
		msg.put("shoplist", shops);
		JSONArray recommended = new JSONArray();
		for (JSONObject g : page(data.where("goods", "recommended", 1), 0, 0, GoodsHandler.PAGE_SIZE)) {
			recommended.put(Views.product(data, g, false));
		}
		JSONArray panic = new JSONArray();
		for (JSONObject g : page(data.where("goods", "panic_buy", 1), 0, 0, 4)) {
			panic.put(Views.product(data, g, false));
		}
		msg.put("productlist", recommended);
		msg.put("panicprodlist", panic);
		msg.put("panicprodtime", panic.length() == 0 ? new JSONArray() : panicTime(app.getJSONObject("panic_time")));

		msg.put("index_template", app.getJSONObject("index_template"));
		JSONObject about = new JSONObject(app.getJSONObject("aboutus").toString());
		about.put("logoImageUrl", data.url(about.optString("logoImageUrl")));
		msg.put("aboutus", about);
		return ok(msg);
	}

	/**
	 * The flash sale runs daily from start ("HH:mm:ss") for duration seconds. left counts down to
	 * the next start (0 while it runs), interval what is left of the sale (all of it before it
	 * starts).
	 */
	private JSONObject panicTime(JSONObject time) throws JSONException {
		String[] hms = time.getString("start").split(":");
		int start = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
		int duration = time.getInt("duration");
		int now = Clock.secondOfDay();
		JSONObject o = new JSONObject();
		if (now < start) {
			o.put("left", start - now);
			o.put("interval", duration);
		} else if (now < start + duration) {
			o.put("left", 0);
			o.put("interval", start + duration - now);
		} else {
			o.put("left", start + 24 * 3600 - now);
			o.put("interval", duration);
		}
		return o;
	}

	/** The app's current version: newer than the one sent → its download (info 500); else 501. */
	JSONObject checkversion(JSONObject args) throws JSONException {
		String sent = args.optString("version");
		if (sent.isEmpty()) {
			return fail(502, "缺少版本号");
		}
		JSONObject current = data.object("app").getJSONObject("current_version");
		if (compareVersions(current.getString("version"), sent) <= 0) {
			return reply(1, 501, "已经是最新版本");
		}
		JSONObject msg = new JSONObject();
		msg.put("version", current.getString("version"));
		msg.put("downloadpage", data.url(current.optString("downloadpage")));
		msg.put("downloadurl", data.url(current.getString("downloadurl")));
		return ok(msg);
	}

	/** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing part is 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String part) {
		String digits = part.replaceAll("[^0-9].*$", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** A HomeItem header (id, title, location, type) from the data with its menus. */
	private JSONObject section(JSONObject sections, String name, JSONArray menus) throws JSONException {
		JSONObject o = new JSONObject(sections.getJSONObject(name).toString());
		o.put("menus", menus);
		return o;
	}

	/** One kind's items with the given keys; picture, imageUrl and pic become server addresses. */
	private JSONArray items(String kind, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject item : data.all(kind)) {
			JSONObject o = pick(item, keys);
			for (String key : new String[] { "picture", "imageUrl", "pic" }) {
				if (o.has(key)) {
					o.put(key, data.url(o.getString(key)));
				}
			}
			a.put(o);
		}
		return a;
	}

	/** Product classes as a tree: top classes (parent_id 0) with their sub classes. */
	private JSONArray productMenus() throws JSONException {
		JSONArray a = new JSONArray();
		List<JSONObject> classes = data.all("product_classes");
		for (JSONObject top : classes) {
			if (top.optInt("parent_id") != 0) {
				continue;
			}
			JSONObject o = productClass(top);
			JSONArray sub = new JSONArray();
			for (JSONObject c : classes) {
				if (c.optInt("parent_id") == top.optInt("id")) {
					sub.put(productClass(c));
				}
			}
			o.put("sub", sub);
			a.put(o);
		}
		return a;
	}

	private JSONObject productClass(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", c.optInt("id"));
		o.put("title", c.optString("title"));
		o.put("type", c.optInt("type"));
		o.put("parent_id", c.optInt("parent_id"));
		o.put("pic", data.url(c.optString("pic")));
		o.put("picture", data.url(c.optString("pic")));
		return o;
	}
}
