// Part of the stand-in for the app's SOAP web service (see SoapServer): goods lists, details and
// search.
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsHandler extends Handler {

	/** Every list screen treats 10 items as a full page; pages count from 0. */
	static final int PAGE_SIZE = 10;

	public GoodsHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("prodlist", this::prodlist);
		ops.put("proddetail", this::proddetail);
		ops.put("searchlist", this::searchlist);
	}

	/**
	 * One page of goods in the union shape of prodlist's three parsers. Filters: panic_buy 1
	 * (flash sale only), recommend 1, shopid / ShopId, ptype (main class), stype (sub class),
	 * keyword. Order (order_type, else ordertype): 0 nearest to latitude/longitude, 1 best
	 * selling, 3 cheapest, 4 recommended first, 5 most collected.
	 */
	JSONObject prodlist(JSONObject args) throws JSONException {
		List<JSONObject> goods = new ArrayList<JSONObject>();
		int shopid = args.has("shopid") ? args.optInt("shopid") : args.optInt("ShopId");
		String ptype = args.optString("ptype");
		String stype = args.optString("stype");
		String keyword = args.optString("keyword");
		for (JSONObject g : data.all("goods")) {
			if (args.optInt("panic_buy") == 1 && g.optInt("panic_buy") != 1) {
				continue;
			}
			if (args.optInt("recommend") == 1 && g.optInt("recommended") != 1) {
				continue;
			}
			if (shopid > 0 && g.optInt("shopid") != shopid) {
				continue;
			}
			if (isSet(stype) && g.optInt("class_id") != Integer.parseInt(stype)) {
				continue;
			}
			if (isSet(ptype) && !inClass(g.optInt("class_id"), Integer.parseInt(ptype))) {
				continue;
			}
			if (!keyword.isEmpty() && !g.optString("name").contains(keyword)) {
				continue;
			}
			goods.add(g);
		}
		int order = args.has("order_type") ? args.optInt("order_type") : args.optInt("ordertype");
		sort(goods, order, args);
		JSONArray list = new JSONArray();
		for (JSONObject g : page(goods, args.optInt("page"), 0, PAGE_SIZE)) {
			list.put(Views.product(data, g, false));
		}
		return ok(list);
	}

	/** One product with its attributes and comments; info 501 when there is no such product. */
	JSONObject proddetail(JSONObject args) throws JSONException {
		JSONObject g = data.find("goods", "id", args.optInt("id"));
		if (g == null) {
			return fail(501, "商品不存在");
		}
		return ok(Views.product(data, g, true));
	}

	/**
	 * Names that hold the keyword: type 2 goods (S-FINDPROD), type 1 shops (S-SHOPB); info 501
	 * for an empty keyword.
	 */
	JSONObject searchlist(JSONObject args) throws JSONException {
		String keyword = args.optString("keyword").trim();
		if (keyword.isEmpty()) {
			return fail(501, "请输入关键字");
		}
		JSONArray list = new JSONArray();
		if (args.optInt("type") == 1) {
			List<JSONObject> shops = new ArrayList<JSONObject>();
			for (JSONObject s : data.all("shops")) {
				if (s.optString("shopname").contains(keyword)) {
					shops.add(s);
				}
			}
			for (JSONObject s : page(shops, args.optInt("page"), 0, PAGE_SIZE)) {
				list.put(Views.shop(data, s, false));
			}
		} else {
			List<JSONObject> goods = new ArrayList<JSONObject>();
			for (JSONObject g : data.all("goods")) {
				if (g.optString("name").contains(keyword)) {
					goods.add(g);
				}
			}
			sort(goods, args.optInt("ordertype"), args);
			for (JSONObject g : page(goods, args.optInt("page"), 0, PAGE_SIZE)) {
				list.put(Views.product(data, g, false));
			}
		}
		return ok(list);
	}

	/** A class filter value that selects something ("" and "0" mean all). */
	static boolean isSet(String id) {
		return !id.isEmpty() && !"0".equals(id);
	}

	/** Whether the class is main class parent or one of its sub classes. */
	private boolean inClass(int classId, int parent) {
		if (classId == parent) {
			return true;
		}
		JSONObject c = data.find("product_classes", "id", classId);
		return c != null && c.optInt("parent_id") == parent;
	}

	private void sort(List<JSONObject> goods, int order, JSONObject args) {
		switch (order) {
		case 0:
			double lat = args.optDouble("latitude", 0);
			double lng = args.optDouble("longitude", 0);
			if (lat != 0 || lng != 0) {
				goods.sort(Comparator.comparingDouble(g -> {
					JSONObject shop = data.find("shops", "shopid", g.optInt("shopid"));
					return shop == null ? Double.MAX_VALUE : distance(lat, lng, shop);
				}));
			}
			break;
		case 1:
			goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("sale_count")).reversed());
			break;
		case 3:
			goods.sort(Comparator.comparingDouble(g -> g.optDouble("discount_price", 0)));
			break;
		case 4:
			goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("recommended")).reversed());
			break;
		case 5:
			goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("collect_count")).reversed());
			break;
		default:
			break;
		}
	}

	/** Great-circle distance in metres from (lat, lng) to a shop. */
	static double distance(double lat, double lng, JSONObject shop) {
		double lat2 = shop.optDouble("latitude", 0);
		double lng2 = shop.optDouble("longitude", 0);
		double dLat = Math.toRadians(lat2 - lat);
		double dLng = Math.toRadians(lng2 - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
