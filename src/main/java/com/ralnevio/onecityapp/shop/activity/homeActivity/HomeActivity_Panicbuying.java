/*
 * Builds the flash-sale block of the home screen from a HomeResult and keeps its countdown
 * running. The constructor does its work in a fixed order. It reads the remaining and interval
 * totals, starts CountDownService and inflates one of two layouts by show mode. It then fills the
 * product slots in initView and calls startCountDown. A Timer thread lowers the counters once a
 * second and posts message 0 or 1 to a Handler, which writes the two-digit fields. The
 * remaining-time phase runs first, then the interval phase, and the timer cancels itself once
 * neither total is positive.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.service.CountDownService;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.DateUtil;
import com.ralnevio.onecityapp.utils.GetResourceIdUtil;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

/**限时抢购
 * HomeActivity_Panicbuying
 * */
public class HomeActivity_Panicbuying {
	
	private Context mContext;
	private HomeResult home;
	/**
	 * mLeft and mInterval are the two totals counted down one per tick, first mLeft and then
	 * mInterval. mIntervalcahe keeps the starting interval so it can be written back to the
	 * application's HomeResult when the interval phase ends.
	 */
	private int mLeft,mInterval,mIntervalcahe;
	/**
	 * Hour, minute and second fields split from the totals by DateUtil. After that first split the
	 * timer lowers them itself, borrowing across fields, instead of recomputing them from the
	 * totals.
	 */
	private int mLeft_Hour,mLeft_min,mLeft_sec;
	private int mInterval_Hour,mInterval_min,mInterval_sec;
	private TextView mTv_countdown_hour,mTv_countdown_min,mTv_countdown_sec;
	private LayoutInflater mInflater;
	public View mView;
	/**
	 * Prefixes for view id names. initView appends the 1-based slot number, so the layout must
	 * declare ids such as panicbuying_price_1 and panicbuying_price_2 for every product in the
	 * list.
	 */
	private String mPanicbuying_layout = "panicbuying_layout_";
	private String mPanicbuying_imgview = "panicbuying_";
	private String mPanicbuying_price = "panicbuying_price_";
	private String mPanicbuying_disprice = "panicbuying_disprice_";
	private String mPanicbuying_title = "panic_buying_title_";
	private String mPanicbuying_info = "panic_buying_des_";
	private DisplayImageOptions mImageOptions;
	/**
	 * Mode 2 selects the layout with title and description slots, and any other value inflates the
	 * default layout. initView only fills slots for mode 1 or 2.
	 */
	private int SHOW_MODE = 1 ;
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	public HomeActivity_Panicbuying(Context context,int show_mode,HomeResult home) {
		this.mContext = context;
		this.home = home;
		this.SHOW_MODE=show_mode;
		mLeft = home.getPanicprodtime().getLeft();
		mInterval = home.getPanicprodtime().getInterval();
		mIntervalcahe = home.getPanicprodtime().getInterval();
		
		//启动倒计时服务
		Intent intent = new Intent(mContext,CountDownService.class);
		mContext.startService(intent);
		
		mInflater = LayoutInflater.from(mContext);
		if(SHOW_MODE==2){
			mView = mInflater.inflate(R.layout.csl_item_tab_home_panicbuying1,null);
		}else{
			mView = mInflater.inflate(R.layout.csl_item_tab_home_panicbuying,null);
		}
		
		// Created with the no-argument constructor, so it is bound to the Looper of the thread
		// running this constructor, and the Timer thread's updates reach the TextViews through it.
		// Message 0 shows the mLeft fields and message 1 the mInterval fields, both on the same
		// three TextViews. Values of 9 or below get a leading zero: 7 shows as 07, 12 as 12.
		handler= new Handler(){
			public void handleMessage(Message msg)  {
				switch (msg.what) {
				case 0:
					//更新限时抢购的倒计时
					if(mLeft_sec<=9)
						mTv_countdown_sec.setText("0"+mLeft_sec);
					else 
						mTv_countdown_sec.setText(""+mLeft_sec);
					
					if(mLeft_min<=9)
						mTv_countdown_min.setText("0"+mLeft_min);
					else
						mTv_countdown_min.setText(""+mLeft_min);
					
					if(mLeft_Hour<=9)
						mTv_countdown_hour.setText("0"+mLeft_Hour);
					else 
						mTv_countdown_hour.setText(""+mLeft_Hour);
					
					break;
					
				case 1:
					//更新限时抢购倒计时
					if(mInterval_sec<=9)
						mTv_countdown_sec.setText("0"+mInterval_sec);
					else
						mTv_countdown_sec.setText(""+mInterval_sec);
					
					if(mInterval_min<=9)
						mTv_countdown_min.setText("0"+mInterval_min);
					else
						mTv_countdown_min.setText(""+mInterval_min);
					
					if(mInterval_Hour<=9)
						mTv_countdown_hour.setText("0"+mInterval_Hour);
					else 
						mTv_countdown_hour.setText(""+mInterval_Hour);
					
					break;
				}
			}
		};
		ImageLoaderOptions options =new ImageLoaderOptions();
		mImageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
		
		// initView must run before startCountDown, because the handler writes to the countdown
		// TextViews that initView looks up.
		initView(SHOW_MODE);
		startCountDown();
	}
	
