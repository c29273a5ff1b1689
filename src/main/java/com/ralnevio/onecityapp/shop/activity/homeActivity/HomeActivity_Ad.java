/*
 * Builds the home screen's ad banner. The constructor inflates the ad layout and sizes the
 * MyImgScroll pager from the screen width. When HomeResult holds ads, it turns each Advertisement
 * into a clickable ImageView and starts the pager with those views and a dot indicator row. A
 * click goes to WebViewActivity when the ad has a non-empty URL. Otherwise mappingJump picks an
 * activity or a broadcast from the ad's mapping type, detail id and parent ids. startTime and
 * stopTime pass through to the pager's timer.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevio.onecityapp.bbs.activity.ForumDetailActivity;
import com.ralnevio.onecityapp.bbs.activity.ForumSortActivity;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageDetailActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageMainActivity;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfoLocalActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfodetailsActivity;
import com.ralnevio.onecityapp.shop.model.Advertisement;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.MyImgScroll;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义广告组件
 */
public class HomeActivity_Ad {
	private HomeResult result;
	private LayoutInflater mLayoutInflater;
	public View mView;
	/**
	 * Used to inflate the layout, to start activities and send broadcasts, and cast to Activity in
	 * initView, so it must be an Activity instance.
	 */
	private Context mContext;	
	private Activity activity;
	/**
	 * Built once in the constructor with csl_pub_small_icon for all three drawable arguments, and
	 * shared by every ad image.
	 */
	private DisplayImageOptions mImageOptions;
	private  MyImgScroll myPager;
	private LinearLayout ovalLayout; // 圆点图片
	/**
	 * Filled by InitViewPager with one view per ad, in adList order; stays null when adList is
	 * empty.
	 */
	private List<View> listViews; // 图片组

