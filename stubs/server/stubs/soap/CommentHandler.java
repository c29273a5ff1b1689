// Part of the stand-in for the app's SOAP web service (see SoapServer): comments on a subject.
// They are kept in "comments": {id, subject_type, subject_id, userid, content, time}; the request
// type picks the subject: 1 goods, 2 yellow (page), 3 news, 4 forum (post).
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentHandler extends Handler {

	static final String[] SUBJECTS = { null, "goods", "yellow", "news", "forum" };

	public CommentHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("commentlist", this::commentlist);
		ops.put("submitcomments", this::submitcomments);
	}

	static String subject(int type) {
		return type > 0 && type < SUBJECTS.length ? SUBJECTS[type] : null;
	}

	/** One page (10, from 0) of the comments on subjectid, newest first; 501 for an unknown type. */
	JSONObject commentlist(JSONObject args) throws JSONException {
		String subject = subject(args.optInt("type"));
		if (subject == null) {
			return fail(501, "参数错误");
		}
		List<JSONObject> found = new ArrayList<JSONObject>(Views.comments(data, subject, args.optInt("subjectid")));
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).thenComparingInt(c -> c.optInt("id")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject c : page(found, args.optInt("page"), 0, GoodsHandler.PAGE_SIZE)) {
			list.put(Views.comment(data, c));
		}
		return ok(list);
	}

	/** Keeps member_id's message on subject_id; 501 for no such member, an empty message or type. */
	JSONObject submitcomments(JSONObject args) throws JSONException {
		String subject = subject(args.optInt("type"));
		String message = args.optString("message").trim();
		if (subject == null || user(args.opt("member_id")) == null || message.isEmpty()) {
			return fail(501, "评论失败");
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId("comments", "id"));
		c.put("subject_type", subject);
		c.put("subject_id", args.optInt("subject_id"));
		c.put("userid", args.optInt("member_id"));
		c.put("content", message);
		c.put("time", Clock.now());
		data.add("comments", c);
		return ok("评论成功");
	}
}