	private Handler handler;
	private void initView(int show_mode) {
		mTv_countdown_hour = (TextView) mView.findViewById(R.id.countdown_hour);
		mTv_countdown_min = (TextView) mView.findViewById(R.id.countdown_min);
		mTv_countdown_sec = (TextView) mView.findViewById(R.id.countdowm_sec);
		
		//按显示模式填充抢购商品
		switch (show_mode) {
		case 1:
			// Slot i uses ids ending in i+1. The looked-up views are used directly, so every
			// product in the list needs matching views in the inflated layout.
			for(int i = 0; i<home.panicprodList.size();i++){
				if(home.panicprodList.size()<=i){
							break;
						}
				RecommendProductEntity product = home.panicprodList.get(i);
				int layoutId = GetResourceIdUtil.getId(mContext, mPanicbuying_layout+(i+1));
				int imageViewId = GetResourceIdUtil.getId(mContext, mPanicbuying_imgview+(i+1));
				//原价  现价
				int tv_priceId = GetResourceIdUtil.getId(mContext, mPanicbuying_price+(i+1));
				int tv_disPriceId = GetResourceIdUtil.getId(mContext, mPanicbuying_disprice+(i+1));
				
				View layout = mView.findViewById(layoutId);
				//找到image位置  获取到其上的图片
				ImageView imgeView = (ImageView) mView.findViewById(imageViewId);
				//网络加载image
				ImageLoader.getInstance().displayImage(product.getImage(), imgeView,mImageOptions);
				//原价
				TextView tv_price = (TextView) mView.findViewById(tv_priceId);
				//中划线
				tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   
				//对原价赋值 
				tv_price.setText("¥"+product.getPrice());
				
				//现价
				TextView tv_disPrice = (TextView) mView.findViewById(tv_disPriceId);
				// Jfbuy_type 1 shows the points count followed by 积分; any other type shows the
				// panic-buy price after ¥.
				if (product.getJfbuy_type()== 1) {
					tv_disPrice.setText(product.getJfcount()+"积分");
				}else{
					tv_disPrice.setText("¥"+product.getPanic_buy_price());
				}
				// Every slot opens the same flash-sale list screen, and the clicked product is not
				// passed along.
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, PanicbuyingProListActivity.class);
						mContext.startActivity(intent);
					}
				});
			}
			
			break;
			
		case 2:
			for(int i = 0; i<home.panicprodList.size();i++){
				if(home.panicprodList.size()<=i){
							break;
				}
				RecommendProductEntity product = home.panicprodList.get(i);
				int layoutId = GetResourceIdUtil.getId(mContext, mPanicbuying_layout+(i+1));
				int imageViewId = GetResourceIdUtil.getId(mContext, mPanicbuying_imgview+(i+1));
				int tv_priceId = GetResourceIdUtil.getId(mContext, mPanicbuying_price+(i+1));
				int tv_disPriceId = GetResourceIdUtil.getId(mContext, mPanicbuying_disprice+(i+1));
				int tv_titleId = GetResourceIdUtil.getId(mContext, mPanicbuying_title+(i+1));
				int tv_info_id = GetResourceIdUtil.getId(mContext, mPanicbuying_info+(i+1));
			    View layout = mView.findViewById(layoutId);
				//找到image位置  获取到其上的图片
				ImageView imgeView = (ImageView) mView.findViewById(imageViewId);
				//网络加载image
				ImageLoader.getInstance().displayImage(product.getImage(), imgeView,mImageOptions);
				//1项目
				TextView tv_title = (TextView) mView.findViewById(tv_titleId);
				//2简介
				TextView tv_info = (TextView) mView.findViewById(tv_info_id);
				//标题、简介赋值
				tv_title.setText(product.getShopname());
				// Mode 2 also fills a title from the shop name and a description from the product
				// name.
				tv_info.setText(product.getName());
				//3原价
				TextView tv_price = (TextView) mView.findViewById(tv_priceId);
				//中划线
				tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);   
				//对原价赋值 
				tv_price.setText("¥"+product.getPrice());
				
				TextView tv_disPrice = (TextView) mView.findViewById(tv_disPriceId);
				if (product.getJfbuy_type()== 1) {
					tv_disPrice.setText(product.getJfcount()+"积分");
				}else{
					tv_disPrice.setText("¥"+product.getPanic_buy_price());
				}
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, PanicbuyingProListActivity.class);
						mContext.startActivity(intent);
					}
				});
			}
			break;
		}
	}
	//开启定时器
		private void startCountDown() {
			// A total is split only when it is positive; otherwise its three fields keep their
			// default of 0.
			if(mLeft>0){
				mLeft_Hour=DateUtil.getCountDown_Hour(mLeft);
				mLeft_min=DateUtil.getCountDown_min(mLeft);
				mLeft_sec=DateUtil.getCountDown_sec(mLeft);
			}
			if(mInterval>0){
				mInterval_Hour=DateUtil.getCountDown_Hour(mInterval);
				mInterval_min=DateUtil.getCountDown_min(mInterval);
				mInterval_sec=DateUtil.getCountDown_sec(mInterval);
			}
			
			mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Each tick works on mLeft while it is positive and only then on mInterval, so
					// the two phases run one after the other.
					if(mLeft>0){
						mLeft--;
						// 剩余的秒还是0的话 
						if(mLeft_sec==0){
							//由秒变分
							mLeft_sec=60;
							mLeft_sec--;
							
							// Borrowing example: at 1:00:00 the seconds wrap to 59, the minutes
							// are 0 so they become 59 and the hour drops to 0, giving 0:59:59. At
							// 0:05:00 the same step gives 0:04:59.
							if(mLeft_min>0){
								mLeft_min--;
							}else if(mLeft_Hour>0){
								mLeft_min=59;
								mLeft_Hour--;
							}
							
						}else{
							
							mLeft_sec--;
						}
						// Posting to the handler keeps the TextView writes off the Timer thread.
						handler.sendEmptyMessage(0);
					}else if(mInterval>0){
						mInterval--;
						// The interval phase borrows across fields the same way as the mLeft
						// phase.
						if(mInterval_sec==0){
								if(mInterval_sec==0){
									mInterval_sec=60;
									mInterval_sec--;
								
								if(mInterval_min>0){
									mInterval_min--;
								}else if(mInterval_Hour>0){
									mInterval_min=59;
									mInterval_Hour--;
								}
							
							}else{
								
								mLeft_sec--;
							}
						}else{
							mInterval_sec--;
						}
						handler.sendEmptyMessage(1);
					}else if(mInterval==0){
						// Reached only once mLeft is no longer positive and mInterval has reached
						// zero. The saved starting interval is written back into the application's
						// HomeResult, then the timer stops.
						WiseSiteApplication.getContext().getHomeResult().getPanicprodtime().setInterval(mIntervalcahe);
						mTimer.cancel();
					}
					 else{
						mTimer.cancel();
					}
				}
			};
			// The first tick fires one second after scheduling and then every second, on the
			// Timer's own thread.
			mTimer.schedule(mTimerTask,1000,1000);
		}
}
