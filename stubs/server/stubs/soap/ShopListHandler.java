// Part of the stand-in for the app's SOAP web service (see SoapServer): the shop list with its
// category, area and sort dropdowns (searchlist without a keyword, as ShopActivity sends it), and
// the counts of the dropdown picks (flowcount, kept in "flow_counts").
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListHandler extends Handler {

	public ShopListHandler(SoapData data) {
		super(data);
	}

	/**
	 * searchlist with a keyword stays the keyword search registered before this handler; without
	 * one it is the shop list.
	 */
	@Override
	public void register(Map<String, Operation> ops) {
		Operation search = ops.get("searchlist");
		ops.put("searchlist", args -> search != null && args.has("keyword") ? search.answer(args) : shops(args));
		ops.put("flowcount", this::flowcount);
	}

	/**
	 * One page (10, from 0) of shops as S-SHOPITEM. Filters: type (shop category), lbsid (area);
	 * 0 means all. Order (ordertype, the ids of HomeItem's sort menu): 0 nearest to
	 * latitude/longitude (flag 0 without a position), 1 best selling, 2 highest level, 3 cheapest
	 * goods.
	 */
	JSONObject shops(JSONObject args) throws JSONException {
		String type = args.optString("type");
		String lbsid = args.optString("lbsid");
		int order = args.optInt("ordertype");
		double lat = args.optDouble("latitude", 0);
		double lng = args.optDouble("longitude", 0);
		if (order == 0 && lat == 0 && lng == 0) {
			return fail(503, "请先定位");
		}
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject s : data.all("shops")) {
			if (GoodsHandler.isSet(type) && s.optInt("shopcat_id") != Integer.parseInt(type)) {
				continue;
			}
			if (GoodsHandler.isSet(lbsid) && s.optInt("lbsid") != Integer.parseInt(lbsid)) {
				continue;
			}
			shops.add(s);
		}
		switch (order) {
		case 0:
			shops.sort(Comparator.comparingDouble(s -> GoodsHandler.distance(lat, lng, s)));
			break;
		case 1:
			shops.sort(Comparator.comparingInt(this::sales).reversed());
			break;
		case 2:
			shops.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("levelid")).reversed());
			break;
		case 3:
			shops.sort(Comparator.comparingDouble(this::cheapest));
			break;
		default:
			break;
		}
		JSONArray list = new JSONArray();
		for (JSONObject s : page(shops, args.optInt("page"), 0, GoodsHandler.PAGE_SIZE)) {
			list.put(item(s));
		}
		return ok(list);
	}

	private int sales(JSONObject shop) {
		int sum = 0;
		for (JSONObject g : data.where("goods", "shopid", shop.optInt("shopid"))) {
			sum += g.optInt("sale_count");
		}
		return sum;
	}

	/** The lowest price of the shop's goods; shops without goods come last. */
	private double cheapest(JSONObject shop) {
		double min = Double.MAX_VALUE;
		for (JSONObject g : data.where("goods", "shopid", shop.optInt("shopid"))) {
			min = Math.min(min, g.optDouble("discount_price", Double.MAX_VALUE));
		}
		return min;
	}

	/** A shop as S-SHOPITEM (ShopItem). */
	private JSONObject item(JSONObject s) throws JSONException {
		JSONObject owner = data.find("users", "id", s.optInt("userid"));
		JSONObject type = data.find("shop_types", "id", s.optInt("shopcat_id"));
		JSONObject o = new JSONObject();
		o.put("id", s.optInt("shopid"));
		o.put("userId", s.optInt("userid"));
		o.put("nickname", owner == null ? "" : owner.optString("nickname"));
		o.put("portraitImageUrl", owner == null ? "" : data.url(owner.optString("headimage")));
		o.put("name", s.optString("shopname"));
		o.put("logoImageUrl", data.url(s.optString("logoImage")));
		o.put("levelid", s.optInt("levelid"));
		o.put("levelname", s.optString("levelname"));
		o.put("description", s.optString("description"));
		o.put("address", s.optString("address"));
		o.put("phone", s.optString("phone"));
		o.put("email", s.optString("Email"));
		o.put("site_url", s.optString("site_url"));
		o.put("officialWebsite", s.optString("officialWebsite"));
		o.put("recommended", s.optInt("recommended"));
		o.put("category", type == null ? "" : type.optString("title"));
		JSONArray images = Views.urls(data, s.optJSONArray("images"));
		StringBuilder imageUrls = new StringBuilder();
		for (int i = 0; i < images.length(); i++) {
			imageUrls.append(i == 0 ? "" : ",").append(images.getString(i));
		}
		o.put("imageUrls", imageUrls.toString());
		o.put("longitude", s.optString("longitude"));
		o.put("latitude", s.optString("latitude"));
		return o;
	}

	/**
	 * Counts one pick of a dropdown entry (ParentId, TitleId and TitleName name it: the entries of
	 * different dropdowns may share an id); msg is its count so far. Flag 0 without TitleId.
	 */
	JSONObject flowcount(JSONObject args) throws JSONException {
		if (!args.has("TitleId")) {
			return fail(502, "参数错误");
		}
		String parent = args.optString("ParentId");
		String title = args.optString("TitleId");
		for (JSONObject c : data.where("flow_counts", "TitleId", title)) {
			if (c.optString("ParentId").equals(parent) && c.optString("TitleName").equals(args.optString("TitleName"))) {
				c.put("count", c.optInt("count") + 1);
				c.put("last", args.optString("createdate"));
				return ok(c.optInt("count"));
			}
		}
		JSONObject c = new JSONObject();
		c.put("ParentId", parent);
		c.put("TitleId", title);
		c.put("TitleName", args.optString("TitleName"));
		c.put("count", 1);
		c.put("last", args.optString("createdate"));
		data.add("flow_counts", c);
		return ok(1);
	}
}
