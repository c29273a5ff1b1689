/*
 * Lists the albums AlbumHelper finds, each row showing the album's name, its picture count in
 * parentheses and its first picture's thumbnail loaded through a BitmapCache. Tapping a row starts
 * SelPhotoActivity for a result, passing that album and any from-extra this screen was started
 * with. A RESULT_OK answer is passed on unchanged as this screen's own result and the screen
 * finishes; any other answer leaves it open. The bitmap cache lives as long as the screen and is
 * emptied in onDestroy.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.cache.AlbumHelper;
import com.ralnevio.onecityapp.bbs.model.ImageBucket;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;
import com.ralnevio.onecityapp.bbs.util.BitmapCache;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * The phone's picture albums. Picking one opens SelPhotoActivity on it (passing on an avatar-mode
 * "SelPicDictionaryActivity_from" extra); when that screen is done, this one returns its result.
 * The picked paths travel in Bimp.selpic.
 */
public class SelPicDictionaryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key read from this screen's starting intent and copied, when present, onto the intent
	 * for SelPhotoActivity.
	 */
	public static final String KEY_FROM = "SelPicDictionaryActivity_from";
	/**
	 * Tags the SelPhotoActivity launch so onActivityResult reacts only to its answer.
	 */
	private static final int REQUEST_CODE_SEL_PHOTO = 1;

	/**
	 * Loaded once in onCreate; list positions in the adapter and the click listener index straight
	 * into it.
	 */
	private List<ImageBucket> buckets;
	private BitmapCache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selpic_dictionary);
		findViewById(R.id.selpic_dictionary_back).setOnClickListener(this);
		cache = new BitmapCache();
		AlbumHelper helper = AlbumHelper.getHelper();
		// init stores a resolver only on its first call, so later creates keep the first one.
		helper.init(getApplicationContext());
		// Queries the media store on the main thread; the order returned, albums by newest
		// picture, is the row order.
		buckets = helper.getImagesBucketList();

		ListView listView = (ListView) findViewById(R.id.selpic_dictionary_list);
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelPicDictionaryActivity.this, SelPhotoActivity.class);
				// The row position maps directly onto buckets because getView reads the same
				// index; the album goes under the key "ImageBucket".
				intent.putExtra("ImageBucket", buckets.get(position));
				String from = getIntent().getStringExtra(KEY_FROM);
				// Forwarded only when present, so a plain launch sends SelPhotoActivity no
				// from-extra.
				if (from != null) {
					intent.putExtra(KEY_FROM, from);
				}
				startActivityForResult(intent, REQUEST_CODE_SEL_PHOTO);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selpic_dictionary_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or another request code does nothing, leaving the album list open so another
		// album can be picked.
		if (requestCode == REQUEST_CODE_SEL_PHOTO && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the thumbnails this screen cached once its list is gone.
		cache.getImageCache().clear();
	}

	/**
	 * Compares params[0] with the path getView stored as the view's tag; a null view, bitmap or
	 * first param draws nothing.
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// The row may show another album by now.
			if (imageView != null && bitmap != null && params[0] != null
					&& params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null bucket list shows an empty list.
			return buckets == null ? 0 : buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelPicDictionaryActivity.this).inflate(
						R.layout.selpic_dictionary_item, parent, false);
			}
			ImageView img = ViewHolder.getView(convertView, R.id.selpic_dictionary_item_img);
			TextView name = ViewHolder.getView(convertView, R.id.selpic_dictionary_item_name);
			TextView count = ViewHolder.getView(convertView, R.id.selpic_dictionary_item_count);
			ImageBucket bucket = buckets.get(position);
			name.setText(bucket.bucketName);
			count.setText("(" + bucket.count + ")");
			// Reset to the placeholder first, since a recycled row still shows the previous
			// album's thumbnail until the new one loads; an empty album keeps the placeholder.
			img.setImageResource(R.drawable.cs_pub_default_pic);
			if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
				SelpicImageItem first = bucket.imageList.get(0);
				// The tag is the path the callback checks against, so a bitmap arriving for an
				// earlier album of this row is not drawn.
				img.setTag(first.imagePath);
				cache.displayBmp(img, first.thumbnailPath, first.imagePath, callback);
			}
			return convertView;
		}
	}
}
