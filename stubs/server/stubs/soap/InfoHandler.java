// Part of the stand-in for the app's SOAP web service (see SoapServer): the old news feed
// (getmessinfo) that InfoActivity and ECInfoDetailsActivity read. Its items are kept in "infos":
// {id, mtype (a news menu id), title, subtitle, content, source, date, imageUrl, headed}.
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoHandler extends Handler {

	static final int PAGE_SIZE = 10;

	public InfoHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("getmessinfo", this::getmessinfo);
	}

	/**
	 * The items named in subjectid (an array of ids), or one page (10, from 0) of the items of
	 * menu mtype, newest first. Always flag 1, an unknown menu or id giving an empty list (the
	 * detail screen reads the list whatever the flag).
	 */
	JSONObject getmessinfo(JSONObject args) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray ids = args.optJSONArray("subjectid");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				JSONObject item = data.find("infos", "id", ids.optInt(i));
				if (item != null) {
					found.add(item);
				}
			}
		} else {
			found = newestFirst(data.where("infos", "mtype", args.optInt("mtype")));
			found = page(found, args.optInt("page"), 0, PAGE_SIZE);
		}
		JSONArray list = new JSONArray();
		for (JSONObject item : found) {
			list.put(item(data, item));
		}
		return ok(list);
	}

	static List<JSONObject> newestFirst(List<JSONObject> items) {
		items.sort(Comparator.comparing((JSONObject i) -> i.optString("date")).thenComparingInt(i -> i.optInt("id")).reversed());
		return items;
	}

	/** An item as the app's InfoItem reads it (every key present). */
	static JSONObject item(SoapData d, JSONObject i) throws JSONException {
		JSONObject o = pick(i, "id", "title", "subtitle", "content", "source", "date");
		o.put("imageUrl", d.url(i.optString("imageUrl")));
		o.put("headed", i.optInt("headed"));
		return o;
	}
}
