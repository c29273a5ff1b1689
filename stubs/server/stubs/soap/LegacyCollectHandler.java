// Part of the stand-in for the app's SOAP web service (see SoapServer): the old collections
// (collection, showcollection, delcollection) of CollectorUtils and ReferActivity. They use their
// own type codes (1 product, 2 buy request, 3 old news item, 4 shop), so they are kept apart from
// the newer collections, in "old_collections": {id, userid, type, subjectid, time}. Buy requests
// are kept in "buys": {id, userid, title, description, phone, contactor, time}.
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyCollectHandler extends Handler {

	static final int PAGE_SIZE = 10;

	public LegacyCollectHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("collection", this::collection);
		ops.put("showcollection", this::showcollection);
		ops.put("delcollection", this::delcollection);
	}

	/** The subject a type code names, or null. */
	private JSONObject subject(int type, Object id) {
		switch (type) {
		case 1:
			return data.find("goods", "id", id);
		case 2:
			return data.find("buys", "id", id);
		case 3:
			return data.find("infos", "id", id);
		case 4:
			return data.find("shops", "shopid", id);
		default:
			return null;
		}
	}

	/**
	 * CuserId collects SubjectID of Type: flag 1 (info 500), or flag 0 with 501 (no such member or
	 * subject) or 502 (already collected). Every answer carries flag, msg and info.
	 */
	JSONObject collection(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("CuserId"));
		int type = args.optInt("Type");
		JSONObject item = subject(type, args.opt("SubjectID"));
		if (u == null || item == null) {
			return fail(501, "收藏失败");
		}
		int subjectId = args.optInt("SubjectID");
		if (find(u.optInt("id"), type, subjectId) != null) {
			return fail(502, "您已经收藏过了");
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId("old_collections", "id"));
		c.put("userid", u.optInt("id"));
		c.put("type", type);
		c.put("subjectid", subjectId);
		c.put("time", Clock.now());
		data.add("old_collections", c);
		return ok("收藏成功");
	}

	private JSONObject find(int userId, int type, int subjectId) {
		for (JSONObject c : data.where("old_collections", "userid", userId)) {
			if (c.optInt("type") == type && c.optInt("subjectid") == subjectId) {
				return c;
			}
		}
		return null;
	}

	/**
	 * One page (10, from 0) of CuserId's collections of Type, newest first, each in the shape the
	 * list of that kind reads: 3 as getmessinfo's items, 1 and 2 as prodlist's (BussnissItem), 4 as
	 * searchlist's (ShopItem). 501 for no such member or type.
	 */
	JSONObject showcollection(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("CuserId"));
		int type = args.optInt("Type");
		if (u == null || type < 1 || type > 4) {
			return fail(501, "会员或类型不存在");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : data.where("old_collections", "userid", u.optInt("id"))) {
			if (c.optInt("type") == type && subject(type, c.opt("subjectid")) != null) {
				mine.add(c);
			}
		}
		mine.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).thenComparingInt(c -> c.optInt("id")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject c : page(mine, args.optInt("page"), 0, PAGE_SIZE)) {
			JSONObject item = subject(type, c.opt("subjectid"));
			list.put(type == 3 ? InfoHandler.item(data, item)
					: type == 1 ? Views.product(data, item, false)
					: type == 2 ? buy(item)
					: shopItem(item));
		}
		return ok(list);
	}

	/** UserId's collection of SubjectId of Type goes; 502 when there is none. */
	JSONObject delcollection(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("UserId"));
		JSONObject c = u == null ? null : find(u.optInt("id"), args.optInt("Type"), args.optInt("SubjectId"));
		if (c == null) {
			return fail(502, "收藏不存在");
		}
		data.remove("old_collections", "id", c.optInt("id"));
		return ok("删除成功");
	}

	/** A buy request as BussnissItem reads it. */
	private JSONObject buy(JSONObject b) throws JSONException {
		return pick(b, "id", "title", "description", "phone", "contactor", "time");
	}

	/** A shop as ShopItem reads it. */
	private JSONObject shopItem(JSONObject s) throws JSONException {
		JSONObject owner = data.find("users", "id", s.optInt("userid"));
		JSONObject o = pick(s, "description", "address", "phone", "levelname", "site_url", "officialWebsite",
				"recommended", "longitude", "latitude");
		o.put("id", s.optInt("shopid"));
		o.put("userId", s.optInt("userid"));
		o.put("name", s.optString("shopname"));
		o.put("nickname", owner == null ? "" : owner.optString("nickname"));
		o.put("logoImageUrl", data.url(s.optString("logoImage")));
		o.put("levelid", s.optInt("levelid"));
		o.put("email", s.optString("Email"));
		JSONArray images = Views.urls(data, s.optJSONArray("images"));
		StringBuilder urls = new StringBuilder();
		for (int i = 0; i < images.length(); i++) {
			urls.append(i == 0 ? "" : ",").append(images.getString(i));
		}
		o.put("imageUrls", urls.toString());
		return o;
	}
}
