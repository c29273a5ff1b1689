// Part of the stand-in for the app's SOAP web service (see SoapServer): the forum. Posts
// (forum_posts) belong to a section (forum_sorts) and a member; their replies are comments with
// subject_type "forum". Also the forum's share of the operations every kind of item uses:
// comments (type 4), collecting (type 5) and sharing (share_type 5).
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumHandler extends Handler {

	/** The post lists and the comment list treat 10 items as a full page; pages count from 0. */
	static final int PAGE_SIZE = 10;
	/** How many posts the forum tab shows as hot. */
	static final int HOT_SIZE = 10;
	static final int COMMENT_TYPE = 4;
	static final int COLLECT_TYPE = 5;
	static final int SHARE_TYPE = 5;

	public ForumHandler(SoapData data) {
		super(data);
	}

	/**
	 * The shared operations (commentlist, submitcomments, addcollection, collectionlist, share)
	 * answer the forum's type here and hand the other types to the operation registered before
	 * this handler, if any.
	 */
	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("hotbbsforumlist", this::hotbbsforumlist);
		ops.put("bbsforumlist", this::bbsforumlist);
		ops.put("bbsforumdetail", this::bbsforumdetail);
		ops.put("bbsforumcreate", this::bbsforumcreate);
		ops.put("bbsforumpublish", this::bbsforumpublish);
		forType(ops, "commentlist", "type", COMMENT_TYPE, this::commentlist);
		forType(ops, "submitcomments", "type", COMMENT_TYPE, this::submitcomments);
		forType(ops, "addcollection", "type", COLLECT_TYPE, this::addcollection);
		forType(ops, "collectionlist", "type", COLLECT_TYPE, this::collectionlist);
		forType(ops, "share", "share_type", SHARE_TYPE, this::share);
	}

	private static void forType(Map<String, Operation> ops, String name, String key, int type, Operation forum) {
		Operation other = ops.get(name);
		ops.put(name, args -> {
			if (args.optInt(key) == type) {
				return forum.answer(args);
			}
			return other != null ? other.answer(args) : fail(503, "unknown " + key + ": " + args.opt(key));
		});
	}

	/** The published posts, hottest first (most replies, then most views), at most HOT_SIZE. */
	JSONObject hotbbsforumlist(JSONObject args) throws JSONException {
		List<JSONObject> posts = published(0);
		posts.sort(hottest());
		JSONArray list = new JSONArray();
		for (JSONObject p : page(posts, 0, 0, HOT_SIZE)) {
			list.put(item(p, null));
		}
		return ok(list);
	}

	/**
	 * One page of a section's published posts: order_type 1 newest first, 2 hottest first, 3 only
	 * the elite ones, newest first. Every item carries the section's post and reply totals.
	 */
	JSONObject bbsforumlist(JSONObject args) throws JSONException {
		int typeId = args.optInt("type_id");
		if (data.find("forum_sorts", "id", typeId) == null) {
			return fail(502, "版块不存在");
		}
		List<JSONObject> posts = published(typeId);
		JSONObject totals = new JSONObject();
		totals.put("total_count", String.valueOf(posts.size()));
		int replies = 0;
		for (JSONObject p : posts) {
			replies += replies(p).size();
		}
		totals.put("total_reply_count", String.valueOf(replies));
		int order = args.optInt("order_type", 1);
		if (order == 3) {
			posts.removeIf(p -> p.optInt("elite") != 1);
		}
		posts.sort(order == 2 ? hottest() : newest());
		JSONArray list = new JSONArray();
		for (JSONObject p : page(posts, args.optInt("page"), 0, PAGE_SIZE)) {
			list.put(item(p, totals));
		}
		return ok(list);
	}

	/**
	 * A published post in full with its first page of replies; each call counts a view. 501 when
	 * there is no such post (or it is not published yet).
	 */
	JSONObject bbsforumdetail(JSONObject args) throws JSONException {
		JSONObject p = data.find("forum_posts", "id", args.optInt("id"));
		if (p == null || p.optInt("published") != 1) {
			return fail(501, "帖子不存在");
		}
		p.put("click_count", p.optInt("click_count") + 1);
		JSONObject author = data.find("users", "id", p.optInt("userid"));
		JSONObject sort = data.find("forum_sorts", "id", p.optInt("type_id"));
		JSONObject o = new JSONObject();
		o.put("id", p.optInt("id"));
		o.put("title", p.optString("title"));
		o.put("content", p.optString("content"));
		o.put("nickname", author == null ? "" : author.optString("nickname"));
		o.put("headimage", author == null ? "" : data.url(author.optString("headimage")));
		o.put("sex", author == null ? 0 : author.optInt("sex"));
		JSONObject region = new JSONObject();
		if (author != null) {
			Views.putRegion(data, region, "", author);
		}
		o.put("city", region.optString("city"));
		o.put("creation_time", p.optString("creation_time"));
		o.put("type_name", sort == null ? "" : sort.optString("title"));
		o.put("click_count", String.valueOf(p.optInt("click_count")));
		List<JSONObject> replies = replies(p);
		o.put("comment_count", String.valueOf(replies.size()));
		o.put("images", images(p, "url"));
		JSONArray comments = new JSONArray();
		for (JSONObject c : page(replies, 0, 0, PAGE_SIZE)) {
			comments.put(Views.comment(data, c));
		}
		o.put("comments", comments);
		return ok(o);
	}

	/**
	 * A new post by userid in section type_id. With images ([{url, thumb_url}], the names the
	 * pictures are uploaded under) it stays hidden until bbsforumpublish; without, it is
	 * published at once and earns the app's forum_jifen. Answers {id, add_jifen}. 502 no such
	 * member, 503 no such section, 504 no title.
	 */
	JSONObject bbsforumcreate(JSONObject args) throws JSONException {
		JSONObject author = user(args.opt("userid"));
		if (author == null) {
			return fail(502, "会员不存在");
		}
		if (data.find("forum_sorts", "id", args.optInt("type_id")) == null) {
			return fail(503, "版块不存在");
		}
		if (args.optString("title").trim().isEmpty()) {
			return fail(504, "标题不能为空");
		}
		JSONArray images = new JSONArray();
		JSONArray sent = args.optJSONArray("images");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject image = new JSONObject();
			image.put("url", stored(sent.getJSONObject(i).optString("url")));
			image.put("thumb_url", stored(sent.getJSONObject(i).optString("thumb_url")));
			images.put(image);
		}
		JSONObject p = new JSONObject();
		p.put("id", data.nextId("forum_posts", "id"));
		p.put("type_id", args.optInt("type_id"));
		p.put("userid", author.optInt("id"));
		p.put("title", args.optString("title"));
		p.put("content", args.optString("content"));
		p.put("images", images);
		p.put("creation_time", Clock.now());
		p.put("click_count", 0);
		p.put("elite", 0);
		p.put("published", 0);
		data.add("forum_posts", p);
		int added = images.length() == 0 ? publish(p, author) : 0;
		JSONObject msg = new JSONObject();
		msg.put("id", p.getInt("id"));
		msg.put("add_jifen", String.valueOf(added));
		return ok(msg);
	}

	/**
	 * Shows the member's new post (once its pictures are up) and credits the member; 502 when it
	 * is not that member's post, 504 when it is already published.
	 */
	JSONObject bbsforumpublish(JSONObject args) throws JSONException {
		JSONObject p = data.find("forum_posts", "id", args.optInt("bbsforumid"));
		JSONObject author = user(args.opt("userid"));
		if (p == null || author == null || p.optInt("userid") != author.optInt("id")) {
			return fail(502, "帖子不存在");
		}
		if (p.optInt("published") == 1) {
			return fail(504, "帖子已发布");
		}
		JSONObject msg = new JSONObject();
		msg.put("add_jifen", String.valueOf(publish(p, author)));
		return ok(msg);
	}

	/** One page of a post's replies, newest first; 501 when there is no such post. */
	JSONObject commentlist(JSONObject args) throws JSONException {
		JSONObject p = data.find("forum_posts", "id", args.optString("subjectid"));
		if (p == null || p.optInt("published") != 1) {
			return fail(501, "帖子不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : page(replies(p), args.optInt("page"), 0, PAGE_SIZE)) {
			list.put(Views.comment(data, c));
		}
		return ok(list);
	}

	/** member_id replies message to post subject_id; 501 no such member or post, or no text. */
	JSONObject submitcomments(JSONObject args) throws JSONException {
		JSONObject p = data.find("forum_posts", "id", args.optString("subject_id"));
		JSONObject member = user(args.opt("member_id"));
		String message = args.optString("message").trim();
		if (p == null || p.optInt("published") != 1 || member == null || message.isEmpty()) {
			return fail(501, "评论失败");
		}
		JSONObject c = new JSONObject();
		c.put("id", data.nextId("comments", "id"));
		c.put("subject_type", "forum");
		c.put("subject_id", p.optInt("id"));
		c.put("userid", member.optInt("id"));
		c.put("content", message);
		c.put("time", Clock.now());
		data.add("comments", c);
		return ok("");
	}

	/** userId collects post subjectid; 501 no such member or post, 502 already collected. */
	JSONObject addcollection(JSONObject args) throws JSONException {
		JSONObject member = user(args.opt("userId"));
		JSONObject p = data.find("forum_posts", "id", args.optString("subjectid"));
		if (member == null || p == null || p.optInt("published") != 1) {
			return fail(501, "收藏失败");
		}
		if (collection(member.optInt("id"), p.optInt("id")) != null) {
			return fail(502, "您已经收藏过了");
		}
		JSONObject c = new JSONObject();
		c.put("userid", member.optInt("id"));
		c.put("type", COLLECT_TYPE);
		c.put("subjectid", p.optInt("id"));
		c.put("time", Clock.now());
		data.add("collections", c);
		return ok("");
	}

	/** One page of the posts userId collected, last collected first. */
	JSONObject collectionlist(JSONObject args) throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : data.where("collections", "userid", args.optInt("userId", -1))) {
			if (c.optInt("type") == COLLECT_TYPE) {
				mine.add(0, c);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : page(mine, args.optInt("page"), 0, PAGE_SIZE)) {
			JSONObject p = data.find("forum_posts", "id", c.optInt("subjectid"));
			if (p != null) {
				list.put(item(p, null));
			}
		}
		return ok(list);
	}

	/**
	 * userid shared post target_id: the app's share_jifen the first time that day for that post
	 * (info 500), nothing after (504); 501 no such member.
	 */
	JSONObject share(JSONObject args) throws JSONException {
		JSONObject member = user(args.opt("userid"));
		if (member == null) {
			return fail(501, "会员账号不存在");
		}
		String today = Clock.today();
		for (JSONObject s : data.where("shares", "userid", member.optInt("id"))) {
			if (s.optInt("share_type") == SHARE_TYPE && s.optString("target_id").equals(args.optString("target_id"))
					&& today.equals(s.optString("day"))) {
				return reply(1, 504, "积分获取已达今日最大次数");
			}
		}
		int add = data.object("app").optInt("share_jifen");
		JSONObject s = new JSONObject();
		s.put("userid", member.optInt("id"));
		s.put("share_type", SHARE_TYPE);
		s.put("target_id", args.optString("target_id"));
		s.put("day", today);
		data.add("shares", s);
		member.put("score", member.optInt("score") + add);
		JSONObject msg = new JSONObject();
		msg.put("add_jifen", String.valueOf(add));
		return ok(msg);
	}

	/** Publishes the post and credits its author; returns the points added. */
	private int publish(JSONObject p, JSONObject author) throws JSONException {
		p.put("published", 1);
		int add = data.object("app").optInt("forum_jifen");
		author.put("score", author.optInt("score") + add);
		return add;
	}

	/** A post in a list (ForumListItem), with the section totals when given. */
	private JSONObject item(JSONObject p, JSONObject totals) throws JSONException {
		JSONObject author = data.find("users", "id", p.optInt("userid"));
		JSONObject sort = data.find("forum_sorts", "id", p.optInt("type_id"));
		JSONObject o = new JSONObject();
		o.put("id", p.optInt("id"));
		o.put("title", p.optString("title"));
		o.put("content", p.optString("content"));
		o.put("nickname", author == null ? "" : author.optString("nickname"));
		o.put("headimage", author == null ? "" : data.url(author.optString("headimage")));
		o.put("creation_time", p.optString("creation_time"));
		o.put("type_name", sort == null ? "" : sort.optString("title"));
		o.put("click_count", String.valueOf(p.optInt("click_count")));
		o.put("comment_count", String.valueOf(replies(p).size()));
		o.put("images", images(p, "thumb_url"));
		o.put("true_images", images(p, "url"));
		if (totals != null) {
			o.put("total_count", totals.getString("total_count"));
			o.put("total_reply_count", totals.getString("total_reply_count"));
		}
		return o;
	}

	/** The published posts of one section (0: of all). */
	private List<JSONObject> published(int typeId) {
		List<JSONObject> posts = new ArrayList<JSONObject>();
		for (JSONObject p : data.all("forum_posts")) {
			if (p.optInt("published") == 1 && (typeId == 0 || p.optInt("type_id") == typeId)) {
				posts.add(p);
			}
		}
		return posts;
	}

	/** A post's replies, newest first. */
	private List<JSONObject> replies(JSONObject p) {
		List<JSONObject> found = Views.comments(data, "forum", p.optInt("id"));
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("time")).thenComparing(c -> c.optInt("id"))
				.reversed());
		return found;
	}

	private Comparator<JSONObject> newest() {
		return Comparator.comparing((JSONObject p) -> p.optString("creation_time")).thenComparing(p -> p.optInt("id"))
				.reversed();
	}

	private Comparator<JSONObject> hottest() {
		return Comparator.comparing((JSONObject p) -> replies(p).size()).thenComparing(p -> p.optInt("click_count"))
				.reversed().thenComparing(newest());
	}

	/** The addresses of a post's pictures (key url: full size, thumb_url: thumbnails). */
	private JSONArray images(JSONObject p, String key) {
		JSONArray a = new JSONArray();
		JSONArray images = p.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			a.put(data.url(images.optJSONObject(i).optString(key)));
		}
		return a;
	}

	/** Where a picture named in a new post is kept: a bare name is one uploaded to this server. */
	private static String stored(String name) {
		return name.contains("/") ? name : "upload/forum_file/" + name;
	}

	private JSONObject collection(int userid, int postId) {
		for (JSONObject c : data.where("collections", "userid", userid)) {
			if (c.optInt("type") == COLLECT_TYPE && c.optInt("subjectid") == postId) {
				return c;
			}
		}
		return null;
	}
}
