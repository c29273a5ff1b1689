/*
 * Binds a list of news summaries to list rows, filling in the date, title, text and the comment,
 * collect and share counts, and loading each row's head image through the shared ImageLoader. The
 * adapter is also the image loading listener, so a finished load records its URI in the image
 * view's tag. getView compares that tag with the row's URI to skip reloading an image a recycled
 * row already shows.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsListResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class InfoItemAdapter extends BaseAdapter implements ImageLoadingListener {
	private Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<NewsListResult.NewListItem> newsList;
	private DisplayImageOptions mDisplayImageOptions;
	private LayoutInflater mInflater;

	public InfoItemAdapter(Context ctx, List<NewsListResult.NewListItem> newsList) {
		mContext = ctx;
		this.newsList = newsList;
		mInflater = LayoutInflater.from(mContext);
		ImageLoaderOptions options = new ImageLoaderOptions();
		// Built once and reused for every row; the same placeholder drawable is passed for all
		// three image arguments.
		mDisplayImageOptions = options.getLoaderOptions(R.drawable.cs_pub_default_pic, R.drawable.cs_pub_default_pic, R.drawable.cs_pub_default_pic);
	}

	@Override
	public int getCount() {
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled, and a reused view keeps its old texts, image and tag, so every field
		// below is rewritten on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.csl_info_list_item, parent, false);
		}
		ImageView headImage = ViewHolder.getView(convertView, R.id.head_img);
		TextView timeTv = ViewHolder.getView(convertView, R.id.time_info_tv);
		TextView headTv = ViewHolder.getView(convertView, R.id.head_title_tv);
		TextView contentTv = ViewHolder.getView(convertView, R.id.content_tv);
		
		TextView discuss_tv = ViewHolder.getView(convertView, R.id.discuss_tv);
		TextView collect_tv = ViewHolder.getView(convertView, R.id.collect_tv);
		TextView share_tv = ViewHolder.getView(convertView, R.id.share_tv);
		
		timeTv.setText(newsList.get(position).date);
		headTv.setText(newsList.get(position).title);
		contentTv.setText(newsList.get(position).content);
		
		discuss_tv.setText(newsList.get(position).commentCnt);
		collect_tv.setText(newsList.get(position).collect_count);
		share_tv.setText(newsList.get(position).share_count);
		// The tag holds the URI of the image already loaded into this view
		if (headImage.getTag() == null || !headImage.getTag().toString().equals(newsList.get(position).image)) {
			// Clearing the tag first means a load that fails or is cancelled leaves no URI behind,
			// so the next bind of this row tries the load again.
			headImage.setTag(null);
			ImageLoader.getInstance().displayImage(newsList.get(position).image, headImage, mDisplayImageOptions, this);
		}
		return convertView;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only a successful load records its URI. For example, after "a.jpg" loads the tag is
		// "a.jpg", and a later bind of a row with the same URI skips displayImage.
		view.setTag(imageUri);
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	

}
