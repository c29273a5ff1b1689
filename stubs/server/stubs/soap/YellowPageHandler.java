// Part of the stand-in for the app's SOAP web service (see SoapServer): the yellow pages (entries
// by category, an entry with its newest comments, counted calls) and, for type 2, their comments,
// collections and shares (see Subject).
package stubs.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageHandler extends Handler {

	/** How many of the newest comments an entry's detail shows. */
	static final int PREVIEW = 3;

	private final Subject entries;

	public YellowPageHandler(SoapData data) {
		super(data);
		entries = new Subject(data, 2, "yellow_pages", "shopid", "yellow");
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("yellowlist", this::yellowlist);
		ops.put("yellowdetail", this::yellowdetail);
		ops.put("submitcallcount", this::submitcallcount);
		entries.register(ops);
	}

	/** One page (from 0, 10 a page) of the entries of category ytype; all entries without one. */
	JSONObject yellowlist(JSONObject args) throws JSONException {
		String ytype = args.optString("ytype");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject e : data.all("yellow_pages")) {
			if (ytype.isEmpty() || e.optString("ytype").equals(ytype)) {
				found.add(e);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject e : page(found, args.optInt("page"), 0, Subject.PAGE_SIZE)) {
			JSONObject o = entry(e);
			for (String key : new String[] { "comment_count", "collect_count", "share_count" }) {
				o.put(key, String.valueOf(o.getInt(key)));
			}
			list.put(o);
		}
		return ok(list);
	}

	/** An entry with its newest comments; info 501 when there is no such entry. */
	JSONObject yellowdetail(JSONObject args) throws JSONException {
		JSONObject e = entries.find(args.optString("shopid"));
		if (e == null) {
			return fail(501, "不存在内容");
		}
		JSONObject o = entry(e);
		o.put("comments", entries.preview(e.getInt("shopid"), PREVIEW));
		return ok(o);
	}

	/** Counts a call of the entry; 501 when there is no such entry. */
	JSONObject submitcallcount(JSONObject args) throws JSONException {
		JSONObject e = entries.find(args.optString("shopid"));
		if (e == null) {
			return fail(501, "不存在内容");
		}
		e.put("call_count", e.optInt("call_count") + 1);
		return ok("");
	}

	/** An entry as S-YP (counts as numbers). */
	private JSONObject entry(JSONObject e) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("shopid", String.valueOf(e.getInt("shopid")));
		o.put("shop_name", e.optString("shop_name"));
		o.put("telephone", e.optString("telephone"));
		o.put("description", e.optString("description"));
		o.put("creation_time", e.optString("creation_time"));
		o.put("logo_pic", data.url(e.optString("logo_pic")));
		o.put("comment_count", entries.comments(e.getInt("shopid")).size());
		o.put("collect_count", e.optInt("collect_count"));
		o.put("share_count", e.optInt("share_count"));
		return o;
	}
}
