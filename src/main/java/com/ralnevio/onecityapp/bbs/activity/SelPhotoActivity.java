/*
 * Lets the user pick photos from one album bucket passed in the intent, in a grid that loads
 * thumbnails only for the cells in view. Paths picked on this screen go into curListStr, and paths
 * picked earlier are held in Bimp.selpic. Both count toward selectTotal, which is capped at
 * ForumPublishPostActivity.offSize and shown in the done button. Done appends curListStr to
 * Bimp.selpic and returns RESULT_OK, while back finishes without adding them. In avatar mode
 * (isSelIcon), tapping a photo opens the system crop screen instead, and the cropped bitmap is
 * saved and its path returned. getView tags each image view with its path, which lets showItemPic
 * find the view and the bitmap callback check that the view still shows the same photo.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.cache.AlbumHelper;
import com.ralnevio.onecityapp.bbs.cache.FileDeskAllocator;
import com.ralnevio.onecityapp.bbs.cache.ImageHelper;
import com.ralnevio.onecityapp.bbs.cache.ImageLoaderManager;
import com.ralnevio.onecityapp.bbs.model.ImageBucket;
import com.ralnevio.onecityapp.bbs.model.SelpicImageItem;
import com.ralnevio.onecityapp.bbs.util.Bimp;
import com.ralnevio.onecityapp.bbs.util.BitmapCache;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.MyGridView;
import com.ralnevio.wanbotongcheng.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelPhotoActivity extends BaseActivity implements View.OnClickListener {
	private ImageBucket imageBucket;
	private TextView queding;
	private BitmapCache cache;
	private AlbumHelper helper;
	private MyGridView gridView;
	private List<SelpicImageItem> dataList;
	private TextView yulan;
	/**
	 * Matches the crop result in onActivityResult with the request sent by startPhotoZoom.
	 */
	private static final int REQUEST_CODE_CROP = 5;// 系统裁剪头像request code
	private Bundle bundle;
	private TextView barright_text;
	private String TAG = "SelPhotoActivity";

	/**
	 * start_index and end_index form the half-open range of visible positions. showItemPic
	 * advances start_index as it works, so calling it again before the next scroll loads nothing.
	 */
	private int start_index;
	private int end_index;
	/**
	 * Counts earlier picks in Bimp.selpic plus picks made on this screen.
	 */
	private int selectTotal = 0;
	private List<String> curListStr = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selphoto);
		bundle = getIntent().getExtras();
		initView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selphone_back:
			finish();
			break;
		case R.id.selphone_right:
			// Back discards curListStr, while done keeps it. A path already in Bimp.selpic always
			// shows as selected and cannot be added again, so no duplicate is appended here.
			Bimp.selpic.addAll(curListStr);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CROP:// 系统裁减头像
			if (data != null) {
				setPicToView(data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when the extras carry "SelPicDictionaryActivity_from" with the user-info
	 * value, and false when there are no extras.
	 */
	private boolean isSelIcon() {
		boolean isSelIcon = false;
		if (bundle != null) {
			if ("SelPicDictionaryActivity_fromuserinfo"
					.equals(bundle
							.getString("SelPicDictionaryActivity_from"))) {
				isSelIcon = true;
			}
		}
		return isSelIcon;
	}

	private void initView() {
		// Seeds the count from earlier picks. For example, 3 already chosen with offSize 9 makes
		// the title read "完成(3/9)".
		selectTotal = selectTotal + Bimp.selpic.size();
		imageBucket = (ImageBucket) getIntent().getSerializableExtra(
				"ImageBucket");
		View navigation = findViewById(R.id.navigation);
		initNavigation(navigation);
		gridView = (MyGridView) findViewById(R.id.gridview);
		yulan = (TextView) findViewById(R.id.yulan);
		yulan.setOnClickListener(this);
		queding = (TextView) findViewById(R.id.queding);
		queding.setOnClickListener(this);
		cache = new BitmapCache();
		helper = AlbumHelper.getHelper();
		helper.init(this.getApplicationContext());
		// Requires the "ImageBucket" extra, because the grid reads its imageList directly.
		dataList = imageBucket.imageList;
		gridView.setAdapter(new PhototAdapter());
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(TAG, "onScrollStateChanged" + scrollState);
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					showItemPic();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d(TAG, "onScroll" + firstVisibleItem + ","
						+ visibleItemCount + "," + totalItemCount);
				start_index = firstVisibleItem;
				// For example, firstVisibleItem 6 with 12 visible gives positions 6 to 17.
				end_index = firstVisibleItem + visibleItemCount;
				// The first onScroll that reports visible cells triggers the initial load, because
				// no idle event arrives before the user scrolls.
				if (firstGetview) {
					if (visibleItemCount > 0) {
						firstGetview = false;
						showItemPic();
					}
				}
			}
		});
	}

	/**
	 * 加载可见区域图片
	 */
	private void showItemPic() {
		while (start_index < end_index) {
			SelpicImageItem item = dataList.get(start_index);
			// The view is found by the path tag set in getView. It can be null if that cell is not
			// laid out, in which case the callback only logs.
			ImageView iv = (ImageView) gridView.findViewWithTag(item.imagePath);
			cache.displayBmp(iv, item.thumbnailPath, item.imagePath, callback);
			start_index++;
		}
	}

	private void initNavigation(View navigation) {
		TextView title = (TextView) navigation.findViewById(R.id.selphone_title);
		ImageView barleft = (ImageView) navigation
				.findViewById(R.id.selphone_back);
		barright_text = (TextView) navigation
				.findViewById(R.id.selphone_right);
		title.setText(imageBucket.bucketName);
		barleft.setOnClickListener(this);
		barright_text.setVisibility(View.VISIBLE);
		barright_text.setOnClickListener(this);
		barright_text.setText("完成(" + selectTotal + "/"
				+ ForumPublishPostActivity.offSize + ")");
		// In avatar mode the done button is hidden, because a tap crops and returns a single
		// picture.
		if (isSelIcon()) {
			barright_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the tick and highlight, lowers the count and removes the path from both selection
	 * lists, so an earlier pick can also be undone here.
	 */
	private void noSel(Holder holder, String path) {
		holder.isselected.setImageBitmap(null);
		holder.item_image_grid_text.setBackgroundColor(0);
		selectTotal--;
		curListStr.remove(path);
		Bimp.selpic.remove(path);
		barright_text.setText("完成("
				+ selectTotal+
				"/"+ForumPublishPostActivity.offSize+")");
	}

	/**
	 * 适配器
	 * 
	 */
	class PhototAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return StringUtil.isNULLorEmpty(dataList) ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SelPhotoActivity.this)
						.inflate(R.layout.selphoto_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.isselected = (ImageView) convertView
						.findViewById(R.id.isselected);
				holder.item_image_grid_text = (TextView) convertView
						.findViewById(R.id.item_image_grid_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Recycled cells are reset to the placeholder so they don't show the previous photo
			// until the callback sets the new bitmap.
			holder.image.setImageResource(R.drawable.cs_pub_default_pic);

			final SelpicImageItem item = dataList.get(position);
			final Holder viewHolder = holder;
			holder.image.setTag(item.imagePath);
			// Selection is recomputed from the two path lists on every bind, so recycled cells
			// always reflect the lists rather than a stale flag.
			boolean isSelected = Bimp.selpic.contains(item.imagePath)
					|| curListStr.contains(item.imagePath);
			if (isSelected)
				item.isSelected = true;
			else
				item.isSelected = false;

			if (item.isSelected) {
				holder.isselected
						.setImageResource(R.drawable.cs_icon_data_select);
				holder.item_image_grid_text
						.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
			} else {
				holder.isselected.setImageBitmap(null);
				holder.item_image_grid_text.setBackgroundColor(0);
			}

			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = dataList.get(position).imagePath;
					boolean isexit = false;
					// Taps do nothing unless the path names an existing regular file.
					if (!StringUtil.isNullWithTrim(path)) {
						File f = new File(path);
						isexit = f.exists() && f.isFile();
					}
					if (isexit) {
						if (isSelIcon()) {// 选择头像时，系统裁减
							startPhotoZoom(Uri.fromFile(new File(path)));
						} else {
							// Below the cap a tap toggles the photo: selecting adds it to
							// curListStr and raises the count, and deselecting goes through noSel.
							if (selectTotal < ForumPublishPostActivity.offSize) {
								item.isSelected = !item.isSelected;

								if (item.isSelected) {
									viewHolder.isselected
											.setImageResource(R.drawable.cs_icon_data_select);
									viewHolder.item_image_grid_text
											.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
									selectTotal++;
									curListStr.add(path);
									barright_text.setText("完成("
											+ selectTotal+
											"/"+ForumPublishPostActivity.offSize+")");
								} else if (!item.isSelected) {
									noSel(viewHolder, path);
								}
							} else {// 已达到可选上限时
								// At the cap only deselection is allowed. Since the flag is true
								// here, the ternary sets it to false before noSel runs.
								if (selectTotal >= ForumPublishPostActivity.offSize) {
									if (item.isSelected) {
										item.isSelected = !item.isSelected ? true
												: false;
										noSel(viewHolder, path);
									} else {
										// Tapping an unselected photo at the cap only shows this
										// toast.
										Util.toast(SelPhotoActivity.this,
												"最多能上传9张图片");
									}

								}
							}
						}
					}
				}
			});

			return convertView;
		}
	}

	class Holder {
		private ImageView image;
		private ImageView isselected;
		private TextView item_image_grid_text;

	}

	/**
	 * 回调函数
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override

		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			// The bitmap is applied only if the view's tag still equals the path in params[0]. A
			// cell recycled for another photo meanwhile keeps its own image.
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					((ImageView) imageView).setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	/**
	 * 裁剪方法
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 150x150, with return-data asking for the bitmap in the
		// result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// Stores the cropped bitmap in the image cache under a timestamp-based .png name,
			// saves it to a file through ImageHelper, and returns that path as the "data" extra.
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				String filename = System.currentTimeMillis()
						+ ".png";
				ImageLoaderManager.getInstance(SelPhotoActivity.this)
						.putLocalBitmap(filename, photo);
				FileDeskAllocator.allocateAvaterDir(this, false).getPath();
				String camerPath = ImageHelper.saveBitmapLocal(photo);
				Intent intent = new Intent();
				intent.putExtra("data", camerPath);
				setResult(RESULT_OK, intent);
				finish();

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyle();
	}

	/**
	 * Clears the bitmaps of the grid's current child cells and empties the thumbnail cache. Any
	 * exception is swallowed, so System.gc still runs.
	 */
	private void recyle() {
		try {
			for (int i = 0; i < gridView.getChildCount(); i++) {
				ImageView iv = (ImageView) gridView.getChildAt(i).findViewById(
						R.id.image);
				iv.setImageBitmap(null);
			}
			cache.getImageCache().clear();
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * True until the first onScroll that reports visible cells has started the initial thumbnail
	 * load.
	 */
	private boolean firstGetview = true;

	public interface TextCallback {
		public void onListen(int count);
	}

}
