// Part of the stand-in for the app's SOAP web service (see SoapServer): its data, kept in memory,
// seeded from one JSON file whose top-level keys name the kinds (users, shops, goods, ...).
package stubs.soap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoapData {

	private final JSONObject root;
	private volatile String baseUrl = "http://127.0.0.1/";

	public SoapData(File file) throws IOException, JSONException {
		root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/** Where the server that holds this data serves its files (set when it starts). */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** A stored file path ("img/shop1.png") as an address on the server; full URLs stay. */
	public String url(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path == null ? "" : path;
		}
		return baseUrl + path;
	}

	public JSONObject root() {
		return root;
	}

	/** The list of one kind; an absent kind starts empty. */
	public JSONArray list(String kind) {
		JSONArray a = root.optJSONArray(kind);
		if (a == null) {
			a = new JSONArray();
			try {
				root.put(kind, a);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** A single object, such as "app". */
	public JSONObject object(String key) {
		return root.optJSONObject(key);
	}

	public List<JSONObject> all(String kind) {
		JSONArray a = list(kind);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			items.add(a.optJSONObject(i));
		}
		return items;
	}

	/** Items whose key holds value, compared as text ("7" matches 7). */
	public List<JSONObject> where(String kind, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : all(kind)) {
			if (item.has(key) && item.optString(key).equals(String.valueOf(value))) {
				found.add(item);
			}
		}
		return found;
	}

	/** The first item whose key holds value, or null. */
	public JSONObject find(String kind, String key, Object value) {
		List<JSONObject> found = where(kind, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** One more than the largest id of the kind. */
	public int nextId(String kind, String idKey) {
		int max = 0;
		for (JSONObject item : all(kind)) {
			max = Math.max(max, item.optInt(idKey));
		}
		return max + 1;
	}

	public void add(String kind, JSONObject item) {
		list(kind).put(item);
	}

	/** Removes the items of the kind whose key holds value; returns how many went. */
	public int remove(String kind, String key, Object value) {
		JSONArray a = list(kind);
		int removed = 0;
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject item = a.optJSONObject(i);
			if (item != null && item.optString(key).equals(String.valueOf(value))) {
				a.remove(i);
				removed++;
			}
		}
		return removed;
	}
}
