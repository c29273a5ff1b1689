// Part of the stand-in for the app's SOAP web service (see SoapServer): local news (items of a
// sort, newest first; an item with its images and newest comments) and, for type 3, their
// comments, collections and shares (see Subject).
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHandler extends Handler {

	/** How many of the newest comments a news item's detail shows. */
	static final int PREVIEW = 3;

	private final Subject items;

	public NewsHandler(SoapData data) {
		super(data);
		items = new Subject(data, 3, "news", "id", "news");
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("newslist", this::newslist);
		ops.put("newsdetail", this::newsdetail);
		items.register(ops);
	}

	/** One page (from 0, 10 a page) of the items of sort mtype (all for 0), newest first. */
	JSONObject newslist(JSONObject args) throws JSONException {
		int sort = args.optInt("mtype");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject n : data.all("news")) {
			if (sort == 0 || n.optInt("sort_id") == sort) {
				found.add(n);
			}
		}
		found.sort(Comparator.comparing((JSONObject n) -> n.optString("date")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject n : page(found, args.optInt("page"), 0, Subject.PAGE_SIZE)) {
			JSONObject o = item(n);
			JSONArray images = n.optJSONArray("images");
			o.put("image", images == null || images.length() == 0 ? "" : data.url(images.getString(0)));
			list.put(o);
		}
		return ok(list);
	}

	/** An item with its images and newest comments; info 501 when there is no such item. */
	JSONObject newsdetail(JSONObject args) throws JSONException {
		JSONObject n = items.find(args.optString("news_id"));
		if (n == null) {
			return fail(501, "资讯不存在");
		}
		JSONObject o = item(n);
		o.put("images", Views.urls(data, n.optJSONArray("images")));
		o.put("comments", items.preview(n.getInt("id"), PREVIEW));
		return ok(o);
	}

	/** An item as S-NEWSITEM without its picture. */
	private JSONObject item(JSONObject n) throws JSONException {
		JSONObject o = pick(n, "title", "content", "source", "date");
		o.put("id", String.valueOf(n.getInt("id")));
		o.put("commentCnt", String.valueOf(items.comments(n.getInt("id")).size()));
		o.put("collect_count", String.valueOf(n.optInt("collect_count")));
		o.put("share_count", String.valueOf(n.optInt("share_count")));
		return o;
	}
}
