// Part of the stand-in for the app's SOAP web service (see SoapServer): the base of the
// per-domain handlers. Each handler registers its operations by name and computes every answer
// from the request and the data.
package stubs.soap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Handler {

	public static final int OK = 500;

	protected final SoapData data;

	protected Handler(SoapData data) {
		this.data = data;
	}

	/** Puts this domain's operations into ops, keyed by the exact operation name. */
	public abstract void register(Map<String, Operation> ops);

	/**
	 * flag 1, info 500, msg as JSON text (the parsers read msg with getString and parse it
	 * again), or as it is when msg is a plain string.
	 */
	public static JSONObject ok(Object msg) throws JSONException {
		return reply(1, OK, msg);
	}

	public static JSONObject fail(int info, String msg) {
		try {
			return reply(0, info, msg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject reply(int flag, int info, Object msg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("flag", flag);
		o.put("info", info);
		o.put("msg", msg == null ? "" : msg.toString());
		return o;
	}

	/** The user a request names (by id), or null. */
	protected JSONObject user(Object userid) {
		return userid == null ? null : data.find("users", "id", userid);
	}

	/** A copy of item with only the given keys (those it has). */
	protected static JSONObject pick(JSONObject item, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			if (item.has(key)) {
				o.put(key, item.get(key));
			}
		}
		return o;
	}

	/** Items of one page: page counts from startPage (0 or 1, as the screen does), size items. */
	protected static <T> java.util.List<T> page(java.util.List<T> items, int page, int startPage, int size) {
		int from = Math.max(0, (page - startPage) * size);
		if (from >= items.size()) {
			return new java.util.ArrayList<T>();
		}
		return items.subList(from, Math.min(items.size(), from + size));
	}
}
