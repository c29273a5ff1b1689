// Part of the stand-in for the app's SOAP web service (see SoapServer): local services (LBS). The
// service types are kept in "lbs_types" {id, name, desc}; a shop offers one (its "lbstype_id") in
// its city ("city_id", a city of "regions").
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LbsHandler extends Handler {

	public LbsHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("LbsPcdInfo", this::lbsPcdInfo);
		ops.put("LbsType", this::lbsType);
		ops.put("LbsInterval", this::lbsInterval);
	}

	/**
	 * type "0": the provinces; type "1": the cities of province pid. Items {id (text), name};
	 * flag 0 for another type or an unknown province.
	 */
	JSONObject lbsPcdInfo(JSONObject args) throws JSONException {
		String type = args.optString("type");
		JSONArray list = new JSONArray();
		if ("0".equals(type)) {
			for (JSONObject p : data.all("regions")) {
				list.put(area(p));
			}
		} else if ("1".equals(type)) {
			JSONObject province = data.find("regions", "id", args.optString("pid"));
			if (province == null) {
				return fail(501, "没有该省份");
			}
			JSONArray cities = province.optJSONArray("cities");
			for (int i = 0; cities != null && i < cities.length(); i++) {
				list.put(area(cities.getJSONObject(i)));
			}
		} else {
			return fail(502, "参数错误");
		}
		return ok(list);
	}

	private static JSONObject area(JSONObject region) throws JSONException {
		return new JSONObject().put("id", String.valueOf(region.optInt("id"))).put("name", region.optString("name"));
	}

	/**
	 * The service types of the city the request names (the common cityid): those some shop of
	 * the city offers. With no city chosen yet, every type.
	 */
	JSONObject lbsType(JSONObject args) throws JSONException {
		String city = args.optString("cityid").trim();
		JSONArray list = new JSONArray();
		for (JSONObject t : data.all("lbs_types")) {
			if (!city.isEmpty() && shops(city, t.optInt("id")).isEmpty()) {
				continue;
			}
			list.put(pick(t, "id", "name", "desc"));
		}
		return ok(list);
	}

	/**
	 * The shops of type lbstypeid in city cityid, nearest to longitude/latitude first, each with
	 * its distance in metres ("interval"); msg is an object keyed "0", "1", ... Pages of 10 count
	 * from 1. Flag 0 without a city or a type, or without a position (0, 0).
	 */
	JSONObject lbsInterval(JSONObject args) throws JSONException {
		String city = args.optString("cityid").trim();
		int type = args.optInt("lbstypeid");
		double lat = args.optDouble("latitude", 0);
		double lng = args.optDouble("longitude", 0);
		if (city.isEmpty() || type == 0) {
			return fail(502, "参数错误");
		}
		if (lat == 0 && lng == 0) {
			return fail(503, "请先定位");
		}
		List<JSONObject> shops = shops(city, type);
		shops.sort(Comparator.comparingDouble(s -> GoodsHandler.distance(lat, lng, s)));
		JSONObject msg = new JSONObject();
		int i = 0;
		for (JSONObject s : page(shops, args.optInt("page", 1), 1, GoodsHandler.PAGE_SIZE)) {
			JSONObject o = new JSONObject();
			o.put("shopid", s.optInt("shopid"));
			o.put("name", s.optString("shopname"));
			o.put("level", s.optInt("levelid"));
			o.put("description", s.optString("description"));
			o.put("address", s.optString("address"));
			o.put("phone", s.optString("phone"));
			o.put("logoImageUrl", data.url(s.optString("logoImage")));
			o.put("site_url", s.optString("site_url"));
			o.put("latitude", s.optString("latitude"));
			o.put("longitude", s.optString("longitude"));
			o.put("interval", (int) Math.round(GoodsHandler.distance(lat, lng, s)));
			msg.put(String.valueOf(i++), o);
		}
		return ok(msg);
	}

	private List<JSONObject> shops(String city, int type) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : data.where("shops", "city_id", city)) {
			if (s.optInt("lbstype_id") == type) {
				found.add(s);
			}
		}
		return found;
	}
}
