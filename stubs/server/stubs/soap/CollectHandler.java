// Part of the stand-in for the app's SOAP web service (see SoapServer): collections (favourites).
// Each is kept in "collections": {id, userid, type, subjectid, time}; type 1 product, 2 yellow
// page, 3 news, 4 shop, 5 forum post.
package stubs.soap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectHandler extends Handler {

	public CollectHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("addcollection", this::addcollection);
	}

	/**
	 * Collects subjectid of the type for userId: 501 no such member or product/shop, 502 already
	 * collected. A product's or shop's collect_count goes up.
	 */
	JSONObject addcollection(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userId"));
		int type = args.optInt("type");
		String subject = args.optString("subjectid");
		JSONObject item = type == 1 ? data.find("goods", "id", subject) : type == 4 ? data.find("shops", "shopid", subject) : null;
		if (u == null || subject.isEmpty() || (item == null && (type == 1 || type == 4))) {
			return fail(501, "收藏失败");
		}
		for (JSONObject c : data.where("collections", "userid", u.optInt("id"))) {
			if (c.optInt("type") == type && c.optString("subjectid").equals(subject)) {
				return fail(502, "您已经收藏过了");
			}
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId("collections", "id"));
		c.put("userid", u.optInt("id"));
		c.put("type", type);
		c.put("subjectid", subject);
		c.put("time", Clock.now());
		data.add("collections", c);
		if (item != null) {
			item.put("collect_count", item.optInt("collect_count") + 1);
		}
		return ok("收藏成功");
	}
}
