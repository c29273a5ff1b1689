package com.ralnevio.onecityapp.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * The app's own image loader. The work goes to universal-image-loader (initialised by the
 * application), which keeps every image in its memory and disk caches.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Loads imager.url in the background and shows it in imager.imageView.
	 */
	public void DisplayImage(Imager imager) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imager.url,
				imager.imageView, options(imager));
	}

	/**
	 * Loads the image on the calling thread (no view is needed); null when it cannot be loaded.
	 */
	public Bitmap getBitmap(Imager imager) {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(imager.url,
				options(imager));
	}

	/**
	 * The file the disk cache keeps for this url (it exists once the image has been loaded).
	 */
	public File getImgPath(String url) {
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(url);
	}

	private DisplayImageOptions options(Imager imager) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (imager.roundRadius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(imager.roundRadius));
		}
		if (imager.defaultImage != 0) {
			builder.showImageOnLoading(imager.defaultImage)
					.showImageForEmptyUri(imager.defaultImage)
					.showImageOnFail(imager.defaultImage);
		}
		return builder.build();
	}

	/**
	 * One image request: the url and the view to show it in (null when only the bitmap is
	 * wanted).
	 */
	public static class Imager {
		private String url;
		private ImageView imageView;
		/** corner radius in px, 0 for square corners */
		private int roundRadius;
		/** drawable shown while loading and on failure, 0 for none */
		private int defaultImage;

		public Imager(String url, ImageView imageView) {
			this(url, imageView, 0, 0);
		}

		public Imager(String url, ImageView imageView, int roundRadius, int defaultImage) {
			this.url = url;
			this.imageView = imageView;
			this.roundRadius = roundRadius;
			this.defaultImage = defaultImage;
		}
	}
}
