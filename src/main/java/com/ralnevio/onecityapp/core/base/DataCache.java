package com.ralnevio.onecityapp.core.base;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared across screens and threads for the life of the process (the logged-in user under
 * "isLogined", the socket answers). Not persistent.
 */
public class DataCache {

	private static final DataCache instance = new DataCache();

	private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	public static DataCache getInstance() {
		return instance;
	}

	public Object get(String key) {
		return values.get(key);
	}

	/** A null value removes the key. */
	public void put(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public void clear() {
		values.clear();
	}
}
