package com.ralnevio.onecityapp.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存：找过的子控件按 id 存在行视图 tag 里的 SparseArray 中，
 * 复用的行不再 findViewById。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T getView(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
