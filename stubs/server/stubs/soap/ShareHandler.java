// Part of the stand-in for the app's SOAP web service (see SoapServer): credits for shares. Each
// reported share is kept in "shares": {userid, share_type, target_id, date}.
package stubs.soap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHandler extends Handler {

	public ShareHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("share", this::share);
	}

	/**
	 * Adds the app's share_jifen to the user's score for the first share of an item (share_type,
	 * target_id) on a day: 500 with add_jifen; 504 the item was already credited today; 501 no
	 * such member.
	 */
	JSONObject share(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员账号不存在");
		}
		String today = Clock.today();
		for (JSONObject s : data.where("shares", "userid", u.optInt("id"))) {
			if (s.optInt("share_type") == args.optInt("share_type")
					&& s.optString("target_id").equals(args.optString("target_id")) && today.equals(s.optString("date"))) {
				return reply(1, 504, "今日已获得该分享的积分");
			}
		}
		JSONObject s = new JSONObject();
		s.put("userid", u.optInt("id"));
		s.put("share_type", args.optInt("share_type"));
		s.put("target_id", args.optString("target_id"));
		s.put("date", today);
		data.add("shares", s);
		int add = data.object("app").optInt("share_jifen");
		u.put("score", u.optInt("score") + add);
		JSONObject msg = new JSONObject();
		msg.put("add_jifen", String.valueOf(add));
		return ok(msg);
	}
}
