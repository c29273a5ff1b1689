// Part of the stand-in for the app's SOAP web service (see SoapServer): coupons. The shop's coupons
// are kept in "coupons" {id, coupon_name, description, adwords, money, required_money, from_time,
// to_time, creation_time}; a member's copies in "member_coupons" {userid, couponid, coupon_no,
// get_time, used_time (empty while unused)}. Orders use them (see OrderHandler).
package stubs.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponHandler extends Handler {

	/** My coupons treats 10 coupons as a full page; pages count from 0. */
	static final int PAGE_SIZE = 10;
	static final int CLAIMABLE = 0, USED = 1, EXPIRED = 2, TO_USE = 3;

	public CouponHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("couponlist", this::couponlist);
		ops.put("couponrequest", this::couponrequest);
		ops.put("coupondelete", this::coupondelete);
	}

	/**
	 * One page of the member's coupons of ctype: 0 the shop's unexpired coupons he has not
	 * claimed, 1 his used ones, 2 his unused expired ones, 3 his unused unexpired ones (S-COUPON,
	 * with his copy's coupon_no, get_time and used_time). 501 no such member, 502 another ctype.
	 */
	JSONObject couponlist(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		int ctype = args.optInt("ctype", -1);
		if (ctype < CLAIMABLE || ctype > TO_USE) {
			return fail(502, "优惠券类型不正确");
		}
		List<JSONObject> shown = new ArrayList<JSONObject>();
		if (ctype == CLAIMABLE) {
			for (JSONObject c : data.all("coupons")) {
				if (!expired(c) && held(u, c.optInt("id")) == null) {
					shown.add(view(c, null));
				}
			}
		} else {
			for (JSONObject m : data.where("member_coupons", "userid", u.optString("id"))) {
				JSONObject c = data.find("coupons", "id", m.optInt("couponid"));
				if (c == null) {
					continue;
				}
				boolean used = !m.optString("used_time").isEmpty();
				if (ctype == USED ? used : !used && (ctype == EXPIRED) == expired(c)) {
					shown.add(view(c, m));
				}
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : page(shown, args.optInt("page"), 0, PAGE_SIZE)) {
			list.put(c);
		}
		return ok(list);
	}

	/**
	 * The member claims coupon couponid: 501 no such member, 502 no such coupon, 503 it has
	 * expired, 504 he has claimed it before.
	 */
	JSONObject couponrequest(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		JSONObject c = data.find("coupons", "id", args.optInt("couponid"));
		if (c == null) {
			return fail(502, "优惠券不存在");
		}
		if (expired(c)) {
			return fail(503, "优惠券已过期");
		}
		if (held(u, c.optInt("id")) != null) {
			return fail(504, "您已经领取过该优惠券");
		}
		JSONObject m = new JSONObject();
		m.put("userid", u.optInt("id"));
		m.put("couponid", c.optInt("id"));
		m.put("coupon_no", String.format("CP%04d%02d", c.optInt("id"), u.optInt("id")));
		m.put("get_time", Clock.now());
		m.put("used_time", "");
		data.add("member_coupons", m);
		return ok("领取成功");
	}

	/**
	 * The member deletes his unused expired copy of coupon couponid: 501 no such member, 502 he
	 * holds no such coupon, 503 it is used or not expired.
	 */
	JSONObject coupondelete(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		JSONObject m = held(u, args.optInt("couponid"));
		JSONObject c = data.find("coupons", "id", args.optInt("couponid"));
		if (m == null || c == null) {
			return fail(502, "优惠券不存在");
		}
		if (!m.optString("used_time").isEmpty() || !expired(c)) {
			return fail(503, "只能删除已过期的优惠券");
		}
		JSONArray copies = data.list("member_coupons");
		for (int i = copies.length() - 1; i >= 0; i--) {
			if (copies.optJSONObject(i) == m) {
				copies.remove(i);
			}
		}
		return ok("删除成功");
	}

	private static boolean expired(JSONObject c) {
		return Clock.today().compareTo(c.optString("to_time")) > 0;
	}

	/** The member's copy of the coupon, or null. */
	private JSONObject held(JSONObject u, int couponId) {
		for (JSONObject m : data.where("member_coupons", "userid", u.optString("id"))) {
			if (m.optInt("couponid") == couponId) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject view(JSONObject c, JSONObject copy) throws JSONException {
		JSONObject o = pick(c, "id", "coupon_name", "description", "adwords", "money", "required_money", "from_time",
				"to_time", "creation_time");
		o.put("coupon_no", copy == null ? "" : copy.optString("coupon_no"));
		o.put("get_time", copy == null ? "" : copy.optString("get_time"));
		o.put("used_time", copy == null ? "" : copy.optString("used_time"));
		return o;
	}
}
