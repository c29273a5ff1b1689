package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * dp 转 px，四舍五入。例如 density 3.0 时 50dp 为 150px。
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕尺寸，widthPixels / heightPixels。
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
