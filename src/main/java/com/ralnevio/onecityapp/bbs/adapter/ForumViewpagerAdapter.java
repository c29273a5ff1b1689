/*
 * Serves grid views built elsewhere to a ViewPager: instantiateItem adds the map's grid for the
 * position to the container and returns it as the page key, destroyItem removes it again, and
 * isViewFromObject matches by identity.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.onecityapp.widget.MyGridView;

import java.util.Map;

/**
 * The forum tab's section pages: page i is the grid the map holds under key i.
 */
public class ForumViewpagerAdapter extends PagerAdapter {

	private Context mContext;
	private Map<Integer, MyGridView> map;

	public ForumViewpagerAdapter(Context context, Map<Integer, MyGridView> map) {
		super();
		this.mContext = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		// instantiateItem looks each position up as a key, so the map is expected to hold keys 0
		// to size - 1.
		return map == null ? 0 : map.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MyGridView gridView = map.get(position);
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