	public HomeActivity_Ad(Context mContext, Activity activity,HomeResult result) {
		this.mContext=mContext;
		this.result=result;
		this.activity=activity;
		mLayoutInflater = LayoutInflater.from(mContext);
		mView = mLayoutInflater.inflate(R.layout.csl_item_home_ad, null);
		ImageLoaderOptions options= new ImageLoaderOptions();
		mImageOptions=options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon,R.drawable.csl_pub_small_icon);
		// Must run last, because it reads views from mView and InitViewPager uses mImageOptions.
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		
        myPager = (MyImgScroll) mView.findViewById(R.id.myvp);	    
	    // 设置广告滑动动态图的高度 px=widthcpx*0.375
        final Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        // The banner height is 0.375 of the display width, truncated by the int cast; a 1080 px
        // wide screen gives 405 px.
        final int height = (int) (display.getWidth()*0.375);
        // The cast assumes the pager's parent in csl_item_home_ad is a RelativeLayout.
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)myPager.getLayoutParams();
		lp.width=RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.height=height;
		myPager.setLayoutParams(lp);
		
        ovalLayout = (LinearLayout) mView.findViewById(R.id.vb);

		// With no ads, no image views are built and the pager is never started.
		if(result.adList.size()>0){
			// 初始化图片资源
			InitViewPager();			
			myPager.start(activity, listViews, 5000, ovalLayout, R.layout.ad_bottom_item,
					R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
		}	
	}
	// 开启定时器
    public void startTime(){
    	myPager.startTimer();
    }
    // 停止定时器
    public void stopTime(){
    	myPager.stopTimer();
    }

	// 初始化广告图片视图
	private void InitViewPager() {
		listViews = new ArrayList<View>();
		for(int i=0;i<result.adList.size();i++){
			final Advertisement item=result.adList.get(i);
	        ImageView imageView = new ImageView(mContext);
	        // Each listener captures its own final item, so every image routes to the ad it shows.
	        imageView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// A null or empty URL sends the click through the mapping route; any other URL
					// opens the web page.
					if(item ==null||item.getUrl()==null|| item.getUrl().length()==0){
				         mappingJump(item.getMapping());
					}else{
					  mappingJumpTOWeb(item);
					}//映射跳转到网页
					
				}
			});
	        // The image is loaded by Universal Image Loader into the view using the shared
	        // placeholder options.
	        ImageLoader.getInstance().displayImage(result.adList.get(i).getImageUrl() , imageView,mImageOptions);
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 设置显示效果
	        listViews.add(imageView); // 添加图片集合
		}
	}

	private void mappingJumpTOWeb(Advertisement item) {
		   Intent intent=new Intent(mContext, WebViewActivity.class);
		   intent.putExtra("url", item.getUrl());//网址
		   intent.putExtra("title",item.getTitle() );//标题
		   mContext.startActivity(intent);		
	}

	/**
	 * Nothing happens when the mapping is null or its type is empty.
	 */
	private void mappingJump(Advertisement.Mapping map) {
		if(map != null){
			int parent_id = 0;
			int parent_item_id = 0;
			String type = map.getType();
			ArrayList<Integer> parntList = map.getParent_id();
			if(!Util.isEmpty(type)){                                 // 跳转类型是必需的字段				
		         int detailId=0;//子营可能不含id		        
		         if(!TextUtils.isEmpty(map.getId())){
		        	 // The id is parsed only when it is all digits, so "25" gives 25 and "a1" or
		        	 // an empty id leaves detailId at 0.
		        	 if(TextUtils.isDigitsOnly(map.getId()))detailId=Integer.valueOf(map.getId());
		         }
		    	 // A parent list [7] gives parent_id 7 and parent_item_id 0, and [7, 12] gives 7
		    	 // and 12. A null list or any other size leaves both at 0.
		    	 if(parntList != null && parntList.size() == 1){ //父id长度为1
				     parent_id = (Integer) parntList.get(0);
				 }else if(parntList != null && parntList.size() == 2){   // 父id长度为二
					 parent_id = (Integer) parntList.get(0);		// 大类id
					 parent_item_id = (Integer) parntList.get(1);   // 小类id
				 }
		    	 
		    	 // Types "1" to "5" are compared as strings, and any other type does nothing. In
		    	 // each type the category case (no detail id, positive parent id) is tested before
		    	 // the plain no-detail case.
		    	 if(type.equalsIgnoreCase("1")){                       //本地生活
			    		if(detailId == 0 && parent_id > 0){            //详情id为0,父ID大于0
			    			 // Local life is shown through a "main_find" broadcast with showtype 0
			    			 // instead of a direct activity start.
			    			 Intent i = new Intent("main_find");
				    		 i.putExtra("intent.id",detailId);
			    			 i.putExtra("showtype", 0);
			    			 i.putExtra("parent_id", parent_id);
			    			 i.putExtra("parent_item_id", parent_item_id);
			    			 mContext.sendBroadcast(i);
			    			 
			    		}else if(detailId == 0){                      //无自营子营ID
			    			// When the container has no current instance, this click does nothing.
			    			ECMainContainerActivity mParentActivity= ECMainContainerActivity.getInstance();;
			    			if (mParentActivity != null) {
			    				mParentActivity.toIntentTable("main_find");
			    				System.gc();
		  	    			}			    			
			    		}else{                                         //有自营子营ID
			    			Intent i = new Intent("main_detail");
			    			i.putExtra("intent.id",detailId);
			    			mContext.sendBroadcast(i);			    			
			    		}			    		
			    	}else if(type.equalsIgnoreCase("4")){                  //本地资讯
			    		if(detailId == 0 && parent_id > 0){                //详情id为0,父ID大于0
			    			Intent i=new Intent(mContext, InfoLocalActivity.class);
			    			i.putExtra("parent_id", parent_id);  
			    			mContext.startActivity(i);
			    		}else if(detailId == 0){                       //详情id为0,的默认展示
			    			Intent i=new Intent(mContext, InfoLocalActivity.class);
			    			mContext.startActivity(i);
			    			
			    		}else{                                         //有详情ID
			    			Intent i = new Intent(mContext,InfodetailsActivity.class);
			    			i.putExtra("values", detailId+"");
			    			mContext.startActivity(i);
			    		}	
			    	}else if(type.equalsIgnoreCase("2")){                      //逛·街
			    		if(detailId == 0 && parent_id > 0){                    //详情id为0,父ID大于0			    			
			    			// The shopping-street type reuses the "main_find" broadcast but with
			    			// showtype 1, and it sends only parent_id.
			    			Intent intent = new Intent("main_find");
			    			intent.putExtra("showtype", 1);
			    			intent.putExtra("parent_id", parent_id);
			    			mContext.sendBroadcast(intent);
			    		}else if(detailId == 0){
			    			Intent intent = new Intent("main_find");
			    			intent.putExtra("showtype", 1);			    			
			    			mContext.sendBroadcast(intent);
			    		}else{
			    			Intent i = new Intent(mContext, ECShopsDetailsActivity.class);
				    		i.putExtra("intent.id", detailId);
				    		mContext.startActivity(i);
			    		}
			    	}else if(type.equalsIgnoreCase("3")){                     //黄页
			    		if(detailId == 0 && parent_id > 0){                   //详情id为0,父ID大于0
			    			Intent huangyeIntent = new Intent(mContext,ECYellowPageMainActivity.class);
			    			// The yellow-page screens take their ids as strings, while most other
			    			// targets take ints.
			    			huangyeIntent.putExtra("mType", String.valueOf(parent_id));
			    			mContext.startActivity(huangyeIntent);
			    		}else if(detailId == 0){                              //详情id为0,的默认展示
			    			Intent huangyeIntent = new Intent(mContext,ECYellowPageMainActivity.class);
			    			mContext.startActivity(huangyeIntent);
			    		}else{                                             //有黄页详情ID
			    			Intent huangyeIntent = new Intent(mContext,ECYellowPageDetailActivity.class);
			    			huangyeIntent.putExtra("shop_id", String.valueOf(detailId));
			    			mContext.startActivity(huangyeIntent);
			    		}
			    	}else if(type.equalsIgnoreCase("5")){                     //去论坛
			    		if(detailId == 0 && parent_id > 0){                   //详情id为0,父ID大于0
			    			Intent intent = new Intent(mContext,ForumSortActivity.class);
			    			intent.putExtra("forumSortId", parent_id);
			    			mContext.startActivity(intent);
			    		}else if(detailId > 0){                   //详情id
			    			Intent intent = new Intent(mContext,ForumDetailActivity.class);
			    			intent.putExtra("forumId", detailId);
			    			mContext.startActivity(intent);
			    		}else{                                    //默认展示
			    			Intent i = new Intent("main_bbs");
			    			mContext.sendBroadcast(i);
			    		}
			    	}
			 }
		}
		
	}

}
