// Part of the stand-in for the app's SOAP web service (see SoapServer): members, their login,
// registration by SMS code, passwords, profile, daily sign-in, feedback and notifications.
package stubs.soap;

import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberHandler extends Handler {

	/** An SMS code is good for ten minutes; a new one may be asked for after a minute. */
	static final long CODE_LIFE_MS = 10 * 60 * 1000L;
	static final long CODE_WAIT_MS = 60 * 1000L;

	private final Random random = new Random();

	public MemberHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("memberlogin", this::memberlogin);
		ops.put("requestmsgcode", this::requestmsgcode);
		ops.put("memberregister", this::memberregister);
		ops.put("validatemsgcode", this::validatemsgcode);
		ops.put("resetpassword", this::resetpassword);
		ops.put("changepassword", this::changepassword);
		ops.put("memberprofilequery", this::memberprofilequery);
		ops.put("memberprofilechange", this::memberprofilechange);
		ops.put("sign", this::sign);
		ops.put("feedback", this::feedback);
		ops.put("notificationlist", this::notificationlist);
	}

	/** username + userpass against the users: the member (S-LOGIN), or info 501. */
	JSONObject memberlogin(JSONObject args) throws JSONException {
		JSONObject u = data.find("users", "username", args.optString("username"));
		if (u == null || args.optString("username").isEmpty() || !u.optString("userpass").equals(args.optString("userpass"))) {
			return fail(501, "用户名或密码错误");
		}
		return ok(Views.login(data, u));
	}

	/**
	 * "Sends" a 6-digit code to mobile: it is kept in msg_codes (where tests read it). code_type 1
	 * (register) needs a mobile not yet a member (506), 2 (forgotten password) a member's (507);
	 * 502 for a number that is not 11 digits, 504 within a minute of the last code.
	 */
	JSONObject requestmsgcode(JSONObject args) throws JSONException {
		String mobile = args.optString("mobile");
		int codeType = args.optInt("code_type");
		if (!mobile.matches("1\\d{10}")) {
			return fail(502, "手机号码不正确");
		}
		boolean member = data.find("users", "mobile", mobile) != null || data.find("users", "username", mobile) != null;
		if (codeType == 1 && member) {
			return fail(506, "会员账号已存在");
		}
		if (codeType == 2 && !member) {
			return fail(507, "不存在已注册的手机号");
		}
		JSONObject last = data.find("msg_codes", "mobile", mobile);
		long now = System.currentTimeMillis();
		if (last != null && now - last.getLong("time") < CODE_WAIT_MS) {
			return fail(504, "请在一分钟后再获取新的验证码");
		}
		data.remove("msg_codes", "mobile", mobile);
		JSONObject code = new JSONObject();
		code.put("mobile", mobile);
		code.put("code", String.format("%06d", random.nextInt(1000000)));
		code.put("code_type", codeType);
		code.put("time", now);
		code.put("validated", false);
		data.add("msg_codes", code);
		System.out.println("SMS code for " + mobile + ": " + code.getString("code"));
		return ok("");
	}

	/**
	 * A new member named by its mobile (username) with the code sent to it: 505 bad parameters,
	 * 501 taken, 506 no code, 507 expired, 508 wrong code; success logs the member in.
	 */
	JSONObject memberregister(JSONObject args) throws JSONException {
		String username = args.optString("username");
		String userpass = args.optString("userpass");
		if (username.isEmpty() || userpass.length() < 6) {
			return fail(505, "参数不正确");
		}
		if (data.find("users", "username", username) != null) {
			return fail(501, "会员账号已存在");
		}
		JSONObject code = data.find("msg_codes", "mobile", username);
		if (code == null || code.optInt("code_type") != 1) {
			return fail(506, "验证码不存在，请先获取验证码");
		}
		if (System.currentTimeMillis() - code.getLong("time") > CODE_LIFE_MS) {
			return fail(507, "验证码已超时，请重新获取");
		}
		if (!code.optString("code").equals(args.optString("validate_code"))) {
			return fail(508, "验证失败");
		}
		data.remove("msg_codes", "mobile", username);
		JSONObject u = new JSONObject();
		u.put("id", data.nextId("users", "id"));
		u.put("username", username);
		u.put("userpass", userpass);
		u.put("nickname", username);
		u.put("headimage", "");
		u.put("mobile", username);
		u.put("sex", 0);
		u.put("score", 0);
		u.put("sign_count", 0);
		u.put("last_sign", "");
		u.put("status", 1);
		data.add("users", u);
		return ok(Views.login(data, u));
	}

	/** The code sent for a forgotten password: 502 no member, 504 no code, 505 expired, 501 wrong. */
	JSONObject validatemsgcode(JSONObject args) throws JSONException {
		String mobile = args.optString("mobile");
		if (memberByMobile(mobile) == null) {
			return fail(502, "手机号码不存在");
		}
		JSONObject code = data.find("msg_codes", "mobile", mobile);
		if (code == null || code.optInt("code_type") != 2) {
			return fail(504, "手机号码不存在");
		}
		if (System.currentTimeMillis() - code.getLong("time") > CODE_LIFE_MS) {
			return fail(505, "验证码已失效，请重新获取");
		}
		if (!code.optString("code").equals(args.optString("validate_code"))) {
			return fail(501, "验证码错误");
		}
		code.put("validated", true);
		return ok("");
	}

	/** The new password of the member whose code was validated: 504 bad parameters, 501 failed. */
	JSONObject resetpassword(JSONObject args) throws JSONException {
		String mobile = args.optString("mobile");
		String newPass = args.optString("new_pass");
		JSONObject u = memberByMobile(mobile);
		if (u == null || newPass.length() < 6) {
			return fail(504, "参数不正确");
		}
		JSONObject code = data.find("msg_codes", "mobile", mobile);
		if (code == null || !code.optBoolean("validated")) {
			return fail(501, "密码重置失败");
		}
		data.remove("msg_codes", "mobile", mobile);
		u.put("userpass", newPass);
		return ok("");
	}

	/** 501 no such member, 504 wrong old password, 505 new one shorter than 6. */
	JSONObject changepassword(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "密码修改失败");
		}
		if (!u.optString("userpass").equals(args.optString("old_pass"))) {
			return fail(504, "原密码不正确");
		}
		if (args.optString("new_pass").length() < 6) {
			return fail(505, "密码长度不够");
		}
		u.put("userpass", args.optString("new_pass"));
		return ok("");
	}

	/** The member's profile (S-PERSON): 502 no such member, 504 locked. */
	JSONObject memberprofilequery(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(502, "会员不存在");
		}
		if (u.optInt("status", 1) == 0) {
			return fail(504, "账号已锁定");
		}
		JSONObject p = pick(u, "nickname", "isign", "sex", "birthday", "mobile", "weixin", "qq", "description", "type",
				"realname", "type_id", "type_name", "designer_status", "remark");
		p.put("headimage", data.url(u.optString("headimage")));
		p.put("score", String.valueOf(u.optInt("score")));
		Views.putRegion(data, p, "", u);
		Views.putRegion(data, p, "h_", u);
		return ok(p);
	}

	/**
	 * Changes the fields sent (headimage, nickname, isign, sex, birthday, realname, description,
	 * province/city/district ids and their h_ twins, type_id) and answers the member (S-LOGIN):
	 * 502 no such member, 504 nickname taken, 505 locked.
	 */
	JSONObject memberprofilechange(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(502, "会员不存在");
		}
		if (u.optInt("status", 1) == 0) {
			return fail(505, "账号已锁定");
		}
		if (args.has("nickname")) {
			for (JSONObject other : data.where("users", "nickname", args.optString("nickname"))) {
				if (other != u) {
					return fail(504, "昵称已被使用");
				}
			}
		}
		for (String key : new String[] { "headimage", "nickname", "isign", "sex", "birthday", "realname", "description",
				"province_id", "city_id", "district_id", "h_province_id", "h_city_id", "h_district_id", "type_id" }) {
			if (args.has(key)) {
				u.put(key, args.get(key));
			}
		}
		return ok(Views.login(data, u));
	}

	/** Once a day: adds the app's sign_jifen to the score; 502 no such member, 504 already today. */
	JSONObject sign(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(502, "签到失败");
		}
		String today = Clock.today();
		if (today.equals(u.optString("last_sign"))) {
			return fail(504, "今天已经签到过了");
		}
		int add = data.object("app").optInt("sign_jifen");
		u.put("last_sign", today);
		u.put("sign_count", u.optInt("sign_count") + 1);
		u.put("score", u.optInt("score") + add);
		JSONObject msg = new JSONObject();
		msg.put("add_jifen", add);
		msg.put("sign_count", u.getInt("sign_count"));
		return ok(msg);
	}

	/** Keeps the message in feedbacks; an empty one answers info 501. */
	JSONObject feedback(JSONObject args) throws JSONException {
		if (args.optString("message").trim().isEmpty()) {
			return fail(501, "提交失败");
		}
		JSONObject f = new JSONObject();
		f.put("id", data.nextId("feedbacks", "id"));
		f.put("member_id", args.optString("member_id"));
		f.put("message", args.optString("message"));
		f.put("created", args.optString("created", Clock.now()));
		data.add("feedbacks", f);
		return ok("");
	}

	/** The notifications for everyone (userid 0) and, when one is given, for that member. */
	JSONObject notificationlist(JSONObject args) throws JSONException {
		int userid = args.optInt("userid");
		JSONArray list = new JSONArray();
		for (JSONObject n : data.all("notifications")) {
			if (n.optInt("userid") == 0 || (userid != 0 && n.optInt("userid") == userid)) {
				list.put(pick(n, "id", "message", "send_time"));
			}
		}
		return ok(list);
	}

	private JSONObject memberByMobile(String mobile) {
		JSONObject u = data.find("users", "mobile", mobile);
		return u != null ? u : data.find("users", "username", mobile);
	}
}
