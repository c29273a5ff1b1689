package com.ralnevio.onecityapp.bbs.cache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A folder of cached picture files, one file a key. A key's file name is the URL-encoded key
 * with a "cache_" prefix, so a key's extension (".png", ".jpg") stays at the end of the name.
 */
public class DiskLruCache {

	private static final String CACHE_FILENAME_PREFIX = "cache_";

	private final File mCacheDir;

	private DiskLruCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * Opens the cache in the given folder, creating the folder; null when it cannot be written.
	 */
	public static DiskLruCache openCache(File cacheDir) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (cacheDir.isDirectory() && cacheDir.canWrite()) {
			return new DiskLruCache(cacheDir);
		}
		return null;
	}

	/**
	 * The path of the file that holds key in cacheDir.
	 */
	public static String createFilePath(File cacheDir, String key) {
		try {
			return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String createFilePath(String key) {
		return createFilePath(mCacheDir, key);
	}

	public boolean containsKey(String key) {
		return new File(createFilePath(key)).exists();
	}

	public File getLocalCacheDir() {
		return mCacheDir;
	}
}
