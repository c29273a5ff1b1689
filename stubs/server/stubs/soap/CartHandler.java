// Part of the stand-in for the app's SOAP web service (see SoapServer): the shopping cart (adding,
// the member's cart as the cart screen reads it, deleting its lines). Each
// line of a user's cart is kept in "cart": {id, userid, companyid, goodsid, goodsname, goodsprice,
// goodsnumber, goodsattr ({attrId: [optionId]}), time}.
package stubs.soap;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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
		ops.put("ShopCarList", this::shopCarList);
		ops.put("DelShopCar", this::delShopCar);
	}

	/**
	 * Adds goodsnumber of goodsid with the options goodsattr to the user's cart (the same goods
	 * with the same options adds to its line). Every attribute of the goods needs one of its
	 * options; the user's count of the goods may not pass what is left of its stock (onhand less
	 * sale_count; onhand -1 means no limit). The price is the goods' own discount price, whatever the request says.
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
		if (g.optInt("onhand") >= 0 && inCart + number > g.optInt("onhand") - g.optInt("sale_count")) {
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

	/**
	 * The member's cart grouped by shop, in the order the lines were added:
	 * [{shopid, shopname, shipping_fee, goods:[{cartid, goods_id, goods_name, goods_number,
	 * goods_price, jfcount, picture, subtotal, attrs}]}]. A shop's shipping is the highest shipping
	 * fee among its goods in the cart (one parcel per shop).
	 */
	JSONObject shopCarList(JSONObject args) throws JSONException {
		Map<Integer, JSONObject> shops = new LinkedHashMap<Integer, JSONObject>();
		for (JSONObject line : data.where("cart", "userid", args.optString("userid"))) {
			JSONObject g = data.find("goods", "id", line.optInt("goodsid"));
			if (g == null) {
				continue;
			}
			int shopid = g.optInt("shopid");
			JSONObject group = shops.get(shopid);
			if (group == null) {
				JSONObject shop = data.find("shops", "shopid", shopid);
				group = new JSONObject();
				group.put("shopid", String.valueOf(shopid));
				group.put("shopname", shop == null ? "" : shop.optString("shopname"));
				group.put("shipping_fee", 0);
				group.put("goods", new JSONArray());
				shops.put(shopid, group);
			}
			group.put("shipping_fee", Math.max(group.optInt("shipping_fee"), g.optInt("shipping_fee")));
			BigDecimal price = price(line, g);
			JSONObject o = new JSONObject();
			o.put("cartid", line.optInt("id"));
			o.put("goods_id", String.valueOf(g.optInt("id")));
			o.put("goods_name", g.optString("name"));
			o.put("goods_number", line.optInt("goodsnumber"));
			o.put("goods_price", money(price));
			o.put("jfcount", String.valueOf(g.optInt("jfcount")));
			o.put("picture", data.url(g.optString("image")));
			o.put("subtotal", money(price.multiply(new BigDecimal(line.optInt("goodsnumber")))));
			o.put("attrs", chosenAttrs(g, line.optJSONObject("goodsattr")));
			group.getJSONArray("goods").put(o);
		}
		JSONArray list = new JSONArray();
		for (JSONObject group : shops.values()) {
			list.put(group);
		}
		return ok(list);
	}

	/** Removes the member's lines listed in shopcarid (an array, or one id): 501 when none was his. */
	JSONObject delShopCar(JSONObject args) throws JSONException {
		int removed = 0;
		for (int id : ids(args, "shopcarid")) {
			JSONObject line = data.find("cart", "id", id);
			if (line != null && line.optString("userid").equals(args.optString("userid"))) {
				removed += data.remove("cart", "id", id);
			}
		}
		return removed == 0 ? fail(501, "删除失败") : ok("删除成功");
	}

	/** The price a cart line sells at: the one stored with it, else the goods' discount price. */
	static BigDecimal price(JSONObject line, JSONObject g) {
		String price = line.optString("goodsprice");
		return new BigDecimal(price.isEmpty() ? g.optString("discount_price", "0") : price);
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The ids under key: a JSON array, or a single id. */
	static List<Integer> ids(JSONObject args, String key) {
		List<Integer> ids = new java.util.ArrayList<Integer>();
		JSONArray a = args.optJSONArray(key);
		if (a == null) {
			ids.add(args.optInt(key));
		}
		for (int i = 0; a != null && i < a.length(); i++) {
			ids.add(a.optInt(i));
		}
		return ids;
	}

	/**
	 * The goods' attribute groups that picked ({attrId: [optionId]}) chose an option of, each with
	 * only that option under sub (the S-ATTR shape the cart and order lines show).
	 */
	static JSONArray chosenAttrs(JSONObject g, JSONObject picked) throws JSONException {
		JSONArray chosen = new JSONArray();
		JSONArray groups = g.optJSONArray("attrs");
		for (int i = 0; picked != null && groups != null && i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			JSONArray option = picked.optJSONArray(group.optString("id"));
			JSONObject sub = option == null ? null : Views.child(group.optJSONArray("sub"), option.optInt(0));
			if (sub != null) {
				JSONObject o = pick(group, "id", "parent_id", "name", "display_order");
				o.put("sub", new JSONArray().put(pick(sub, "id", "parent_id", "name", "display_order")));
				chosen.put(o);
			}
		}
		return chosen;
	}
}
