/*
 * Feeds a ViewPager with one fragment per image URL. getItem builds each page fresh and passes it
 * its URL as a fragment argument, and the count is the current size of the list.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralnevio.onecityapp.shop.activity.infoActivity.InfoImagesItemFragment;

import java.util.List;

/**
 * Pages the images of a news item, one InfoImagesItemFragment per image URL.
 */
public class InfoImagesAdapter extends FragmentStatePagerAdapter {

	private List<String> mImages;

	public InfoImagesAdapter(FragmentManager fm, List<String> images) {
		super(fm);
		mImages = images;
	}

	@Override
	public Fragment getItem(int position) {
		InfoImagesItemFragment fragment = new InfoImagesItemFragment();
		Bundle bundle = new Bundle();
		// The URL travels in the arguments Bundle, which the framework keeps when it recreates the
		// fragment, so a restored page still knows its image.
		bundle.putString(InfoImagesItemFragment.INFO_IMAGES_KEY, mImages.get(position));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}
}
