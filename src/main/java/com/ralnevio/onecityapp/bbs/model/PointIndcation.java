/*
 * Builds page dots in a LinearLayout: the constructor clears the group, adds one 6 dp square
 * ImageView per page with 4 dp margins on every side, then lights the first dot. selectPage paints
 * the dot at its index focused and every other dot normal.
 */
package com.ralnevio.onecityapp.bbs.model;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

/**
 * Page dots under a pager: one dot a page in the given group, the current page's dot lit.
 */
public class PointIndcation {

	private ImageView[] points;

	public PointIndcation(Context context, LinearLayout group, int pageCount) {
		// Clearing first lets the same group be rebuilt when the page count changes.
		group.removeAllViews();
		points = new ImageView[pageCount];
		int size = Util.dip2px(context, 6);
		int margin = Util.dip2px(context, 4);
		for (int i = 0; i < pageCount; i++) {
			ImageView point = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			point.setLayoutParams(params);
			points[i] = point;
			group.addView(point);
		}
		selectPage(0);
	}

	public void selectPage(int page) {
		for (int i = 0; i < points.length; i++) {
			// A page outside 0 to pageCount - 1 leaves every dot normal.
			points[i].setBackgroundResource(i == page ? R.drawable.cs_forum_point_focused
					: R.drawable.cs_forum_point_normal);
		}
	}
}
