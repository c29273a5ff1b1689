/*
 * Shows a list of recommended products as rows and opens a details screen for the product whose
 * row is tapped. getView binds each row through a cached holder and shows either a credit cost or
 * a price with a discount price. It also shows a distance from the stored location and an image
 * loaded with Universal Image Loader. refeshList swaps the backing list and tells the list view to
 * redraw.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ECShopsDeailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RecommendProductEntity> mList;
	private Context context;
	private DisplayImageOptions imageOptions;

	/**
	 * The same small icon drawable is passed for all three image-loader placeholder arguments. The
	 * list passed in is used as it is and is not copied.
	 */
	public ECShopsDeailsAdapter(Context context,List<RecommendProductEntity> list) {
		this.context = context;
		this.mList = list;
		inflater = LayoutInflater.from(context);
		ImageLoaderOptions imageLoaderOptions = new ImageLoaderOptions();
		imageOptions = imageLoaderOptions.getLoaderOptions(
				R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon);
	}

	/**
	 * Replaces the backing reference, so later changes to the caller's list show up after the next
	 * notify.
	 */
	public void refeshList(List<RecommendProductEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable across refeshList.
		return position;
	}

	/**
	 * Creates the holder only for a new row and stores it in the view's single tag. Recycled rows
	 * read it back, and every field is then rebound for the current item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ec_business_list_item,
					parent, false);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.tv_price = (TextView) convertView.findViewById(R.id.price);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_discount_price = (TextView) convertView
					.findViewById(R.id.discount_price);
			holder.tv_buy_number = (TextView) convertView
					.findViewById(R.id.tv_buy_number);
			holder.btn_catagory_catch = (ImageView) convertView.findViewById(R.id.btn_catagory_catch);
			holder.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
			holder.rl_price = (LinearLayout) convertView.findViewById(R.id.rl_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendProductEntity item = mList.get(position);

		holder.tv_title.setText(item.getName());
		holder.tv_buy_number.setText(new StringBuilder().append(
				item.getSale_count()).append("人已买到").toString());

		// A jfbuy_type of 1 hides the price block and shows a credit count instead. Any other
		// value shows the price and discount price and hides the catch button.
		if (item.getJfbuy_type() == 1) {
			holder.rl_price.setVisibility(View.GONE);
			holder.tv_jifen.setVisibility(View.VISIBLE);
			// When INDUSTRY_ID is 35, a fixed suffix replaces the credits string resource.
			if(Constants.INDUSTRY_ID==35){
				holder.tv_jifen.setText(new StringBuilder().append(item.getJfcount()).append("个白金币").toString());
			}else{
				holder.tv_jifen.setText(new StringBuilder().append(
						item.getJfcount()).append(WiseSiteApplication.getContext().getResources().getString(R.string.credits)).toString());
			}
		} else {
			holder.rl_price.setVisibility(View.VISIBLE);
			holder.tv_jifen.setVisibility(View.GONE);
			holder.tv_price.setText(item.getPrice());
			holder.tv_discount_price.setText(item.getDiscount_price());
			holder.btn_catagory_catch.setVisibility(View.GONE);
		}
		// The distance is hidden while the stored latitude is exactly 0.0. Otherwise, the value is
		// truncated and divided by 1000 with integer division, so "1830.4" becomes 1830 and then
		// 1, shown as "1km".
		if(item != null && Constants.LBS_LATITUDE != 0.0){
			holder.tv_distance.setVisibility(View.VISIBLE);
			String distance = Util.getDistance(Constants.LBS_LONGITUDE, Constants.LBS_LATITUDE, Double.valueOf(item.getLongitude()),
					Double.valueOf(item.getLatitude()));
			holder.tv_distance.setText(new StringBuilder().append(Double.valueOf(distance).intValue() / 1000).append("km").toString());
		}else{
			holder.tv_distance.setVisibility(View.GONE);
		}
		// The remote image is loaded only when both the URL and the view are present, and a null
		// URL falls back to the default drawable.
		if (item.getImage()!= null) {
			if (holder.img_icon != null)
				ImageLoader.getInstance().displayImage(
						item.getImage(),
						holder.img_icon, imageOptions);
		} else {
			holder.img_icon.setImageResource(R.drawable.info_default);
			holder.img_icon.invalidate();
		}
		// A new listener is attached on every bind, so a recycled row always opens the item now at
		// this position.
		convertView.setOnClickListener(new ConverItemClickListener(item));
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img_icon;
		private TextView tv_title;
		private TextView tv_distance;
		private TextView tv_price;
		private TextView tv_discount_price;
		private TextView tv_buy_number;
		private ImageView btn_catagory_catch;
		private TextView tv_jifen;
		private LinearLayout rl_price;
	}
	
	/**
	 * Starts ECSupplyDetailsActivity with the product id under the extra key "intent.id", using
	 * the adapter's context.
	 */
	public class ConverItemClickListener implements View.OnClickListener{
		private RecommendProductEntity item;
		public ConverItemClickListener(RecommendProductEntity item) {
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,ECSupplyDetailsActivity.class);
			intent.putExtra("intent.id", item.getId());
			context.startActivity(intent);
		}
	}

}
