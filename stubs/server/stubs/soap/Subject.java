// Part of the stand-in for the app's SOAP web service (see SoapServer): what users do to one kind
// of subject (a yellow-page entry, a news item) under its type code (1 product, 2 yellow page,
// 3 news, 4 shop, 5 forum post): read and post comments, collect it, share it. The operations
// commentlist, submitcomments, addcollection and share carry the type code; each kind answers its
// own code and hands other codes on to the operation registered before it.
package stubs.soap;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Subject {

	static final int PAGE_SIZE = 10;

	private final SoapData data;
	/** The type code in the requests. */
	final int type;
	/** The data kind holding the subjects, and the key of their ids. */
	private final String kind;
	private final String idKey;
	/** subject_type of their comments in "comments". */
	private final String commentType;

	Subject(SoapData data, int type, String kind, String idKey, String commentType) {
		this.data = data;
		this.type = type;
		this.kind = kind;
		this.idKey = idKey;
		this.commentType = commentType;
	}

	/** Registers the four operations for this type code, in front of those already there. */
	void register(Map<String, Operation> ops) {
		byType(ops, "commentlist", "type", this::commentlist);
		byType(ops, "submitcomments", "type", this::submitcomments);
		byType(ops, "addcollection", "type", this::addcollection);
		byType(ops, "share", "share_type", this::share);
	}

	private void byType(Map<String, Operation> ops, String name, String typeKey, Operation mine) {
		Operation before = ops.get(name);
		ops.put(name, args -> {
			if (args.optInt(typeKey, -1) == type) {
				return mine.answer(args);
			}
			return before != null ? before.answer(args) : Handler.fail(503, "unknown type");
		});
	}

	/** The subject with this id, or null. */
	JSONObject find(Object id) {
		return data.find(kind, idKey, id);
	}

	/** Its comments, newest first. */
	List<JSONObject> comments(int id) {
		List<JSONObject> found = Views.comments(data, commentType, id);
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).thenComparingInt(c -> c.optInt("id")).reversed());
		return found;
	}

	/** The newest comments (S-COMMENT), at most max. */
	JSONArray preview(int id, int max) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject c : Handler.page(comments(id), 0, 0, max)) {
			a.put(Views.comment(data, c));
		}
		return a;
	}

	/** One page (from 0, 10 a page) of the subject's comments, newest first. */
	JSONObject commentlist(JSONObject args) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject c : Handler.page(comments(args.optInt("subjectid")), args.optInt("page"), 0, PAGE_SIZE)) {
			list.put(Views.comment(data, c));
		}
		return Handler.ok(list);
	}

	/** Adds the member's comment (flag 1, info 500); 501 for no such member or subject, or no text. */
	JSONObject submitcomments(JSONObject args) throws JSONException {
		JSONObject member = data.find("users", "id", args.optInt("member_id"));
		JSONObject subject = find(args.optString("subject_id"));
		String message = args.optString("message").trim();
		if (member == null || subject == null || message.isEmpty()) {
			return Handler.fail(501, "评论失败");
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId("comments", "id"));
		c.put("subject_type", commentType);
		c.put("subject_id", subject.getInt(idKey));
		c.put("userid", member.getInt("id"));
		c.put("content", message);
		c.put("time", Clock.now());
		data.add("comments", c);
		return Handler.ok("");
	}

	/**
	 * Adds the subject to the member's collection (kept as {id, userid, type, subjectid, time}) and
	 * counts it; 501 no such member or subject, 502 already collected.
	 */
	JSONObject addcollection(JSONObject args) throws JSONException {
		JSONObject member = data.find("users", "id", args.optString("userId", "0"));
		JSONObject subject = find(args.optString("subjectid"));
		if (member == null || subject == null) {
			return Handler.fail(501, "收藏失败");
		}
		String subjectId = String.valueOf(subject.getInt(idKey));
		for (JSONObject c : data.where("collections", "userid", member.getInt("id"))) {
			if (c.optInt("type") == type && c.optString("subjectid").equals(subjectId)) {
				return Handler.fail(502, "您已经收藏过了");
			}
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId("collections", "id"));
		c.put("userid", member.getInt("id"));
		c.put("type", type);
		c.put("subjectid", subjectId);
		c.put("time", Clock.now());
		data.add("collections", c);
		subject.put("collect_count", subject.optInt("collect_count") + 1);
		return Handler.ok("收藏成功");
	}

	/**
	 * Counts a share of the subject (kept as {userid, share_type, target_id, date}); the first
	 * share of it by the member on a day earns the app's share_jifen (info 500 with add_jifen),
	 * later ones that day answer 504. 501 no such member or subject.
	 */
	JSONObject share(JSONObject args) throws JSONException {
		JSONObject member = data.find("users", "id", args.optString("userid", "0"));
		JSONObject subject = find(args.optString("target_id"));
		if (member == null || subject == null) {
			return Handler.fail(501, member == null ? "会员账号不存在" : "分享内容不存在");
		}
		String targetId = String.valueOf(subject.getInt(idKey));
		String today = Clock.today();
		subject.put("share_count", subject.optInt("share_count") + 1);
		for (JSONObject s : data.where("shares", "userid", member.getInt("id"))) {
			if (s.optInt("share_type") == type && s.optString("target_id").equals(targetId)
					&& today.equals(s.optString("date"))) {
				return Handler.reply(1, 504, "今日已获得该分享的积分");
			}
		}
		JSONObject s = new JSONObject();
		s.put("userid", member.getInt("id"));
		s.put("share_type", type);
		s.put("target_id", targetId);
		s.put("date", today);
		data.add("shares", s);
		int add = data.object("app").optInt("share_jifen");
		member.put("score", member.optInt("score") + add);
		JSONObject msg = new JSONObject();
		msg.put("add_jifen", String.valueOf(add));
		return Handler.ok(msg);
	}
}
