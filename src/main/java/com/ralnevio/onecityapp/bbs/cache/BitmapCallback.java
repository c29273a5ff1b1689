package com.ralnevio.onecityapp.bbs.cache;

import android.graphics.Bitmap;

/**
 * Told when a picture ImageLoaderManager loads in the background is ready (bitmap null when it
 * could not be loaded). Called on the loading thread.
 */
public interface BitmapCallback {

	public void onReady(String url, Bitmap bitmap);
}
