package com.ralnevio.onecityapp.utils;

import android.content.Context;

public class GetResourceIdUtil {

	/**
	 * 按名字取控件 id，例如 "panicbuying_layout_1" 得 R.id.panicbuying_layout_1；没有该 id 时为 0。
	 */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
