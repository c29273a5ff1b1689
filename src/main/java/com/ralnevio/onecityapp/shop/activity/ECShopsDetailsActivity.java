/*
 * Shows one shop's details and its product list. On creation it reads the shop id from the
 * launching Intent and submits a "shopdetail" request on a worker thread; on success bindData
 * fills the hours, name, address, description, image pager and products. The description's wrapped
 * line count is measured after layout and passed through a Handler, which clamps the text to four
 * lines and shows the expand toggle. Pulling down reloads products from page 0 through
 * LoaderShopAsy, pulling up asks for page + 1, and page only advances when a non-empty page
 * arrives. Share, collect and coupon clicks need a cached login entity.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.action.RecommendAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.MyCouponActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.ECShopsDeailsAdapter;
import com.ralnevio.onecityapp.shop.protocol.action.ShopDetailsNewAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShopDetailsNewResult;
import com.ralnevio.onecityapp.utils.CollectionListUtils;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.ShareUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商铺详情界面
 * 
 */
public class ECShopsDetailsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Image gallery; initView sizes it to screen width and 440/640 of that width in height.
	 */
	private ViewPager viewPager;
	private ListView mBuyListView;
	private TextView openandcloseTime, shopAddressTv, address, display_description_tv,
			youhuixinxi, pictureAddText, pictureCountText, displayStretch;
	private ImageView youhuijuanlingqu, location, phone;
	private RelativeLayout ll_index;
	/**
	 * Starts as an empty entity and is replaced by the shop from the detail response; the click
	 * handlers and the product request read it.
	 */
	private BusinessShopEntity mItem = new BusinessShopEntity();
	/**
	 * Copied from the shop in bindData and used in both the call dialog text and the tel: URI.
	 */
	private String phoneNumber;
	private DisplayImageOptions imageOptions;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ECShopsDeailsAdapter mBuyBusinessAdapter;
	private ScrollView mScrollView;
	/**
	 * Product list shared with mBuyBusinessAdapter; bindData and page-0 reloads replace it, while
	 * later pages are appended to it.
	 */
	private List<RecommendProductEntity> bussnissItemlist;
	private RecommendAction action;
	private Handler handler;
	/**
	 * Last page that returned products, reset to 0 by a reload; pull-up asks for page + 1.
	 */
	private int page = 0;
	/**
	 * Message code by which the measured description line count reaches the handler.
	 */
	private static final int GET_TEXTVIEW_LINES = 10;
	/**
	 * Whether the description is expanded, toggled by displayStretch.
	 */
	private boolean isShowAll = false;
	private String IsHome;
	/**
	 * Both come from the launching Intent and are sent back in the "main_find" broadcast when the
	 * screen is left.
	 */
	private int parent_id=0;
	private boolean isFindMain=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_shops_details_activity);
		bussnissItemlist = new ArrayList<RecommendProductEntity>();
		initView();
		// Created in onCreate, so it runs on the main thread. With msg.arg1 as the line count, 6
		// lines gives a 4-line limit with the toggle shown, and 3 lines gives no limit with the
		// toggle hidden.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_TEXTVIEW_LINES:
					if (msg.arg1 > 4) {
						display_description_tv.setMaxLines(4);
						displayStretch.setVisibility(View.VISIBLE);
					} else {
						display_description_tv.setMaxLines(Integer.MAX_VALUE);
						displayStretch.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			};
		};
		// The progress stays up until the detail request's onSucceed or onError dismisses it.
		showProgress("正在加载");
		getShopsDetailsThread();
	}

	private void initView() {
		// Defaults are 0 and false when the extras are absent, so no broadcast is sent on leaving.
		parent_id=getIntent().getIntExtra("parent_id", 0);
		isFindMain=getIntent().getBooleanExtra("isFindMain", false);
		
		youhuixinxi = (TextView) findViewById(R.id.youhuixinxi);
		youhuijuanlingqu = (ImageView) findViewById(R.id.youhuijuanlingqu);
		youhuijuanlingqu.setOnClickListener(this);
		openandcloseTime = (TextView) findViewById(R.id.openandcloseTime);

		ll_index = (RelativeLayout) findViewById(R.id.ll_index);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		setPullToRefresh();
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mPullRefreshScrollView.setOnRefreshListener(this);
		mScrollView.smoothScrollTo(0, 0);
		mBuyListView = (ListView) findViewById(R.id.lv_devices);
		// The adapter starts on the empty list made in onCreate; rows arrive through refeshList.
		mBuyBusinessAdapter = new ECShopsDeailsAdapter(this, bussnissItemlist);
		Util.setListViewHeightBasedOnChildren(mBuyListView);
		mBuyListView.setAdapter(mBuyBusinessAdapter);

		viewPager = (ViewPager) findViewById(R.id.shopImageView);
		pictureAddText = (TextView) findViewById(R.id.pictureAdd);
		pictureCountText = (TextView) findViewById(R.id.pictureCount);
		location = (ImageView) findViewById(R.id.location);
		location.setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		address.setOnClickListener(this);
		phone = (ImageView) findViewById(R.id.phone);
		phone.setOnClickListener(this);
		shopAddressTv = (TextView) findViewById(R.id.shopAddressTv);
		display_description_tv = (TextView) findViewById(R.id.display_description_tv);
		displayStretch = (TextView) findViewById(R.id.displayStretch);
		displayStretch.setOnClickListener(this);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.title_share).setOnClickListener(this);
		findViewById(R.id.title_collect).setOnClickListener(this);
		((TextView) findViewById(R.id.ec_title)).setText(getString(R.string.shop_text));
		int viewWidth = Util.getWindowWidth(this);
		// Integer math: a 1080-pixel-wide screen gives 1080*440/640 = 742 pixels of height.
		int viewHeight = viewWidth*440/640;
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
	}

	/**
	 * 请求网络线程
	 */
	private void getShopsDetailsThread() {
		new Thread(new Runnable() {
			public void run() {
				// Falls back to -1 when no "intent.id" extra was passed, and that value is sent as
				// shopid.
				int id = getIntent().getIntExtra("intent.id", -1);
				ShopDetailsNewAction shopAction = new ShopDetailsNewAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "shopdetail");
				shopAction.addJsonParam("shopid", id);
				shopAction
						.setActionListener(new SoapAction.ActionListener<ShopDetailsNewResult>() {

							@Override
							public void onSucceed(ShopDetailsNewResult result) {
								dismissProgress();
								// Views are bound only when the response contains a shop.
								if (result.businessShop != null) {
									mItem = result.businessShop;
									// 给相关控制设置数据
									bindData(mItem);
									// 延迟到页面加载后再滚动到顶端
									new Handler().postDelayed(new Runnable() 
									{

										@Override
										public void run() {
											mScrollView.scrollTo(0, 0);
										}
									}, 200);
								} else {
									Toast.makeText(ECShopsDetailsActivity.this,
											"没有找到商铺", Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onError(int resultCode) {
								dismissProgress();
								Toast.makeText(ECShopsDetailsActivity.this,
										"没有找到商铺", Toast.LENGTH_SHORT).show();
							}
						});
				ProtocolManager.getProtocolManager().submitAction(shopAction);
			}
		}).start();
	}

	/**
	 * 数据绑定
	 */
	private void bindData(BusinessShopEntity result) {
		if (result.getForm_time()!=null&&result.getTo_time()!=null) {
			openandcloseTime.setText(result.getForm_time()+"-"+result.getTo_time());
		}
		shopAddressTv.setText(result.getShopname());
		address.setText(result.getAddress());
		phoneNumber = result.getPhone();
		display_description_tv.setText("     " + result.getDescription());
		// 设置文本的行数；
		display_description_tv.post(new Runnable() 
		{
			Message msg;
			@Override
			public void run() {
				msg = new Message();
				msg.arg1 = display_description_tv.getLineCount();// 获取文本的行数；
				msg.what = GET_TEXTVIEW_LINES;
				handler.sendMessage(msg);
			}
		});
		ArrayList<String> list = new ArrayList<String>();
		if (null != result.getImageUrls()&& result.getImageUrls().length > 0
				&& result.getImageUrls()[0].length() > 5) {
			ll_index.setVisibility(View.VISIBLE);
			for (String url : result.getImageUrls()) {
				if (url.length() > 5) {
					list.add(url);
				}
			}
		}
		// Total shown next to the 1-based current index; it reads 0 when only the default picture
		// is shown.
		pictureCountText.setText(list.size() + "");
		// The detail response's product list replaces the shared list, so a later page-1 load
		// appends to it.
		mBuyBusinessAdapter.refeshList(bussnissItemlist = result.proDuctList);
		DisplayPagerAdapter displayPageAdapter = new DisplayPagerAdapter(
				list.toArray(new String[list.size()]));
		viewPager.setAdapter(displayPageAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Pages are 0-based, so the label shows position + 1.
				pictureAddText.setText((position + 1) + "");
			}
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 点击操作
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.ec_back:// 回退
			// Leaving from the back button and the back key does the same thing: an optional
			// "main_find" broadcast with showtype 1 and parent_id, then finish.
			if(isFindMain){
			Intent i=new Intent("main_find");
			i.putExtra("showtype", 1);
			i.putExtra("parent_id", parent_id);
			sendBroadcast(i);}
			finish();
			System.gc();
			break;
		case R.id.location:
		case R.id.address:
			// Latitude and longitude are parsed with Double.valueOf, so they must be numeric
			// strings for the map to open.
			if (mItem != null) {
				if (mItem.getAddress() == null) {
					Toast.makeText(this, "没有关于这个商家的地址", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent.setClass(getApplicationContext(), MapActivity.class);
				intent.putExtra("intent.title", (mItem.getShopname()));
				intent.putExtra("info.lat", Double.valueOf(mItem.getLatitude()));
				intent.putExtra("intent.lon",Double.valueOf(mItem.getLongitude()));
				intent.putExtra("intent.addr", (mItem.getAddress()));
				intent.putExtra("intent.titlecolor", "red");
				intent.putExtra("intent.shop.map.line", "intent.shop.map.line");
				startActivity(intent);
			}
			break;
		case R.id.phone: {
			if (mItem == null) {
				return;
			}
			// An empty phone string does nothing. Otherwise a dialog asks first, and only its
			// confirm button dials phoneNumber with ACTION_CALL.
			if (mItem.getPhone().length() == 0) {
				return;
			} else {
				final CustomDialog callDialog = new CustomDialog(ECShopsDetailsActivity.this,R.style.mystyle);
				callDialog.setCancelable(true);
				callDialog.setDialogTitle("是否拨打商铺电话");
				callDialog.setDialogContent("电话:" + phoneNumber);
				callDialog.setCancelBtn("取消");
				callDialog.setConfirmBtn("拨打");
				callDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callDialog.dismiss();
					}
				});
				callDialog.setConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						callDialog.dismiss();
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ phoneNumber));
						startActivity(intent);
					}
				});
				callDialog.show();
			}
			
		}
			break;
		case R.id.title_share:// 分享

			// Without a cached login entity, sharing opens the login screen instead. The shared
			// picture is the first gallery URL, or the logo when the array is empty.
			LoginEntity loginEntity= (LoginEntity)DataCache.getInstance().get("isLogined");
			if (loginEntity==null) {
				Intent loginIntent = new Intent(this,ECLoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			
			String shareUrl = "http://www.shop-portal.example/wweb_8/shop.php?accid="+Constants.INDUSTRY_ID+"&id=" + mItem.getShopid();
			String url ="";
			if(mItem.getImageUrls().length>0){
				url = mItem.getImageUrls()[0];
			}else{
				url = mItem.getLogoImage();
			}
			
			ShareUtils.getInstance().showImgShare(this,mItem.getShopname(),mItem.getDescription(), 
					url, 4, loginEntity.id, mItem.getShopid()+"", shareUrl);
			break;
		
		case R.id.title_collect:// 收藏
			
			
			// Collecting also needs a login; the request passes the user id, type code 4 and the
			// shop id as a string, as sharing does.
			if (mItem != null) {
				LoginEntity lr = (LoginEntity) DataCache.getInstance().get(
						"isLogined");
				if (lr == null) {//如果没有登陆则跳到登陆界面
					intent.setClass(this, ECLoginActivity.class);
					startActivity(intent);
					return;
				} else {
					CollectionListUtils.getInstance().collectionInfo(lr.id,
							4,mItem.getShopid()+"",this);
				}
			}
			break;
			
		case R.id.youhuijuanlingqu:
			
			LoginEntity entity = (LoginEntity) DataCache.getInstance().get("isLogined");
			// The cached id must be a numeric string, since Integer.parseInt throws otherwise;
			// only an id above 0 opens the coupon list.
			if (entity != null && Integer.parseInt(entity.id) > 0) {

				Intent intnet = new Intent(this, MyCouponActivity.class);
				startActivity(intnet);
			} else {

				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intnet = new Intent(this, ECLoginActivity.class);
				startActivity(intnet);
			}
			break;
			
		case R.id.displayStretch://展开全部
			// Switches between the 4-line limit and no limit, and the label shows the action the
			// next tap will take.
			if (isShowAll) {
				display_description_tv.setMaxLines(4);
				displayStretch.setText("展开全部");
				isShowAll=false;
			} else {
				display_description_tv.setMaxLines(Integer.MAX_VALUE);
				displayStretch.setText("收起全部");
				isShowAll=true;
			}
			break;
		default:
			break;
		}
	}

	/*
	 * pullToRfresh设置
	 */
	private void setPullToRefresh() {
		
		// The (false, true) proxy labels the bottom load-more footer and the (true, false) proxy
		// labels the top refresh header.
		mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多商品");
		mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多商品");
		mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes and broadcasts like the back button, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		if(isFindMain){
		Intent i=new Intent("main_find");
		i.putExtra("showtype", 1);
		i.putExtra("parent_id", parent_id);
		sendBroadcast(i);}
		finish();
		System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自动更新，下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Page 0 makes the listener replace the product list instead of appending to it.
		new LoaderShopAsy().execute(0);
	}

	/**
	 * 自动更新，上转加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// page only changes after a non-empty result, so a failed or empty load-more asks for the
		// same next page next time.
		int nextpage = page;
		new LoaderShopAsy().execute(nextpage + 1);
	}

	
	@SuppressWarnings("deprecation")
	class DisplayPagerAdapter extends PagerAdapter {

		private ImageView[] imageArray;
		private String[] imgUrls;

		/*
		 * 初始化控件获取商家图片集合
		 */
		@SuppressWarnings("deprecation")
		public DisplayPagerAdapter(String[] imgUrls) {
			this.imgUrls = imgUrls;
			// Slots are sized from imgUrls. There is always at least one slot, so an empty
			// gallery still shows one default picture.
			if (imgUrls.length > 0) {
				imageArray = new ImageView[imgUrls.length];
			} else {
				imageArray = new ImageView[1];
			}
			ImageLoaderOptions options = new ImageLoaderOptions();
			// Sets the activity's imageOptions field; the same icon is used as the loading,
			// empty-URL and failure placeholder.
			imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon,
					R.drawable.csl_pub_small_icon);
			if (imgUrls.length == 0) {
				ImageView imageView = new ImageView(ECShopsDetailsActivity.this);
				imageView.setImageResource(R.drawable.ec_image_default);
				imageArray[0] = imageView;
			} else {
				for (int i = 0; i < imgUrls.length; i++) {
					ImageView imageView = new ImageView(ECShopsDetailsActivity.this);
					imageArray[i] = imageView;
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(imgUrls[i],imageView, imageOptions);
				}
			}
		}
		/*
		 * 获得轮播图数量
		 */
		@Override
		public int getCount() {
			return imageArray.length;
		}
		/*
		 * 添加轮播图页面并设置点击查看大图
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Adds the prebuilt view for this position. A tap opens the full-screen viewer at that
			// position with all URLs; taps on the default picture do nothing because imgUrls is
			// empty.
			container.addView(imageArray[position]);
			imageArray[position].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (imgUrls.length > 0) {
						Intent intent = new Intent(ECShopsDetailsActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("imageUrls", imgUrls);
						intent.putExtra("image_position",position);
						startActivity(intent);
					}
				}
			});
			return imageArray[position];
		}
		/*
		 * 判断视图是否对应页面对象
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return arg0 == arg1;
		}
		/*
		 * 移除页面视图
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 
	 * 商铺加载更多
	 * 
	 */
	private class LoaderShopAsy extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(final Integer... params) {
			action = new RecommendAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "prodlist");
			action.addJsonParam("type", "0");
			action.addJsonParam("order_stype", "1");
			action.addJsonParam("recommend", 0);
			action.addJsonParam("panic_buy", 0);
			action.addJsonParam("shopid", mItem.getShopid());
			action.addJsonParam("order_type", "1");
			action.addJsonParam("stype", "0");
			action.addJsonParam("MemberID", mItem.getUserid());
			action.addJsonParam("page", params[0]);

			action.setActionListener(new SoapAction.ActionListener<RecommendResult>() {
				@Override
				public void onSucceed(RecommendResult result) {
					if (params[0] == 0) {
						page = 0;
						bussnissItemlist = result.recommendList;
						mBuyBusinessAdapter.refeshList(bussnissItemlist);
					} else {
						if (result.recommendList.size() > 0) {
							page = params[0];
							bussnissItemlist.addAll(result.recommendList);
							mBuyBusinessAdapter.refeshList(bussnissItemlist);
						}
					}
					mPullRefreshScrollView.onRefreshComplete();
				}

				@Override
				public void onError(int resultCode) {
					mPullRefreshScrollView.onRefreshComplete();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			// Adds nothing; completion is handled in the request listener, not here.
			super.onPostExecute(result);
		}
	}
}
