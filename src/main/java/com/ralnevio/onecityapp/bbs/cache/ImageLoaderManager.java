package com.ralnevio.onecityapp.bbs.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures for image views: a memory cache of bitmaps by key (a local path or a URL), and
 * a disk cache that downloaded pictures are kept in. Misses load on background threads.
 */
public class ImageLoaderManager {

	private static ImageLoaderManager instance;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final DiskLruCache mDiskCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	private ImageLoaderManager(Context context) {
		// An eighth of the heap for bitmaps.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mDiskCache = DiskLruCache.openCache(new File(context.getCacheDir(), "images"));
	}

	public static synchronized ImageLoaderManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached bitmap for url, or null after starting to load it (scaled down to
	 * param, when given); callback then gets the bitmap, or null when it could not be loaded.
	 */
	public Bitmap getBitmap(final String url, final BitmapCallback callback,
			final BitmapParam param) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = load(url, param);
				if (loaded != null) {
					mMemoryCache.put(url, loaded);
				}
				if (callback != null) {
					callback.onReady(url, loaded);
				}
			}
		});
		return null;
	}

	private Bitmap load(String url, BitmapParam param) {
		String path = url;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			path = mDiskCache.createFilePath(url);
			if (!mDiskCache.containsKey(url) && !download(url, path)) {
				return null;
			}
		}
		return BitmapUtil.getSampleBitmap(path, param);
	}

	private boolean download(String url, String path) {
		HttpURLConnection conn = null;
		File tmp = new File(path + "." + Thread.currentThread().getId() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8 * 1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return tmp.renameTo(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void putLocalBitmap(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void removeCacheBitmap(String key) {
		mMemoryCache.remove(key);
	}

	public DiskLruCache getmDiskCacke() {
		return mDiskCache;
	}
}
