// Part of the stand-in for the app's SOAP web service (see SoapServer): collections (favourites):
// collecting, the member's collections of one type, deleting one. Each is kept in "collections":
// {id, userid, type, subjectid, time}; type 1 product ("goods"), 2 yellow page ("yellow_pages"
// by shopid), 3 news ("news"), 4 shop ("shops" by shopid), 5 forum post ("forum_posts").
package stubs.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectHandler extends Handler {

	public CollectHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("addcollection", this::addcollection);
		ops.put("collectionlist", this::collectionlist);
		ops.put("deletecollection", this::deletecollection);
	}

	/** My collections treats 10 items as a full page; pages count from 0. */
	static final int PAGE_SIZE = 10;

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

	/**
	 * One page of what userId collected of the type, last collected first, each in the shape the
	 * tab parses: 1 S-FINDPROD (the product view), 2 S-YP, 3 S-NEWSITEM, 4 S-SHOPB, 5 a forum
	 * post list item. Subjects no longer there are left out. 501 no such member, 502 another type.
	 */
	JSONObject collectionlist(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userId"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		int type = args.optInt("type");
		if (type < 1 || type > 5) {
			return fail(502, "收藏类型不正确");
		}
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject c : data.where("collections", "userid", u.optInt("id"))) {
			JSONObject item = c.optInt("type") == type ? subject(type, c.optString("subjectid")) : null;
			if (item != null) {
				shown.add(0, view(type, item));
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject o : page(shown, args.optInt("page"), 0, PAGE_SIZE)) {
			list.put(o);
		}
		return ok(list);
	}

	/**
	 * Takes subjectid of the type out of userId's collections; the subject's collect_count goes
	 * down. 501 no such member, 502 not collected.
	 */
	JSONObject deletecollection(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userId"));
		if (u == null) {
			return fail(501, "删除收藏失败");
		}
		int type = args.optInt("type");
		String subject = args.optString("subjectid");
		JSONArray all = data.list("collections");
		int removed = 0;
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject c = all.optJSONObject(i);
			if (c.optInt("userid") == u.optInt("id") && c.optInt("type") == type
					&& c.optString("subjectid").equals(subject)) {
				all.remove(i);
				removed++;
			}
		}
		if (removed == 0) {
			return fail(502, "没有找到对应的收藏");
		}
		JSONObject item = subject(type, subject);
		if (item != null && item.optInt("collect_count") > 0) {
			item.put("collect_count", item.optInt("collect_count") - 1);
		}
		return ok("删除收藏成功");
	}

	/** The stored subject of a collection, or null. */
	private JSONObject subject(int type, String id) {
		switch (type) {
		case 1:
			return data.find("goods", "id", id);
		case 2:
			return data.find("yellow_pages", "shopid", id);
		case 3:
			return data.find("news", "id", id);
		case 4:
			return data.find("shops", "shopid", id);
		case 5:
			return data.find("forum_posts", "id", id);
		default:
			return null;
		}
	}

	private JSONObject view(int type, JSONObject item) throws JSONException {
		JSONObject o;
		switch (type) {
		case 1:
			return Views.product(data, item, false);
		case 2:
			o = pick(item, "shop_name", "telephone", "description", "creation_time");
			o.put("shopid", String.valueOf(item.optInt("shopid")));
			o.put("logo_pic", data.url(item.optString("logo_pic")));
			o.put("comment_count", String.valueOf(Views.comments(data, "yellow", item.optInt("shopid")).size()));
			o.put("collect_count", String.valueOf(item.optInt("collect_count")));
			o.put("share_count", String.valueOf(item.optInt("share_count")));
			return o;
		case 3:
			o = pick(item, "title", "content", "source", "date");
			o.put("id", String.valueOf(item.optInt("id")));
			JSONArray images = item.optJSONArray("images");
			o.put("image", images == null || images.length() == 0 ? "" : data.url(images.optString(0)));
			o.put("commentCnt", String.valueOf(Views.comments(data, "news", item.optInt("id")).size()));
			o.put("collect_count", String.valueOf(item.optInt("collect_count")));
			o.put("share_count", String.valueOf(item.optInt("share_count")));
			return o;
		case 4:
			return Views.shop(data, item, false);
		default:
			JSONObject author = data.find("users", "id", item.optInt("userid"));
			JSONObject sort = data.find("forum_sorts", "id", item.optInt("type_id"));
			o = pick(item, "title", "content", "creation_time");
			o.put("id", item.optInt("id"));
			o.put("nickname", author == null ? "" : author.optString("nickname"));
			o.put("headimage", author == null ? "" : data.url(author.optString("headimage")));
			o.put("type_name", sort == null ? "" : sort.optString("title"));
			o.put("click_count", String.valueOf(item.optInt("click_count")));
			o.put("comment_count", String.valueOf(Views.comments(data, "forum", item.optInt("id")).size()));
			JSONArray thumbs = new JSONArray();
			JSONArray originals = new JSONArray();
			JSONArray pictures = item.optJSONArray("images");
			for (int i = 0; pictures != null && i < pictures.length(); i++) {
				thumbs.put(data.url(pictures.getJSONObject(i).optString("thumb_url")));
				originals.put(data.url(pictures.getJSONObject(i).optString("url")));
			}
			o.put("images", thumbs);
			o.put("true_images", originals);
			return o;
		}
	}
}
