/*
 * Adapter for shop rows. Each row shows a name, address, phone, collect count, product count,
 * logo, a distance in whole kilometres, and a marker for recommended shops. The shared location in
 * Constants is read on every bind, so distances follow the latest values whenever rows redraw.
 * searchSetList swaps the list without notifying, while refreshAdapter swaps it and notifies.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Recommend_shop_adapter extends BaseAdapter{   
	private Context mContext;
	private List<BusinessShopEntity> businessShopLists;
	private LayoutInflater mInflater;
	private DisplayImageOptions mImageOptions;
	public Recommend_shop_adapter(Context mContext,List<BusinessShopEntity> businessShopLists){
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.businessShopLists = businessShopLists;
		ImageLoaderOptions  imageLoaderOptions= new ImageLoaderOptions();
		mImageOptions = imageLoaderOptions.getLoaderOptions(R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
	}
	
	
	/**
	 * Replaces the list without notifyDataSetChanged, so the view updates only on the next notify
	 * or redraw.
	 */
	public void searchSetList(List<BusinessShopEntity> businessShopLists){
		this.businessShopLists = businessShopLists;
	}
	
	
	
	@Override
	public int getCount() {
		return businessShopLists.size();
	}

	@Override
	public Object getItem(int position) {
		return businessShopLists.get(position);
	}
	
	
	public void refreshAdapter(List<BusinessShopEntity> businessShopLists){
		this.businessShopLists = businessShopLists;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View reUseView, ViewGroup arg2) {
		ViewHolder vh;
		// Read before the view is prepared; the position must lie inside the current list.
		final BusinessShopEntity  business = businessShopLists.get(position);
		if (reUseView==null) {
			vh = new ViewHolder();
			reUseView = mInflater.inflate(R.layout.csl_activity_recommendshop_item, null);
			vh.shop_name = (TextView)reUseView.findViewById(R.id.shop_name);
			vh.address = (TextView)reUseView.findViewById(R.id.address);
			vh.phone = (TextView)reUseView.findViewById(R.id.phone);
			vh.shop = (TextView)reUseView.findViewById(R.id.shop);
			vh.shop_collection_num = (TextView)reUseView.findViewById(R.id.shop_collection_num);
			vh.shop_iv = (ImageView)reUseView.findViewById(R.id.shop_iv);
			vh.point_img = (ImageView)reUseView.findViewById(R.id.point_img);
			vh.shopDistance = (TextView) reUseView.findViewById(R.id.shopdistance);
			reUseView.setTag(vh);
		}else {
			vh = (ViewHolder) reUseView.getTag();
		}
		vh.shop_name.setText(business.getShopname());
		vh.address.setText(business.getAddress());
		vh.phone.setText(business.getPhone());
		vh.shop_collection_num.setText(business.getCollect_count()+"人已收藏");
		vh.shop.setText("已有"+business.getProduct_count()+"件宝贝");
		// A latitude of exactly 0 counts as no location. Both branches set the text and the
		// visibility because a recycled row may still carry another shop's state.
		if (business != null && Constants.LBS_LATITUDE!= 0) {
			vh.shopDistance.setVisibility(View.VISIBLE);
			String distance = Util.getDistance(Constants.LBS_LONGITUDE, Constants.LBS_LATITUDE, 
					Double.valueOf(business.getLongitude()), Double.valueOf(business.getLatitude()));
			// The distance string is parsed to a double, cut to an int, then divided by 1000 with
			// integer division: 2750.6 becomes 2750 and then 2km, and anything below 1000 shows
			// 0km.
			vh.shopDistance.setText(String.valueOf(Double.valueOf(distance).intValue()/1000)+"km");
		}else {
			vh.shopDistance.setText("距离未知");
			vh.shopDistance.setVisibility(View.VISIBLE);
		}
		
		
		
		//图片
				ImageLoader.getInstance().displayImage(
						business.getLogoImage(), vh.shop_iv, mImageOptions);
				// A recommended value of 0 hides the marker and any other value shows it. Both
				// cases are set so that reused rows do not keep a stale marker.
				if (business.getRecommended()==0) {
					vh.point_img.setVisibility(View.GONE);
				}else {
					vh.point_img.setVisibility(View.VISIBLE);
				}
				
		return reUseView;
	}
	
	private static class ViewHolder{
		TextView shop_name,address,phone,shop,shop_collection_num,shopDistance;
		ImageView shop_iv,point_img;
	}
}
