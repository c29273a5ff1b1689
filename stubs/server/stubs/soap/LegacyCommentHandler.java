// Part of the stand-in for the app's SOAP web service (see SoapServer): the comments of the old
// comment screens (ECDetailCommentActivity, EcSupplyCommentActivity). They read the same
// "comments" as commentlist (type 1 goods, 2 yellow page, 3 news, 4 forum) in their own shape
// (getcomments), and post through CommentUtils with the subject under news_id.
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyCommentHandler extends Handler {

	static final int PAGE_SIZE = 10;

	public LegacyCommentHandler(SoapData data) {
		super(data);
	}

	/** Wraps submitcomments (register after the handlers that answer it). */
	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("getcomments", this::getcomments);
		Operation submit = ops.get("submitcomments");
		ops.put("submitcomments", args -> {
			if (!args.has("subject_id") && args.has("news_id")) {
				args.put("subject_id", args.get("news_id"));
			}
			return submit.answer(args);
		});
	}

	/**
	 * One page (10, from 0) of the comments on SubjectId of type, newest first, as {username,
	 * date, content}; 501 for an unknown type.
	 */
	JSONObject getcomments(JSONObject args) throws JSONException {
		String subject = CommentHandler.subject(args.optInt("type"));
		if (subject == null) {
			return fail(501, "参数错误");
		}
		List<JSONObject> found = new ArrayList<JSONObject>(Views.comments(data, subject, args.optInt("SubjectId")));
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).thenComparingInt(c -> c.optInt("id")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject c : page(found, args.optInt("page"), 0, PAGE_SIZE)) {
			JSONObject writer = user(c.optInt("userid"));
			JSONObject o = new JSONObject();
			o.put("username", writer == null ? "" : writer.optString("username"));
			o.put("date", c.optString("time"));
			o.put("content", c.optString("content"));
			list.put(o);
		}
		return ok(list);
	}
}
