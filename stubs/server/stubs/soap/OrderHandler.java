// Part of the stand-in for the app's SOAP web service (see SoapServer): placing orders (from the
// cart or for one product), paying them by points or choosing cash on delivery, changing their
// status, listing them by status (My orders) and deleting unpaid ones, and the merchant's payment
// account. Orders are kept in "orders" in the shape My orders
// lists them (S-ORDER: orderid, order_no, user_id, shop_name, consignee, address, pay_way,
// order_status 1 awaiting payment / 2 awaiting shipment / 3 awaiting receipt / 4 done, paystatus,
// total_fee, shipping_fee, coupon_fee, actual_fee, jfcount, express_*, wx_*, sub:[goods lines]).
// Coupons: "coupons" {id, coupon_name, money, required_money, from_time, to_time, ...} and the
// members' copies "member_coupons" {userid, couponid, coupon_no, get_time, used_time}.
// The accounts the payments go to: "pay_accounts" {alipay: {...}, weixin: {appid, partnerid, apikey}}.
package stubs.soap;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHandler extends Handler {

	public OrderHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("ShopCarOrder", this::shopCarOrder);
		ops.put("AddOrder", this::addOrder);
		ops.put("Upgradeorders", this::upgradeOrders);
		ops.put("jifenpay", this::jifenpay);
		ops.put("GetPayAccount", this::getPayAccount);
		ops.put("OrderLists", this::orderLists);
		ops.put("DelOrder", this::delOrder);
	}

	/** My orders lists a full page as 10 orders; pages count from 0. */
	static final int PAGE_SIZE = 10;

	/**
	 * One page of the member's orders of order_status (1 awaiting payment, 2 awaiting shipment,
	 * 3 awaiting receipt, 4 done), last placed first, with their goods lines and the pictures as
	 * addresses. 501 no such member, 502 another status.
	 */
	JSONObject orderLists(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		int status = args.optInt("order_status");
		if (status < 1 || status > 4) {
			return fail(502, "订单状态不正确");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject o : data.where("orders", "user_id", u.optString("id"))) {
			if (o.optInt("order_status") == status) {
				mine.add(o);
			}
		}
		mine.sort(Comparator.comparing((JSONObject o) -> o.optString("add_time"))
				.thenComparingInt(o -> o.optInt("orderid")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject o : page(mine, args.optInt("page"), 0, PAGE_SIZE)) {
			JSONObject shown = new JSONObject(o.toString());
			shown.put("picture1", data.url(o.optString("picture1")));
			JSONArray sub = shown.optJSONArray("sub");
			for (int i = 0; sub != null && i < sub.length(); i++) {
				sub.getJSONObject(i).put("picture1", data.url(sub.getJSONObject(i).optString("picture1")));
			}
			list.put(shown);
		}
		return ok(list);
	}

	/**
	 * Deletes the orders listed in orderid that belong to the member making the request
	 * (cur_userid) and are still unpaid. 501 no ids, 504 none of them can be deleted.
	 */
	JSONObject delOrder(JSONObject args) throws JSONException {
		JSONArray ids = args.optJSONArray("orderid");
		if (ids == null || ids.length() == 0) {
			return fail(501, "参数不正确");
		}
		int deleted = 0;
		for (int i = 0; i < ids.length(); i++) {
			JSONObject o = data.find("orders", "orderid", ids.optString(i));
			if (o == null || !o.optString("user_id").equals(args.optString("cur_userid"))
					|| o.optInt("order_status") != 1 || o.optInt("paystatus") == 1) {
				continue;
			}
			data.remove("orders", "orderid", o.optString("orderid"));
			deleted++;
		}
		return deleted == 0 ? fail(504, "没有可以删除的订单") : ok("删除成功");
	}

	/** One goods line of an order being placed. */
	private static final class Line {
		JSONObject goods;
		int number;
		BigDecimal price;
		int points;
		JSONObject picked;
	}

	/**
	 * Turns the member's cart lines listed in carid into one order per shop (cash on delivery
	 * awaits shipment, the other ways await payment), takes them out of the cart and answers
	 * [{orderid, orderno, order_status, order_money}]. 502 none of the lines is his, 503 address
	 * missing, 504 pay way, 505 stock, 506 coupon.
	 */
	JSONObject shopCarOrder(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		Map<Integer, List<Line>> byShop = new LinkedHashMap<Integer, List<Line>>();
		List<Integer> cartIds = new ArrayList<Integer>();
		for (int id : CartHandler.ids(args, "carid")) {
			JSONObject c = data.find("cart", "id", id);
			JSONObject g = c == null ? null : data.find("goods", "id", c.optInt("goodsid"));
			if (g == null || !c.optString("userid").equals(u.optString("id"))) {
				continue;
			}
			Line line = new Line();
			line.goods = g;
			line.number = c.optInt("goodsnumber");
			line.price = CartHandler.price(c, g);
			line.picked = c.optJSONObject("goodsattr");
			if (!byShop.containsKey(g.optInt("shopid"))) {
				byShop.put(g.optInt("shopid"), new ArrayList<Line>());
			}
			byShop.get(g.optInt("shopid")).add(line);
			cartIds.add(id);
		}
		if (byShop.isEmpty()) {
			return fail(502, "购物车中没有这些商品");
		}
		String payWay = args.optString("pay_way");
		if (!"alipay".equals(payWay) && !"weixin".equals(payWay) && !"cash".equals(payWay)) {
			return fail(504, "请选择支付方式");
		}
		JSONObject refused = check(args, byShop.values(), false, u);
		if (refused != null) {
			return refused;
		}
		// The coupon goes to the first shop's order that reaches its minimum.
		List<Line> couponed = null;
		JSONObject coupon = null;
		Object found = "优惠券不可用";
		for (List<Line> lines : byShop.values()) {
			found = args.optInt("coupon_id") > 0 ? couponFor(u, args.optInt("coupon_id"), amount(lines)) : null;
			if (found instanceof JSONObject) {
				couponed = lines;
				coupon = (JSONObject) found;
				break;
			}
		}
		if (args.optInt("coupon_id") > 0 && coupon == null) {
			return fail(506, (String) found);
		}
		JSONArray placed = new JSONArray();
		for (List<Line> lines : byShop.values()) {
			placed.put(answer(place(u, args, lines, payWay, false, lines == couponed ? coupon : null)));
		}
		for (int id : cartIds) {
			data.remove("cart", "id", id);
		}
		return ok(placed);
	}

	/**
	 * One product now: goodsid, counts, attrs ({attrId: [optionId]}), panic_buy (1 at the flash-sale
	 * price, within its stock and per-person limit), pay_way (jifen for goods sold for points, which
	 * only points buy), coupon_id. Answers {orderno, orderid, order_status, order_money[, weixin]}.
	 * 502 goods, count or attributes, 503 address, 504 pay way, 505 stock, 506 coupon, 507 limit.
	 */
	JSONObject addOrder(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userid"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		JSONObject g = data.find("goods", "id", args.optInt("goodsid"));
		if (g == null) {
			return fail(502, "商品不存在");
		}
		if (args.optInt("counts") < 1) {
			return fail(502, "购买数量不正确");
		}
		JSONObject picked = args.optJSONObject("attrs") == null ? new JSONObject() : args.optJSONObject("attrs");
		JSONArray groups = g.optJSONArray("attrs") == null ? new JSONArray() : g.optJSONArray("attrs");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			JSONArray option = picked.optJSONArray(group.optString("id"));
			if (option == null || Views.child(group.optJSONArray("sub"), option.optInt(0)) == null) {
				return fail(502, "请选择" + group.optString("name"));
			}
		}
		String payWay = args.optString("pay_way");
		boolean forPoints = g.optInt("jfbuy_type") == 1;
		if (forPoints ? !"jifen".equals(payWay)
				: !"alipay".equals(payWay) && !"weixin".equals(payWay) && !"cash".equals(payWay)) {
			return fail(504, forPoints ? "该商品只能用积分兑换" : "请选择支付方式");
		}
		boolean panic = args.optInt("panic_buy") == 1 && g.optInt("panic_buy") == 1;
		Line line = new Line();
		line.goods = g;
		line.number = args.optInt("counts");
		line.price = forPoints ? BigDecimal.ZERO
				: new BigDecimal(panic ? g.optString("panic_buy_price", "0") : g.optString("discount_price", "0"));
		line.points = forPoints ? g.optInt("jfcount") : 0;
		line.picked = picked;
		List<Line> lines = new ArrayList<Line>();
		lines.add(line);
		List<List<Line>> all = new ArrayList<List<Line>>();
		all.add(lines);
		JSONObject refused = check(args, all, panic, u);
		if (refused != null) {
			return refused;
		}
		JSONObject coupon = null;
		if (args.optInt("coupon_id") > 0 && !forPoints) {
			Object found = couponFor(u, args.optInt("coupon_id"), amount(lines));
			if (!(found instanceof JSONObject)) {
				return fail(506, (String) found);
			}
			coupon = (JSONObject) found;
		}
		JSONObject o = place(u, args, lines, payWay, panic, coupon);
		JSONObject answer = answer(o);
		if ("weixin".equals(payWay)) {
			answer.put("weixin", weixin(o));
		}
		return ok(answer);
	}

	/**
	 * orderstatus 3: an unpaid order of the member's goes cash on delivery (awaits shipment);
	 * 6: a shipped one is received (done). 501 no such order of his, 502 other status codes,
	 * 503 the order is not in the state the change needs.
	 */
	JSONObject upgradeOrders(JSONObject args) throws JSONException {
		JSONObject o = data.find("orders", "orderid", args.optString("orderid"));
		if (o == null || (args.has("userid") && !o.optString("user_id").equals(args.optString("userid")))) {
			return fail(501, "订单不存在");
		}
		switch (args.optInt("orderstatus")) {
		case 3:
			if (o.optInt("order_status") != 1 || o.optInt("paystatus") == 1 || o.optInt("buy_type") == 1) {
				return fail(503, "订单状态不能修改");
			}
			o.put("pay_way", "cash");
			status(o, 2);
			return ok("已改为货到付款");
		case 6:
			if (o.optInt("order_status") != 3) {
				return fail(503, "订单状态不能修改");
			}
			status(o, 4);
			return ok("已确认收货");
		default:
			return fail(502, "参数错误");
		}
	}

	/**
	 * Pays the member's unpaid points order with his points (score) when he has enough: 502 no
	 * such order of his, 503 nothing to pay, 504 not a points order, 505 too few points.
	 */
	JSONObject jifenpay(JSONObject args) throws JSONException {
		JSONObject u = user(args.opt("userId"));
		if (u == null) {
			return fail(501, "会员不存在");
		}
		JSONObject o = data.find("orders", "orderid", args.optString("orderid"));
		if (o == null || !o.optString("user_id").equals(u.optString("id"))) {
			return fail(502, "订单不存在");
		}
		if (o.optInt("paystatus") == 1 || o.optInt("order_status") != 1) {
			return fail(503, "订单无需支付");
		}
		if (!"jifen".equals(o.optString("pay_way"))) {
			return fail(504, "该订单不能用积分支付");
		}
		int need = o.optInt("jfcount");
		if (u.optInt("score") < need) {
			return fail(505, "积分不足，需要" + need + "积分，您有" + u.optInt("score") + "积分");
		}
		u.put("score", u.optInt("score") - need);
		o.put("paystatus", 1);
		status(o, 2);
		return ok("积分支付成功，扣除" + need + "积分");
	}

	/** The merchant's account for a pay type (alipay): 501 none kept. */
	JSONObject getPayAccount(JSONObject args) throws JSONException {
		JSONObject accounts = data.object("pay_accounts");
		JSONObject account = accounts == null ? null : accounts.optJSONObject(args.optString("type"));
		if (user(args.opt("userid")) == null || account == null || !"alipay".equals(args.optString("type"))) {
			return fail(501, "没有支付账户");
		}
		return ok(pick(account, "partner_id", "account", "business_pkcs8_private_key", "alipay_public_key"));
	}

	/** Address fields and stock (for panic, the flash-sale stock and per-person limit); null if fine. */
	private JSONObject check(JSONObject args, Iterable<List<Line>> orders, boolean panic, JSONObject u) {
		for (String key : new String[] { "consignee", "mobile", "address" }) {
			if (args.optString(key).trim().isEmpty()) {
				return fail(503, "请填写收货地址");
			}
		}
		for (List<Line> lines : orders) {
			for (Line line : lines) {
				JSONObject g = line.goods;
				if (panic) {
					int left = g.optInt("panic_onhand") - g.optInt("panic_saled_count");
					if (line.number > left) {
						return fail(505, g.optString("name") + "库存不足");
					}
					int max = g.optInt("panic_buy_max");
					if (max > 0 && bought(u, g) + line.number > max) {
						return fail(507, g.optString("name") + "每人限购" + max + "件");
					}
				} else if (g.optInt("onhand") >= 0 && line.number > g.optInt("onhand") - g.optInt("sale_count")) {
					return fail(505, g.optString("name") + "库存不足");
				}
			}
		}
		return null;
	}

	/** How many of the goods the member has ordered at the flash-sale price. */
	private int bought(JSONObject u, JSONObject g) {
		int n = 0;
		for (JSONObject o : data.where("orders", "user_id", u.optString("id"))) {
			JSONArray sub = o.optJSONArray("sub");
			for (int i = 0; o.optInt("panic_buy") == 1 && sub != null && i < sub.length(); i++) {
				if (sub.optJSONObject(i).optInt("goods_id") == g.optInt("id")) {
					n += sub.optJSONObject(i).optInt("goods_number");
				}
			}
		}
		return n;
	}

	private static BigDecimal amount(List<Line> lines) {
		BigDecimal amount = BigDecimal.ZERO;
		for (Line line : lines) {
			amount = amount.add(line.price.multiply(new BigDecimal(line.number)));
		}
		return amount;
	}

	/**
	 * The member's unused copy of coupon couponId when it is valid today and amount reaches its
	 * minimum: the coupon; otherwise why not (a String).
	 */
	private Object couponFor(JSONObject u, int couponId, BigDecimal amount) {
		JSONObject c = data.find("coupons", "id", couponId);
		JSONObject held = null;
		for (JSONObject m : data.where("member_coupons", "userid", u.optString("id"))) {
			if (m.optInt("couponid") == couponId && m.optString("used_time").isEmpty()) {
				held = m;
			}
		}
		if (c == null || held == null) {
			return "优惠券不可用";
		}
		String today = Clock.today();
		if (today.compareTo(c.optString("from_time")) < 0 || today.compareTo(c.optString("to_time")) > 0) {
			return "优惠券不在有效期内";
		}
		if (amount.compareTo(new BigDecimal(c.optString("required_money", "0"))) < 0) {
			return "未达到优惠券的使用金额";
		}
		return c;
	}

	/** Stores the order of the lines (one shop) and counts their goods as sold. */
	private JSONObject place(JSONObject u, JSONObject args, List<Line> lines, String payWay, boolean panic,
			JSONObject coupon) throws JSONException {
		JSONObject first = lines.get(0).goods;
		JSONObject shop = data.find("shops", "shopid", first.optInt("shopid"));
		int orderId = data.nextId("orders", "orderid");
		BigDecimal goodsAmount = amount(lines);
		int shipping = 0;
		int points = 0;
		int count = 0;
		JSONArray sub = new JSONArray();
		for (Line line : lines) {
			JSONObject g = line.goods;
			shipping = Math.max(shipping, g.optInt("shipping_fee"));
			points += line.points * line.number;
			count += line.number;
			JSONObject s = new JSONObject();
			s.put("goods_id", g.optInt("id"));
			s.put("goods_name", g.optString("name"));
			s.put("picture1", g.optString("image"));
			s.put("goods_price", CartHandler.money(line.price));
			s.put("goods_number", String.valueOf(line.number));
			s.put("jfcount", String.valueOf(line.points));
			s.put("subtotal", CartHandler.money(line.price.multiply(new BigDecimal(line.number))));
			s.put("goods_attr", CartHandler.chosenAttrs(g, line.picked));
			sub.put(s);
			if (panic) {
				g.put("panic_saled_count", g.optInt("panic_saled_count") + line.number);
			}
			g.put("sale_count", g.optInt("sale_count") + line.number);
		}
		if (points > 0) {
			shipping = 0;
		}
		BigDecimal couponFee = coupon == null ? BigDecimal.ZERO : new BigDecimal(coupon.optString("money", "0"));
		BigDecimal actual = goodsAmount.add(new BigDecimal(shipping)).subtract(couponFee).max(BigDecimal.ZERO);
		JSONObject o = new JSONObject();
		o.put("orderid", String.valueOf(orderId));
		o.put("order_no", Clock.today().replace("-", "") + String.format("%04d", orderId));
		o.put("user_id", u.optString("id"));
		o.put("company_id", String.valueOf(first.optInt("shopid")));
		o.put("shop_name", shop == null ? "" : shop.optString("shopname"));
		o.put("consignee", args.optString("consignee"));
		o.put("mobile", args.optString("mobile"));
		o.put("province_id", args.optInt("province"));
		o.put("city_id", args.optInt("city"));
		o.put("district_id", args.optInt("district"));
		JSONObject region = new JSONObject();
		Views.putRegion(data, region, "", o);
		o.put("address", region.optString("province") + region.optString("city") + region.optString("district")
				+ "  " + args.optString("address"));
		o.put("zipcode", args.optString("zipcode"));
		o.put("pay_way", payWay);
		o.put("paystatus", 0);
		o.put("buy_type", points > 0 ? 1 : 0);
		o.put("panic_buy", panic ? 1 : 2);
		o.put("total_fee", CartHandler.money(goodsAmount));
		o.put("shipping_fee", CartHandler.money(new BigDecimal(shipping)));
		o.put("coupon_id", coupon == null ? "0" : String.valueOf(coupon.optInt("id")));
		o.put("coupon_name", coupon == null ? "" : coupon.optString("coupon_name"));
		o.put("coupon_fee", CartHandler.money(couponFee));
		o.put("actual_fee", CartHandler.money(actual));
		o.put("ordertotal", CartHandler.money(actual));
		o.put("jfcount", String.valueOf(points));
		o.put("goods_name", first.optString("name"));
		o.put("picture1", first.optString("image"));
		o.put("goodscount", String.valueOf(count));
		o.put("express_company", "");
		o.put("express_type", "");
		o.put("express_no", "");
		o.put("add_time", Clock.now());
		o.put("sub", sub);
		status(o, "cash".equals(payWay) ? 2 : 1);
		data.add("orders", o);
		if (coupon != null) {
			for (JSONObject m : data.where("member_coupons", "userid", u.optString("id"))) {
				if (m.optInt("couponid") == coupon.optInt("id") && m.optString("used_time").isEmpty()) {
					m.put("used_time", Clock.now());
					break;
				}
			}
		}
		return o;
	}

	private static void status(JSONObject o, int status) throws JSONException {
		o.put("order_status", status);
		o.put("orderstatus", String.valueOf(status));
	}

	private static JSONObject answer(JSONObject o) throws JSONException {
		JSONObject a = new JSONObject();
		a.put("orderid", o.optInt("orderid"));
		a.put("orderno", o.optString("order_no"));
		a.put("order_status", o.optInt("order_status"));
		a.put("order_money", o.optString("actual_fee"));
		return a;
	}

	/**
	 * The WeChat Pay app-call parameters for the order, as the merchant's server makes them after
	 * its prepay request: signed (MD5 over the sorted fields and the API key), and kept with the
	 * order (wx_*) so that it can be paid later from My orders.
	 */
	private JSONObject weixin(JSONObject o) throws JSONException {
		JSONObject accounts = data.object("pay_accounts");
		JSONObject account = accounts == null ? new JSONObject() : accounts.optJSONObject("weixin");
		JSONObject w = new JSONObject();
		w.put("appid", account.optString("appid"));
		w.put("noncestr", md5(o.optString("order_no") + o.optString("add_time")).substring(0, 16));
		w.put("package", "Sign=WXPay");
		w.put("partnerid", account.optString("partnerid"));
		w.put("prepayid", "wx" + o.optString("order_no") + o.optString("orderid"));
		w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		String signed = "appid=" + w.optString("appid") + "&noncestr=" + w.optString("noncestr") + "&package="
				+ w.optString("package") + "&partnerid=" + w.optString("partnerid") + "&prepayid="
				+ w.optString("prepayid") + "&timestamp=" + w.optString("timestamp") + "&key=" + account.optString("apikey");
		w.put("sign", md5(signed).toUpperCase());
		w.put("apikey", account.optString("apikey"));
		for (String key : new String[] { "appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign", "apikey" }) {
			o.put("wx_" + key, w.optString(key));
		}
		return w;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
