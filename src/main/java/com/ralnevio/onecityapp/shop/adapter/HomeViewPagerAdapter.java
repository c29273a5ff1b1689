/*
 * Pages a fixed list of ready-made views. instantiateItem adds the view at the given position to
 * the pager and returns the view itself as the page key, and destroyItem removes that view again.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages a fixed list of views, e.g. the pages of the home shortcut menu.
 */
public class HomeViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;

	public HomeViewPagerAdapter(List<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = mListViews.get(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
