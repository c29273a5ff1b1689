/*
 * Turns a list of recommended products into list rows, in one of two layouts chosen by the show
 * mode given at construction. getView inflates a row and caches its views in a ViewHolder only
 * when no view is being reused. It then fills the name, the sold count, the struck-through
 * original price, and either a points price or a discounted price. Mode 1 loads the middle-size
 * image, while mode 2 loads the full image and also fills a shop name.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity_RecommendAdapter extends BaseAdapter {
	
	private Context context;
	private List<RecommendProductEntity> recommendLists;
	/**
	 * 1 or 2 selects the row layout and the image in getView. It is fixed for the adapter's life,
	 * so recycled rows always have the matching layout.
	 */
	private int SHOW_MODE;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions imageOptions;
	
	public HomeActivity_RecommendAdapter(Context c, List<RecommendProductEntity> r, int show_mode){
		this.context = c;
		SHOW_MODE = show_mode;
		mLayoutInflater =LayoutInflater.from(context);
		// A null list is replaced by an empty one so getCount returns 0; only the constructor does
		// this.
		if(r==null){
			recommendLists = new ArrayList<RecommendProductEntity>();
		}else{
			this.recommendLists = r;
		}
		ImageLoaderOptions imageLoaderOptions = new ImageLoaderOptions();
		imageOptions = imageLoaderOptions.getLoaderOptions(R.drawable.csl_pub_small_icon, 
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
	}
	
	/**
	 * Swaps the list without notifying, so rows change only after the caller or a later addItems
	 * triggers notifyDataSetChanged.
	 */
	public void setItems(List<RecommendProductEntity> recommendProductEntity){
		this.recommendLists = recommendProductEntity;
	}
	
	/**
	 * Appends to whichever list is current, which may be the caller's own list passed in, then
	 * redraws.
	 */
	public void addItems(List<RecommendProductEntity> recommendProductEntity){
		recommendLists.addAll(recommendProductEntity);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return recommendLists.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View reUseView, ViewGroup parent) {
		final RecommendProductEntity product = recommendLists.get(position);
		ViewHolder vh;
		// Views are looked up once per inflated row; a recycled row takes its holder from the tag.
		if(reUseView==null){
			vh = new ViewHolder();
			switch (SHOW_MODE) {
			case 1:
				reUseView = mLayoutInflater.inflate(R.layout.csl_item2_tab_home_surmise_fav, null);
				vh.iv_shop = (ImageView)reUseView.findViewById(R.id.recommend_img);
				vh.tv_info = (TextView)reUseView.findViewById(R.id.fav_shop_title);
				vh.tv_num = (TextView)reUseView.findViewById(R.id.fav_shop_sale_num);
				vh.tv_disPrice = (TextView)reUseView.findViewById(R.id.fav_shop_coupon_price);
				vh.tv_price = (TextView)reUseView.findViewById(R.id.fav_shop_price);
				break;
			case 2:
				reUseView = mLayoutInflater.inflate(R.layout.csl_item2_tab_home_surmise_fav1, null);
				vh.iv_shop = (ImageView)reUseView.findViewById(R.id.recommend_img);
				vh.tv_info = (TextView)reUseView.findViewById(R.id.fav_shop_title);
				vh.tv_num = (TextView)reUseView.findViewById(R.id.fav_shop_sale_num);
				vh.tv_disPrice = (TextView)reUseView.findViewById(R.id.fav_shop_coupon_price);
				vh.tv_price = (TextView)reUseView.findViewById(R.id.fav_shop_price);
				// Only the mode 2 layout has a shop-name view, so tv_shopName stays null in mode 1
				// and is used only in the mode 2 branch below.
				vh.tv_shopName = (TextView)reUseView.findViewById(R.id.fav_shop_name);
				break;
			default:
				break;
			}
			reUseView.setTag(vh);
		}else{
			vh = (ViewHolder)reUseView.getTag();
		}
		
		vh.tv_info.setText(product.getName());
		vh.tv_num.setText("已售" + product.getSale_count());
		// Strikes through the original price. The paint's other flags are kept.
		vh.tv_price.getPaint().setFlags(vh.tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		vh.tv_price.setText("¥" + product.getPrice());
		
		//设置价格轮番显示 1积分 2价格
		if (product.getJfbuy_type() ==1) {
			vh.tv_disPrice.setText(product.getJfcount()+"积分");
		}else {
			vh.tv_disPrice.setText("¥"+product.getDiscount_price());
		}
		
		switch (SHOW_MODE) {
		case 1:
			ImageLoader.getInstance().displayImage(product.getMiddle_image(),
					vh.iv_shop, imageOptions);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(product.getImage(),
					vh.iv_shop, imageOptions);
			vh.tv_shopName.setText(product.getShopname());
			break;
		default:
			break;
		}
		return reUseView;
	}
	
	private static class ViewHolder{
		ImageView iv_shop;
		TextView tv_info;
		TextView tv_num;
		TextView tv_disPrice;
		TextView tv_price;
		TextView tv_shopName;
	}
	
}
