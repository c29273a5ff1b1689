/*
 * A full-screen picture viewer. onCreate reads the address array and start index, hands the array
 * to a pager adapter, and keeps an "n/total" indicator in step with the selected page. Each page
 * is a new ImageView that Universal Image Loader fills asynchronously, with one default drawable
 * for the loading, empty and failed states. Pages the pager drops are removed from the container.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;

/**
 * Pictures full screen, swiped one by one: "imageUrls" (String[]) from "image_position". A tap
 * on a picture closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

	public static final String KEY_IMAGE_URLS = "imageUrls";
	public static final String KEY_IMAGE_POSITION = "image_position";

	private String[] imageUrls;
	private TextView tv_indicator;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_image_pager);
		// The array must be present: getCount and the indicator both read its length.
		imageUrls = getIntent().getStringArrayExtra(KEY_IMAGE_URLS);
		int position = getIntent().getIntExtra(KEY_IMAGE_POSITION, 0);
		options = new ImageLoaderOptions().getLoaderOptions(R.drawable.ec_image_default,
				R.drawable.ec_image_default, R.drawable.ec_image_default);

		tv_indicator = (TextView) findViewById(R.id.image_pager_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The indicator is also set directly, since selecting the starting page need not call
		// onPageSelected; for position 0 the page is already current.
		pager.setCurrentItem(position);
		showIndicator(position);
	}

	private void showIndicator(int position) {
		// Shown from one: position 2 of 5 pictures reads "3/5".
		tv_indicator.setText((position + 1) + "/" + imageUrls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The load is asynchronous; the view shows the default drawable until the picture
			// arrives.
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page removed here is rebuilt, and its picture loaded again, if it is visited
			// again.
			container.removeView((View) object);
		}
	}
}
