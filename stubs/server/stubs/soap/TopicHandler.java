// Part of the stand-in for the app's SOAP web service (see SoapServer): topics (专题). They are
// kept in "topics": {id, theme_name, theme_img, mapping {ceng, title, key, type}, pages [{id,
// intheme_img, intheme_content, add_time}]}. getindex carries them as the "topic" section (its
// "Info" list), which TopicActivity shows as a gallery; GetSpecialTopic gives one topic's pages.
package stubs.soap;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicHandler extends Handler {

	public TopicHandler(SoapData data) {
		super(data);
	}

	/** Wraps getindex (register after HomeHandler) to add the topic section. */
	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("GetSpecialTopic", this::getSpecialTopic);
		Operation getindex = ops.get("getindex");
		ops.put("getindex", args -> withTopics(getindex.answer(args)));
	}

	private JSONObject withTopics(JSONObject reply) throws JSONException {
		if (reply.optInt("flag") != 1) {
			return reply;
		}
		JSONArray infos = new JSONArray();
		for (JSONObject t : data.all("topics")) {
			JSONObject o = pick(t, "id", "theme_name", "mapping");
			o.put("theme_img", data.url(t.optString("theme_img")));
			infos.put(o);
		}
		JSONObject topic = new JSONObject();
		topic.put("title", "专题");
		topic.put("type", "topic");
		topic.put("Info", infos);
		JSONObject msg = new JSONObject(reply.getString("msg"));
		msg.put("topic", topic);
		return ok(msg);
	}

	/** The pages of topic id, in order; 501 for no such topic. */
	JSONObject getSpecialTopic(JSONObject args) throws JSONException {
		JSONObject t = data.find("topics", "id", args.optInt("id"));
		if (t == null) {
			return fail(501, "专题不存在");
		}
		JSONArray pages = t.optJSONArray("pages");
		JSONArray list = new JSONArray();
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject p = pages.getJSONObject(i);
			JSONObject o = pick(p, "id", "intheme_content", "add_time");
			o.put("intheme_img", data.url(p.optString("intheme_img")));
			o.put("theme_name", t.optString("theme_name"));
			o.put("cid", t.optInt("id"));
			o.put("parent_id", t.optInt("id"));
			o.put("display_order", i + 1);
			list.put(o);
		}
		return ok(list);
	}
}
