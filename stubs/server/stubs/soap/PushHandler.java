// Part of the stand-in for the app's SOAP web service (see SoapServer): push messages for the
// PushService and NotificationActivity. Devices register with devicebook and are kept in
// "devices": {uuid, phone_type, menhu_id, ip, time}. Messages are kept in "push_messages": {id,
// account_id (the portal, the app's appid), uuid ("" for every device of the portal), content,
// url, time, read}; opening one (msg_clickurl) marks it read.
package stubs.soap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler extends Handler {

	public PushHandler(SoapData data) {
		super(data);
	}

	@Override
	public void register(Map<String, Operation> ops) {
		ops.put("devicebook", this::devicebook);
		ops.put("msg_getmsg", this::getmsg);
		ops.put("msg_clickurl", this::clickurl);
	}

	/**
	 * Registers the device UUID (again: updates it) for the portal menhuID, or the appid when the
	 * request leaves it out; 501 without a UUID.
	 */
	JSONObject devicebook(JSONObject args) throws JSONException {
		String uuid = args.optString("UUID");
		if (uuid.isEmpty()) {
			return fail(501, "缺少设备号");
		}
		JSONObject device = data.find("devices", "uuid", uuid);
		if (device == null) {
			device = new JSONObject();
			device.put("uuid", uuid);
			data.add("devices", device);
		}
		device.put("phone_type", args.optInt("PhoneType"));
		device.put("menhu_id", args.has("menhuID") ? args.optInt("menhuID") : args.optInt("appid"));
		device.put("ip", args.optString("IP"));
		device.put("time", Clock.now());
		return ok("");
	}

	/**
	 * The messages of portal AccountID for device UUID (those to every device and those to it),
	 * newest first, read or not (isRead 1/0). The msg is an array even on failure (501 without
	 * an AccountID), as the app reads it whenever flag is there.
	 */
	JSONObject getmsg(JSONObject args) throws JSONException {
		String account = args.optString("AccountID");
		if (account.isEmpty()) {
			return reply(0, 501, new JSONArray());
		}
		String uuid = args.optString("UUID");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : data.where("push_messages", "account_id", account)) {
			if (m.optString("uuid").isEmpty() || m.optString("uuid").equals(uuid)) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparing((JSONObject m) -> m.optString("time")).thenComparingInt(m -> m.optInt("id")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject m : found) {
			JSONObject o = pick(m, "id", "content", "time");
			if (!m.optString("url").isEmpty()) {
				o.put("url", m.optString("url"));
			}
			o.put("isRead", m.optInt("read"));
			list.put(o);
		}
		return ok(list);
	}

	/** Marks message msgid of portal AccountID read; 501 when there is no such message. */
	JSONObject clickurl(JSONObject args) throws JSONException {
		for (JSONObject m : data.where("push_messages", "id", args.optInt("msgid"))) {
			if (m.optString("account_id").equals(args.optString("AccountID"))) {
				m.put("read", 1);
				return ok("");
			}
		}
		return fail(501, "消息不存在");
	}
}
