/*
 * Adapter for panic-buy product rows. Each row shows an image, a name, a sold count, a
 * struck-through original price, and either a points price or a panic-buy price. Each row also has
 * a button that opens the supply detail screen for its product. Rows recycle their views through a
 * ViewHolder kept in the tag, and refshAdapter swaps in a new list and redraws.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 抢购列表模板
 *
 */
public class PanicbuyingProListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Held as passed, not copied, so changes the caller makes to this list appear after the next
	 * notify.
	 */
	private List<RecommendProductEntity> proList;
	private DisplayImageOptions mImageOptions;

	public PanicbuyingProListAdapter(Context mContext,
			List<RecommendProductEntity> proList) {
		super();
		this.mContext = mContext;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		this.proList = proList;
		ImageLoaderOptions imageLoaderOptions = new ImageLoaderOptions();
		mImageOptions = imageLoaderOptions.getLoaderOptions(R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
	}

	@Override
	public int getCount() {
		return proList.size();
	}

	@Override
	public Object getItem(int position) {
		return proList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list reference and notifies, so later changes to the old list no longer reach
	 * the view.
	 */
	public void refshAdapter(List<RecommendProductEntity> proList){
		this.proList = proList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View resuse, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (resuse == null) {
			mViewHolder = new ViewHolder();
			resuse = mLayoutInflater.inflate(R.layout.csl_item_activity_paincbuying, null);
			mViewHolder.iv_pro = (ImageView) resuse.findViewById(R.id.pro_iv);
			mViewHolder.tv_proName = (TextView) resuse.findViewById(R.id.pro_name);
			mViewHolder.tv_num = (TextView) resuse.findViewById(R.id.sale_count);
			mViewHolder.tv_disPrice = (TextView) resuse.findViewById(R.id.dis_price);
			mViewHolder.tv_price = (TextView) resuse.findViewById(R.id.price);
			mViewHolder.paicbuying_btn = (ImageView) resuse.findViewById(R.id.paicbuying_btn);
			resuse.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) resuse.getTag();
		}
		// The entity is read once the holder is ready, and it is final so the button listener
		// below can capture it.
		final RecommendProductEntity recommendProductEntity = proList.get(position);

		mViewHolder.tv_proName.setText(recommendProductEntity.getName());
		mViewHolder.tv_num.setText("已抢购"+recommendProductEntity.getSale_count()+"件");
		// Original price drawn struck through. The paint's other flags are kept.
		mViewHolder.tv_price.getPaint().setFlags(mViewHolder.tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mViewHolder.tv_price.setText("¥"+recommendProductEntity.getPrice()); 
		
        //设置价格轮番显示
		if(recommendProductEntity.getJfbuy_type()==1){
			mViewHolder.tv_disPrice.setText(recommendProductEntity.getJfcount()+"积分");
		}else{
			// Non-points items show the panic-buy price here, not the discount price the home
			// adapter uses.
			mViewHolder.tv_disPrice.setText("¥"+recommendProductEntity.getPanic_buy_price());	
		}

		ImageLoader.getInstance().displayImage(recommendProductEntity.getImage(),
				mViewHolder.iv_pro, mImageOptions);

		// The listener is set again on every bind, because a recycled button would otherwise keep
		// opening the product of the row it was first bound to.
		mViewHolder.paicbuying_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ECSupplyDetailsActivity.class);
				// Passes the product id under intent.id, and isPanci as true, so the detail screen
				// knows the item comes from this list.
				intent.putExtra("intent.id", recommendProductEntity.getId());
				intent.putExtra("isPanci", true);
				mContext.startActivity(intent);
			}
		});

		return resuse;
	}

	private static class ViewHolder {
		ImageView iv_pro, paicbuying_btn;
		TextView tv_proName, tv_num,tv_price, tv_disPrice;
	}

}
