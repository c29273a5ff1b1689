/*
 * Shows a post's image thumbnails in a grid. Each thumbnail is sized from a BitmapParam and loaded
 * through Universal Image Loader, with a default picture for the loading, empty and failed cases.
 * Unless showAll is set, at most three thumbnails appear. Tapping any cell opens
 * ImagePagerActivity over the separate trueImages list at the tapped index. mList holds what is
 * displayed and trueImages what is browsed, and callers set both, as ForumListAdapter does for
 * each row.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.shop.activity.ImagePagerActivity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ForumImgGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;
	private boolean showAll;
	private BitmapParam bp;
	private List<String> trueImages;

	private DisplayImageOptions mImageOptions;
	private FinalBitmap fb;

	public ForumImgGridViewAdapter(Context mContext, List<String> mList, boolean showAll, BitmapParam bp) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.showAll = showAll;
		this.bp = bp;
		// A null list becomes empty, so getCount and getView work on first use; setmList can still
		// set null again.
		if (mList == null) {
			this.mList = new ArrayList<String>();
		}
		initImageOptions();
	}

	/**
	 * 初始化图片参数
	 */
	private void initImageOptions() {
		ImageLoaderOptions mImageLoaderOptions = new ImageLoaderOptions();
		// The same placeholder is used for the loading, empty-URI and failure states.
		mImageOptions = mImageLoaderOptions.getLoaderOptions(R.drawable.cs_pub_default_pic,
				R.drawable.cs_pub_default_pic, R.drawable.cs_pub_default_pic);
	}

	private void initFinalBitmap() {
		fb = FinalBitmap.create(mContext);
		fb.configDiskCachePath(mContext.getCacheDir().getPath().toString());
		fb.configMemoryCacheSize(5 * 1024 * 1024); // 缓存大小
		fb.configDiskCacheSize(5 * 1024 * 1024);
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);
	}

	public List<String> getmList() {
		return mList;
	}

	public void setmList(List<String> mList) {
		this.mList = mList;
	}

	public List<String> getTrueImages() {
		return trueImages;
	}

	public void setTrueImages(List<String> trueImages) {
		this.trueImages = trueImages;
	}

	@Override
	public int getCount() {
		// showAll, a null list, or three or fewer items gives the real size (2 images → 2, null →
		// 0). Otherwise the count is capped: 7 images with showAll false → 3.
		return (showAll || mList == null || mList.size() <= 3) ? ((mList == null) ? 0 : mList.size()) : 3;
	}

	@Override
	public Object getItem(int pos) {
		return mList == null ? null : mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convextView, ViewGroup p) {
		if (convextView == null) {
			convextView = LayoutInflater.from(mContext).inflate(R.layout.csl_forum_gridview_item, null);
		}
		ImageView img = (ImageView) ViewHolder.getView(convextView, R.id.forum_grid_item_img);
		ImageLoader.getInstance().displayImage(mList.get(position), img, mImageOptions);

		// LinearLayout.LayoutParams fixes every thumbnail at bp's width and height, whatever the
		// size of the loaded image.
		img.setLayoutParams(new LinearLayout.LayoutParams(bp.getDesWidth(), bp.getDesHeight()));

		// A new listener is attached on every bind and captures the final position, so a recycled
		// cell opens the index it currently shows.
		convextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				// trueImages must be set before any tap, since it is turned into an array here.
				// The position is the start index into that array, which relies on trueImages
				// sharing mList's order.
				intent.putExtra("imageUrls", trueImages.toArray(new String[trueImages.size()]));
				intent.putExtra("image_position", position);
				mContext.startActivity(intent);
			}
		});

		return convextView;
	}

}
