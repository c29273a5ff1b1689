package com.ralnevio.onecityapp.bbs.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralnevio.onecityapp.bbs.activity.ImgShowFragment;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;

import java.util.List;

/**
 * The picture preview pages: one ImgShowFragment a picture. Each item learns its index, which
 * the page reports back when its picture is picked or unpicked.
 */
public class ImgPagerAdapter extends FragmentStatePagerAdapter {

	private List<SelpicImageItem> mList;

	public ImgPagerAdapter(FragmentManager fm, List<SelpicImageItem> list) {
		super(fm);
		this.mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		SelpicImageItem item = mList.get(position);
		item.position = position;
		ImgShowFragment fragment = new ImgShowFragment();
		Bundle args = new Bundle();
		args.putSerializable(ImgShowFragment.KEY_URL, item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
}
