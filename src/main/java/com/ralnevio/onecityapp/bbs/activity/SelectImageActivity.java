/*
 * Shows every picture from every album AlbumHelper returns in one grid, loading thumbnails through
 * a BitmapCache. The pick is a list of picture paths that taps toggle; each tap refreshes the done
 * label's count and redraws the grid so the check marks follow. Done returns the list as the
 * result with RESULT_OK; back finishes without setting a result. The cache is emptied in
 * onDestroy.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.cache.AlbumHelper;
import com.ralnevio.onecityapp.bbs.model.ImageBucket;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;
import com.ralnevio.onecityapp.bbs.util.BitmapCache;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All the phone's pictures in one grid; tapping a picture picks or unpicks it. Done returns the
 * whole pick, as local paths, under "imageurls".
 */
public class SelectImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key under which the done button returns the picked paths as a string ArrayList.
	 */
	public static final String KEY_IMAGEURLS = "imageurls";

	/**
	 * All albums' pictures flattened into one list; grid positions index into it.
	 */
	private List<SelpicImageItem> images = new ArrayList<SelpicImageItem>();
	/**
	 * Picked paths in tap order, an ArrayList because putStringArrayListExtra takes one; the
	 * toggle adds a path only when absent, so each path appears at most once.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private BitmapCache cache;
	private TextView tv_done;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_image);
		findViewById(R.id.select_image_back).setOnClickListener(this);
		tv_done = (TextView) findViewById(R.id.select_image_done);
		tv_done.setOnClickListener(this);
		cache = new BitmapCache();

		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Albums are concatenated in the helper's order, so the grid is newest first only within
		// an album: every picture of the first album comes before any picture of the second.
		for (ImageBucket bucket : helper.getImagesBucketList()) {
			images.addAll(bucket.imageList);
		}

		GridView gridView = (GridView) findViewById(R.id.select_image_grid);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position).imagePath;
				// A second tap on the same picture removes its path; contains and remove both scan
				// the pick linearly, comparing with equals.
				if (selected.contains(path)) {
					selected.remove(path);
				} else {
					selected.add(path);
				}
				showCount();
				// Redraws the visible cells, since getView reads the pick to draw each check mark.
				adapter.notifyDataSetChanged();
			}
		});
		// Sets the label's count to 0 before any tap.
		showCount();
	}

	private void showCount() {
		// Fixed text with the pick size in parentheses, e.g. three picks give 完成(3).
		tv_done.setText("完成(" + selected.size() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_image_back:
			finish();
			break;
		case R.id.select_image_done:
			Intent data = new Intent();
			// An empty pick still returns RESULT_OK with an empty list.
			data.putStringArrayListExtra(KEY_IMAGEURLS, selected);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the thumbnails this screen cached once its grid is gone.
		cache.getImageCache().clear();
	}

	/**
	 * Draws only when params[0] equals the path getView stored as the view's tag; a null view,
	 * bitmap or first param draws nothing.
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// The cell may show another picture by now.
			if (imageView != null && bitmap != null && params[0] != null
					&& params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectImageActivity.this).inflate(
						R.layout.selphoto_item, parent, false);
			}
			ImageView image = ViewHolder.getView(convertView, R.id.image);
			ImageView isselected = ViewHolder.getView(convertView, R.id.isselected);
			TextView frame = ViewHolder.getView(convertView, R.id.item_image_grid_text);
			SelpicImageItem item = images.get(position);
			// Only a cell whose tag differs from this picture's path is reset and reloaded, so the
			// redraw after each tap neither restarts loads nor flashes the placeholder on
			// unchanged cells; equals is called on item.imagePath, so it must not be null.
			if (!item.imagePath.equals(image.getTag())) {
				image.setImageResource(R.drawable.cs_pub_default_pic);
				image.setTag(item.imagePath);
				cache.displayBmp(image, item.thumbnailPath, item.imagePath, callback);
			}
			// Both branches run on every bind because a recycled cell otherwise keeps the previous
			// picture's mark and frame.
			if (selected.contains(item.imagePath)) {
				isselected.setImageResource(R.drawable.cs_icon_data_select);
				frame.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
			} else {
				isselected.setImageBitmap(null);
				// Color 0 is fully transparent, which removes the frame.
				frame.setBackgroundColor(0);
			}
			return convertView;
		}
	}
}
