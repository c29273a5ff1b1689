// Part of the stand-in for the app's SOAP web service (see SoapServer): shop lists and details.
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHandler extends Handler {

	public ShopHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("shoplist", this::shoplist);
		ops.put("shopdetail", this::shopdetail);
	}

	/**
	 * One page of shops (S-SHOPB). Filters: type (shop category), lbsid (business area),
	 * recommend 1. Order (ordertype): 0 nearest to latitude/longitude, 1 highest level, 2
	 * recommended.
	 */
	JSONObject shoplist(JSONObject args) throws JSONException {
		String type = args.optString("type");
		String lbsid = args.optString("lbsid");
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject s : data.all("shops")) {
			if (GoodsHandler.isSet(type) && s.optInt("shopcat_id") != Integer.parseInt(type)) {
				continue;
			}
			if (GoodsHandler.isSet(lbsid) && s.optInt("lbsid") != Integer.parseInt(lbsid)) {
				continue;
			}
			if (args.optInt("recommend") == 1 && s.optInt("recommended") != 1) {
				continue;
			}
			shops.add(s);
		}
		int order = args.optInt("ordertype");
		double lat = args.optDouble("latitude", 0);
		double lng = args.optDouble("longitude", 0);
		if (order == 0 && (lat != 0 || lng != 0)) {
			shops.sort(Comparator.comparingDouble(s -> GoodsHandler.distance(lat, lng, s)));
		} else if (order == 1) {
			shops.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("levelid")).reversed());
		}
		JSONArray list = new JSONArray();
		for (JSONObject s : page(shops, args.optInt("page"), 0, GoodsHandler.PAGE_SIZE)) {
			list.put(Views.shop(data, s, false));
		}
		return ok(list);
	}

	/**
	 * One shop with its pictures and the first page of its goods, best selling first (the page 0
	 * of prodlist by shopid with order_type 1 that the screen's pull-up continues from); info 501
	 * when there is no such shop.
	 */
	JSONObject shopdetail(JSONObject args) throws JSONException {
		JSONObject s = data.find("shops", "shopid", args.optInt("shopid"));
		if (s == null) {
			return fail(501, "商家不存在");
		}
		List<JSONObject> goods = data.where("goods", "shopid", s.optInt("shopid"));
		goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("sale_count")).reversed());
		JSONArray products = new JSONArray();
		for (JSONObject g : page(goods, 0, 0, GoodsHandler.PAGE_SIZE)) {
			products.put(Views.product(data, g, false));
		}
		return ok(Views.shop(data, s, false).put("products", products));
	}
}
