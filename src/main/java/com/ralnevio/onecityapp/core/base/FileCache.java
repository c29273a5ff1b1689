package com.ralnevio.onecityapp.core.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of Serializable answers, kept in memory and, when asked, in the app's files, so that an
 * entry survives a restart (the launcher opens from the last "HomeAction" when the network fails).
 */
public class FileCache {

	private static FileCache instance;

	private final File dir;
	private final ConcurrentHashMap<String, Object> memory = new ConcurrentHashMap<String, Object>();

	public FileCache(Context context) {
		dir = new File(context.getFilesDir(), "cache");
		dir.mkdirs();
	}

	public static synchronized FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache(WiseSiteApplication.getContext());
		}
		return instance;
	}

	/** Returns the value under key, or null when there is none. */
	public Object get(String key) {
		Object value = memory.get(key);
		if (value != null) {
			return value;
		}
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream fileIn = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				value = in.readObject();
			} finally {
				fileIn.close();
			}
			memory.put(key, value);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Keeps the value; with toDisk it is also written to the app's files. */
	public void put(String key, Serializable value, boolean toDisk) {
		if (value == null) {
			return;
		}
		memory.put(key, value);
		if (!toDisk) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
