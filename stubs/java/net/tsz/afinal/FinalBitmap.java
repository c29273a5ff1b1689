/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (image loading into ImageViews). The work is
 * handed on to universal-image-loader, the app's image loader: each FinalBitmap keeps its own
 * loading image, and the memory and disk caches are universal-image-loader's, the ones it was set
 * up with (WiseSiteApplication sets it up; create() sets it up with defaults if nothing has yet).
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private final ImageLoader loader;

	private DisplayImageOptions options;

	private FinalBitmap(ImageLoader loader) {
		this.loader = loader;
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap(loader);
	}

	/**
	 * The disk cache is universal-image-loader's, which keeps the place it was set up with.
	 */
	public void configDiskCachePath(String path) {
	}

	/**
	 * The memory cache is universal-image-loader's, which keeps the size it was set up with.
	 */
	public void configMemoryCacheSize(int size) {
	}

	/**
	 * The disk cache is universal-image-loader's, which keeps the size it was set up with.
	 */
	public void configDiskCacheSize(int size) {
	}

	/**
	 * The image shown while an image loads.
	 */
	public void configLoadingImage(int resId) {
		options = new DisplayImageOptions.Builder().cloneFrom(options).showImageOnLoading(resId).build();
	}

	public void clearMemoryCache() {
		loader.clearMemoryCache();
	}

	public void clearDiskCache() {
		loader.clearDiskCache();
	}

	/**
	 * Loads the image at uri into the view. A plain file path (a picked photo) is a file:// uri to
	 * universal-image-loader.
	 */
	public void display(ImageView imageView, String uri) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		loader.displayImage(uri, imageView, options);
	}
}
