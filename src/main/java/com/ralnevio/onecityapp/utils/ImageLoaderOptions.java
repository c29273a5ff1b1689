package com.ralnevio.onecityapp.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * universal-image-loader 的显示选项：内存和磁盘都缓存。
 */
public class ImageLoaderOptions {

	/**
	 * @param loadingRes 加载中显示的图
	 * @param emptyRes 地址为空时显示的图
	 * @param failRes 加载失败时显示的图
	 */
	public DisplayImageOptions getLoaderOptions(int loadingRes, int emptyRes, int failRes) {
		return builder(loadingRes, emptyRes, failRes).build();
	}

	/**
	 * 同 getLoaderOptions，图片切成圆角，radius 为圆角半径（px）。
	 */
	public DisplayImageOptions getRoundOptions(int radius, int loadingRes, int emptyRes, int failRes) {
		return builder(loadingRes, emptyRes, failRes)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}

	private DisplayImageOptions.Builder builder(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
