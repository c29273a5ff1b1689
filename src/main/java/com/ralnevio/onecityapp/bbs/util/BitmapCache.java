package com.ralnevio.onecityapp.bbs.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Album grid thumbnails: decodes a picture's thumbnail (or, without one, a small sample of the
 * picture) in the background and keeps it by the picture's path.
 */
public class BitmapCache {

	/** Long side of a sample decoded when a picture has no thumbnail file. */
	private static final int THUMB_SIZE = 256;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		/** params[0] is the picture's path. */
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public Map<String, SoftReference<Bitmap>> getImageCache() {
		return imageCache;
	}

	/**
	 * Hands the picture's small bitmap to callback on the UI thread, from the cache at once,
	 * else after decoding it. iv may be null.
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		final String key = sourcePath != null ? sourcePath : thumbPath;
		Bitmap cached = getCached(key);
		if (cached != null) {
			callback.imageLoad(iv, cached, sourcePath);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (thumbPath != null && new File(thumbPath).exists()) {
					bitmap = BitmapUtil.getSampleBitmap(thumbPath, null);
				}
				if (bitmap == null && sourcePath != null) {
					bitmap = BitmapUtil.getSampleBitmap(sourcePath, new BitmapParam(THUMB_SIZE, THUMB_SIZE));
				}
				final Bitmap result = bitmap;
				if (result != null) {
					synchronized (imageCache) {
						imageCache.put(key, new SoftReference<Bitmap>(result));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(iv, result, sourcePath);
					}
				});
			}
		});
	}

	private Bitmap getCached(String key) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(key);
			return ref == null ? null : ref.get();
		}
	}
}
