/*
 * Fills a grid of yellow-page categories, each cell showing a category's title and its picture.
 * Pictures are loaded by Universal Image Loader with the options given to the constructor. The
 * list is kept as given, and a cell's views are found once and kept in a holder on the view tag.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.YellowPageCategoryEntity;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 黄页分类弹窗的网格：每格一个分类的图标和名称。
 */
public class ECYellowPageCategoryItemAdapter extends BaseAdapter {

	/**
	 * Kept by reference and never replaced here, so a caller that changes it must call
	 * notifyDataSetChanged.
	 */
	private List<YellowPageCategoryEntity> mCategoryList;
	private LayoutInflater mInflater;
	private DisplayImageOptions imageOptions;

	public ECYellowPageCategoryItemAdapter(Context ctx, List<YellowPageCategoryEntity> list, DisplayImageOptions options) {
		mCategoryList = list;
		imageOptions = options;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.csl_yellowpage_category_pop_item, parent, false);
			mViewHolder.iconIv = (ImageView) convertView.findViewById(R.id.ycat_item_icon);
			mViewHolder.titleTv = (TextView) convertView.findViewById(R.id.ycat_item_title);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		YellowPageCategoryEntity category = mCategoryList.get(position);
		mViewHolder.titleTv.setText(category.title);
		// Called on every bind, so a recycled cell is given the picture of its new category; the
		// title and picture are read straight from the entity's fields.
		ImageLoader.getInstance().displayImage(category.picture, mViewHolder.iconIv, imageOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
	}
}
