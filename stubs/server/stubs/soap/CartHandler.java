// Part of the stand-in for the app's SOAP web service (see SoapServer): the shopping cart. Each
// line of a user's cart is kept in "cart": {id, userid, companyid, goodsid, goodsname, goodsprice,
// goodsnumber, goodsattr ({attrId: [optionId]}), time}.
package stubs.soap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHandler extends Handler {

	public CartHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("AddShopCar", this::addShopCar);
	}

	/**
	 * Adds goodsnumber of goodsid with the options goodsattr to the user's cart (the same goods
	 * with the same options adds to its line). Every attribute of the goods needs one of its
	 * options; the user's count of the goods may not pass its stock (onhand; negative means no
	 * limit). The price is the goods' own discount price, whatever the request says.
	 */
	JSONObject addShopCar(JSONObject args) throws JSONException {
		if (user(args.opt("userid")) == null) {
			return fail(501, "会员不存在");
		}
		JSONObject g = data.find("goods", "id", args.optInt("goodsid"));
		if (g == null) {
			return fail(502, "商品不存在");
		}
		int number = args.optInt("goodsnumber");
		if (number < 1) {
			return fail(502, "购买数量不正确");
		}
		JSONObject chosen = args.optJSONObject("goodsattr") == null ? new JSONObject() : args.optJSONObject("goodsattr");
		JSONArray attrs = g.optJSONArray("attrs") == null ? new JSONArray() : g.optJSONArray("attrs");
		JSONObject attr = new JSONObject();
		for (int i = 0; i < attrs.length(); i++) {
			JSONObject group = attrs.getJSONObject(i);
			JSONArray option = chosen.optJSONArray(group.optString("id"));
			if (option == null || option.length() != 1 || Views.child(group.optJSONArray("sub"), option.optInt(0)) == null) {
				return fail(502, "请选择" + group.optString("name"));
			}
			attr.put(group.optString("id"), option);
		}
		int inCart = 0;
		JSONObject line = null;
		for (JSONObject l : data.where("cart", "userid", args.opt("userid"))) {
			if (l.optInt("goodsid") == g.optInt("id")) {
				inCart += l.optInt("goodsnumber");
				if (same(l.optJSONObject("goodsattr"), attr)) {
					line = l;
				}
			}
		}
		if (g.optInt("onhand") >= 0 && inCart + number > g.optInt("onhand")) {
			return fail(503, "库存不足");
		}
		if (line == null) {
			line = new JSONObject();
			line.put("id", data.nextId("cart", "id"));
			line.put("userid", args.optInt("userid"));
			line.put("companyid", g.optInt("shopid"));
			line.put("goodsid", g.optInt("id"));
			line.put("goodsname", g.optString("name"));
			line.put("goodsattr", attr);
			line.put("goodsnumber", 0);
			data.add("cart", line);
		}
		line.put("goodsprice", g.optString("discount_price"));
		line.put("goodsnumber", line.optInt("goodsnumber") + number);
		line.put("time", Clock.now());
		return ok("加入购物车成功");
	}

	private static boolean same(JSONObject a, JSONObject b) {
		if (a == null || a.length() != b.length()) {
			return false;
		}
		for (Iterator<String> keys = b.keys(); keys.hasNext();) {
			String key = keys.next();
			if (a.optJSONArray(key) == null || a.optJSONArray(key).optInt(0) != b.optJSONArray(key).optInt(0)) {
				return false;
			}
		}
		return true;
	}
}
