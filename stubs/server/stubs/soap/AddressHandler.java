// Part of the stand-in for the app's SOAP web service (see SoapServer): the province/city/district
// tree and the members' delivery addresses.
package stubs.soap;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves six address operations on the shared SoapData: register maps each operation name to a
 * method that takes the request's JSON arguments and answers through ok or fail. Addresses are
 * JSONObjects in the "addresses" collection, tied to a member by userid. Change, set-default and
 * delete act only when the stored userid equals the caller's userid, compared as strings.
 * makeDefault rewrites the flag of every address the member has. addaddress sets the flag to 1
 * only when the member has no address yet.
 */
public class AddressHandler extends Handler {

	public AddressHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("PcdJson", this::pcdJson);
		ops.put("addresslist", this::addresslist);
		ops.put("addaddress", this::addaddress);
		ops.put("changeaddress", this::changeaddress);
		ops.put("setdefaultaddress", this::setdefaultaddress);
		ops.put("deleteaddress", this::deleteaddress);
	}

	/** The regions as [{id, provice, cities:[{id, city, districts:[{id, district}]}]}]. */
	JSONObject pcdJson(JSONObject args) throws JSONException {
		JSONArray provinces = new JSONArray();
		for (JSONObject p : data.all("regions")) {
			JSONArray cities = new JSONArray();
			JSONArray cityItems = p.optJSONArray("cities");
			// A region without a cities array gets an empty cities list rather than an error;
			// districts are handled the same way below.
			for (int i = 0; cityItems != null && i < cityItems.length(); i++) {
				JSONObject c = cityItems.getJSONObject(i);
				JSONArray districts = new JSONArray();
				JSONArray districtItems = c.optJSONArray("districts");
				for (int j = 0; districtItems != null && j < districtItems.length(); j++) {
					JSONObject d = districtItems.getJSONObject(j);
					districts.put(new JSONObject().put("id", d.getInt("id")).put("district", d.optString("name")));
				}
				cities.put(new JSONObject().put("id", c.getInt("id")).put("city", c.optString("name")).put("districts", districts));
			}
			provinces.put(new JSONObject().put("id", p.getInt("id")).put("provice", p.optString("name")).put("cities", cities));
		}
		return ok(provinces);
	}

	/** The member's addresses, the default one first, with the region names. */
	JSONObject addresslist(JSONObject args) throws JSONException {
		List<JSONObject> mine = data.where("addresses", "userid", args.optString("userid"));
		// Sorts by default_flag, highest first; List.sort is stable, so flags 0,1,0 become 1,0,0
		// and the two others keep their stored order.
		mine.sort((a, b) -> b.optInt("default_flag") - a.optInt("default_flag"));
		JSONArray list = new JSONArray();
		for (JSONObject a : mine) {
			JSONObject o = pick(a, "address_id", "userid", "contact", "mobile", "address", "zipcode", "default_flag");
			// userid is stored as an int but answered as a string.
			o.put("userid", String.valueOf(a.optInt("userid")));
			Views.putRegion(data, o, "", a);
			list.put(o);
		}
		return ok(list);
	}

	/** A new address (the member's first one becomes the default): 501 no member or fields missing. */
	JSONObject addaddress(JSONObject args) throws JSONException {
		// Fails when user finds no member for the given userid, or when a required field is blank.
		if (user(args.opt("userid")) == null || !complete(args)) {
			return fail(501, "添加失败");
		}
		JSONObject a = new JSONObject();
		a.put("address_id", data.nextId("addresses", "address_id"));
		a.put("userid", args.optInt("userid"));
		fill(a, args);
		// The count runs before the add, so a member's first address sees an empty list and gets
		// flag 1; later ones get 0.
		a.put("default_flag", data.where("addresses", "userid", args.optInt("userid")).isEmpty() ? 1 : 0);
		data.add("addresses", a);
		return ok("");
	}

	/** Changes the member's address address_id; default_flag 1 makes it the only default. */
	JSONObject changeaddress(JSONObject args) throws JSONException {
		JSONObject a = own(args);
		if (a == null || !complete(args)) {
			return fail(501, "修改失败");
		}
		fill(a, args);
		// Any default_flag other than 1 leaves every flag as it was, so a change cannot clear the
		// current default.
		if (args.optInt("default_flag") == 1) {
			makeDefault(a);
		}
		return ok("修改成功");
	}

	JSONObject setdefaultaddress(JSONObject args) throws JSONException {
		JSONObject a = own(args);
		if (a == null) {
			return fail(501, "设置失败");
		}
		makeDefault(a);
		return ok("");
	}

	/** Removes the member's addresses whose ids are listed in address_id (an array, or one id). */
	JSONObject deleteaddress(JSONObject args) throws JSONException {
		JSONArray ids = args.optJSONArray("address_id");
		if (ids == null) {
			// A single id instead of an array is wrapped; a missing address_id becomes 0.
			ids = new JSONArray().put(args.optInt("address_id"));
		}
		int removed = 0;
		for (int i = 0; i < ids.length(); i++) {
			JSONObject a = data.find("addresses", "address_id", ids.optInt(i));
			// Ids that belong to another member, or that are not found, are skipped silently.
			if (a != null && a.optString("userid").equals(args.optString("userid"))) {
				removed += data.remove("addresses", "address_id", ids.optInt(i));
			}
		}
		// Succeeds when at least one listed address was removed, even if others were skipped.
		return removed == 0 ? fail(501, "删除失败") : ok("");
	}

	private JSONObject own(JSONObject args) {
		JSONObject a = data.find("addresses", "address_id", args.optInt("address_id"));
		// The stored int userid 7 gives "7", so a request userid of "7" matches.
		return a != null && a.optString("userid").equals(args.optString("userid")) ? a : null;
	}

	private static boolean complete(JSONObject args) {
		for (String key : new String[] { "contact", "mobile", "address", "province_id", "city_id" }) {
			// optString gives "" for a missing key, so missing and blank fields both fail;
			// district_id and zipcode are not required.
			if (args.optString(key).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static void fill(JSONObject a, JSONObject args) throws JSONException {
		a.put("contact", args.optString("contact"));
		a.put("mobile", args.optString("mobile"));
		a.put("province_id", args.optInt("province_id"));
		a.put("city_id", args.optInt("city_id"));
		a.put("district_id", args.optInt("district_id"));
		a.put("address", args.optString("address"));
		a.put("zipcode", args.optString("zipcode"));
	}

	private void makeDefault(JSONObject a) throws JSONException {
		for (JSONObject other : data.where("addresses", "userid", a.optInt("userid"))) {
			// The match is by reference: only the object a itself gets 1, and all of the member's
			// other addresses get 0.
			other.put("default_flag", other == a ? 1 : 0);
		}
	}
}
