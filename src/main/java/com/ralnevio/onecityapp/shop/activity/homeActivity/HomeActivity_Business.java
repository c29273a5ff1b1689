/*
 * Builds the home screen's recommended-business block. The constructor picks one of two layouts by
 * show mode, prepares image options, then binds views. Each shop in HomeResult.businessShopLists
 * is matched by position to an ImageView found by the name Business_img_ plus its 1-based index.
 * That view gets the shop's logo and opens ECShopsDetailsActivity with the shop id on click. The
 * more button opens RecommendShopListActivity.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.GetResourceIdUtil;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商家
 */
public class HomeActivity_Business {
	private HomeResult home;	
	
	private LayoutInflater mLayoutInflater;
	public View mView;
	private LinearLayout mMore_btn;
	private DisplayImageOptions mImageOptions;
	private Context mContext;
	/**
	 * This is a prefix for view names: index 0 becomes "Business_img_1".
	 */
	private String mBusiness_iv="Business_img_";
	/**
	 * A value of 2 inflates csl_item_tab_home_br1 and any other value csl_item_tab_home_br. Only 1
	 * and 2 get shop images bound.
	 */
	private int SHOW_MODE=1;//展示模式,决定使用的布局
	
	public HomeActivity_Business(Context context,int show_mode,HomeResult home) {
		
		mContext=context;	
		SHOW_MODE=show_mode;
		this.home = home;
		
		mLayoutInflater = LayoutInflater.from(mContext);
		if(SHOW_MODE==2){
			mView = mLayoutInflater.inflate(R.layout.csl_item_tab_home_br1, null);
		}else{
			mView = mLayoutInflater.inflate(R.layout.csl_item_tab_home_br, null);
		}		
		
		
		ImageLoaderOptions options= new ImageLoaderOptions();
		mImageOptions=options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon,R.drawable.csl_pub_small_icon);
		
		// Must follow the inflate, since initView looks up views in mView.
		initView(SHOW_MODE);
	}
	
	
	private void initView(int show_mode) {	  
		mMore_btn = (LinearLayout) mView.findViewById(R.id.more_btn);
		mMore_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {//添加更多事件
				Intent intent = new Intent(mContext, RecommendShopListActivity.class);
				mContext.startActivity(intent);			
			}
		});
		
		// Cases 1 and 2 run the same loop and differ only in the layout inflated earlier. Any
		// other mode binds only the more button.
		switch (show_mode) {
		case 1:
			for(int i=0;i<home.businessShopLists.size();i++){
			    // The id is copied to a final local so each click listener opens its own shop.
			    final int shopId = home.businessShopLists.get(i).getShopid();
			    // For i = 2 the name is "Business_img_3", so the layout needs a matching view for
			    // every shop in the list.
			    int id = GetResourceIdUtil.getId(mContext, mBusiness_iv+String.valueOf(i+1));
	            ImageView imageView = (ImageView) mView.findViewById(id);
			    ImageLoader.getInstance().displayImage(home.businessShopLists.get(i).getLogoImage(), imageView,mImageOptions);			  
			    
			    imageView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ECShopsDetailsActivity.class);
						intent.putExtra("intent.id", shopId);
						mContext.startActivity(intent);
					}
				});
			}			
			break;
		case 2:
			for(int i=0;i<home.businessShopLists.size();i++){
			    final int shopId = home.businessShopLists.get(i).getShopid();
			    int id = GetResourceIdUtil.getId(mContext, mBusiness_iv+String.valueOf(i+1));
	            ImageView imageView = (ImageView) mView.findViewById(id);						    
			    ImageLoader.getInstance().displayImage(home.businessShopLists.get(i).getLogoImage(), imageView,mImageOptions);			    			   
			    
			    imageView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ECShopsDetailsActivity.class);
						intent.putExtra("intent.id", shopId);
						mContext.startActivity(intent);
					}
				});
			}			
			
			break;
		default:
			break;
		}		
	}
}
