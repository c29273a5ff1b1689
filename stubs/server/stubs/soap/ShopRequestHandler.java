// Part of the stand-in for the app's SOAP web service (see SoapServer): merchant applications
// (shoprequest), kept in "shop_requests".
package stubs.soap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopRequestHandler extends Handler {

	static final String[] FIELDS = { "shop_name", "main_products", "contact", "telephone", "message", "address" };

	public ShopRequestHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("shoprequest", this::shoprequest);
	}

	/**
	 * Keeps an application (the form's fields, with the city_id/province_id the request carries);
	 * info 502 when a field is empty, 501 when a shop or an application of that name exists.
	 */
	JSONObject shoprequest(JSONObject args) throws JSONException {
		JSONObject r = new JSONObject();
		for (String field : FIELDS) {
			String value = args.optString(field).trim();
			if (value.isEmpty()) {
				return fail(502, "参数不正确");
			}
			r.put(field, value);
		}
		String name = r.getString("shop_name");
		if (data.find("shops", "shopname", name) != null || data.find("shop_requests", "shop_name", name) != null) {
			return fail(501, "申请失败");
		}
		r.put("id", data.nextId("shop_requests", "id"));
		r.put("city_id", args.optString("city_id", args.optString("cityid")));
		r.put("province_id", args.optString("province_id", args.optString("provinceid")));
		r.put("created", Clock.now());
		data.add("shop_requests", r);
		return ok("申请成功");
	}
}
