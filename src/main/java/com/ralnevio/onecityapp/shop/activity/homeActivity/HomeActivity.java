/*
 * Home tab screen, hosted inside an ECMainContainerActivity. It builds a vertical stack of section
 * views from the HomeResult held by the application. Pulling down refetches that data, falls back
 * to the file cache on error, and rebuilds every section. Pulling up fetches the next page of
 * recommended products and appends it to the recommend section. After each touch is lifted, the
 * screen polls the scroll position until it settles and then tells the parent to show or hide a
 * move-to-top control. The ad section's timer follows onRestart and onStop.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ScanCaptureActivity;
import com.ralnevio.onecityapp.shop.activity.SearchActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.action.RecommendAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.NotificationInfoActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.HomeAction;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<ScrollView>,
		HomeActivity_Recommend.OnMoveToTopListener, View.OnClickListener {

	/**
	 * Message codes handled by mHandler.
	 */
	private static final int HANDLER_MOVE_TO_TOP = 1;
	private static final int HANDLER_TOUCH_EVENT_ID = 2;
	private DisplayImageOptions mImageOptions;
	private HomeResult home;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private HomeActivity_Recommend mRecommed_item;
	private HomeActivity_Ad mAd_item;
	private HomeActivity_MenuItem mMenu_item;
	private HomeActivity_OsService mOsService_item;
	private HomeActivity_Panicbuying mPanicbuying_item;
	private HomeActivity_Business mBusiness_item;
	private ECMainContainerActivity mParentActivity;
	private ScrollView mScrollView;
	private ImageView iv_right;
	private LinearLayout mLl_left_group, mHome_search;

	/**
	 * Scroll Y from the previous poll. When two polls in a row read the same value, scrolling is
	 * treated as stopped.
	 */
	private int mLeastPointY;
	/**
	 * Scroll distance beyond which the move-to-top control appears: 70% of the display height.
	 */
	private int mHeight;
	private List<Integer> index_templateLists;
	private LinearLayout mHome_parent_layout;
	private List<View> mViewLists;
	private List<View> mViewDistanceLists;
	private View mRecommed_item_title;
	/**
	 * Last recommend page requested by pull-up. 0 means only the data from the home result is
	 * shown.
	 */
	private int page = 0;
	private boolean isshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_tab_home);
		// The hosting parent must be an ECMainContainerActivity, because the move-to-top control
		// is shown and hidden through it.
		mParentActivity = (ECMainContainerActivity) getParent();
		ImageLoaderOptions options = new ImageLoaderOptions();
		mImageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
		// initData must run before initView, since initView lays out the views that initData
		// collects.
		initData();
		initView();
	}

	/**
	 * Rebuilds the section list from the application's HomeResult, which must not be null. The
	 * order is ad, menu, service, panic-buy, business, recommend. The menu is always added; every
	 * other section is added only when its data list is non-empty. Templates come by position:
	 * business 0, recommend 1, panic-buy 2, service 3.
	 */
	private void initData() {
		home = WiseSiteApplication.getContext().getHomeResult();
		mViewDistanceLists = new ArrayList<View>();
		mViewLists = new ArrayList<View>();
		if (home.adList.size() > 0) {
			mAd_item = new HomeActivity_Ad(this, this, home);
			mViewLists.add(mAd_item.mView);
		}
		mMenu_item = new HomeActivity_MenuItem(this, home);
		mViewLists.add(mMenu_item.mView);
		index_templateLists = home.index_templateLists;
		if (home.serviceList.size() > 0) {
			mOsService_item = new HomeActivity_OsService(this,
					index_templateLists.get(3), home);
			mViewLists.add(mOsService_item.mView);
		}
		if (home.panicprodList.size() > 0) {
			mPanicbuying_item = new HomeActivity_Panicbuying(this,
					index_templateLists.get(2), home);
			mViewLists.add(mPanicbuying_item.mView);
		}
		if (home.businessShopLists.size() > 0) {
			mBusiness_item = new HomeActivity_Business(this,
					index_templateLists.get(0), home);
			mViewLists.add(mBusiness_item.mView);
		}
		if (home.recommendProList.size() > 0) {
			mRecommed_item = new HomeActivity_Recommend(this, index_templateLists.get(1), home);
			mRecommed_item.setOnMoveToTopListener(this);
			mViewLists.add(mRecommed_item.mView);
		}

		// One spacer per section, kept index-aligned with mViewLists. For example, 6 sections give
		// 6 spacers. The recommend section's spacer is inflated but not added.
		int viewLists = mViewLists.size();
		for (int i = 0; i < viewLists; i++) {
			View mViewDistance = (View) getLayoutInflater().inflate(
					R.layout.csl_item_activity_home_view, null);
			mViewDistanceLists.add(mViewDistance);
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1920-pixel-tall display gives 1344.
		mHeight = (int) (wm.getDefaultDisplay().getHeight() * 0.7);
	}

	/**
	 * Wires the header buttons and appends each section followed by its spacer. The recommend
	 * section is instead preceded by its title view, with 20-pixel top and bottom margins. This
	 * also runs again after a pull-down refresh, once the layout has been emptied.
	 */
	private void initView() {
		mLl_left_group = (LinearLayout) findViewById(R.id.iv_left_group);
		mLl_left_group.setOnClickListener(this);
		mHome_search = (LinearLayout) findViewById(R.id.home_search);
		mHome_search.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(this);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.home_scroll);
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		mScrollView.smoothScrollTo(0, 0);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		// A new title view is inflated on each call, so a rebuilt layout never reuses the old one.
		mRecommed_item_title = getLayoutInflater().inflate(
				R.layout.csl_item1_tab_home_surmise_fav_title, null);
		mHome_parent_layout = (LinearLayout) findViewById(R.id.home_parent_layout);
		int viewLists = mViewLists.size();
		for (int i = 0; i < viewLists; i++) {
			// Compares by reference to find the recommend section among the collected views.
			if (mRecommed_item != null
					&& mViewLists.get(i) == mRecommed_item.mView) {
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mParams.setMargins(0, 20, 0, 20);
				mRecommed_item_title.setLayoutParams(mParams);
				mHome_parent_layout.addView(mRecommed_item_title);
				mHome_parent_layout.addView(mViewLists.get(i));
			} else {
				mHome_parent_layout.addView(mViewLists.get(i));
				mHome_parent_layout.addView(mViewDistanceLists.get(i));
			}
		}
		initScrollListener();

	}

	@Override
	protected void onRestart() {
		// mAd_item is null when the home data has no ads.
		if (mAd_item != null && mAd_item.mView != null) {
			mAd_item.startTime();
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		if (mAd_item != null && mAd_item.mView != null) {
			mAd_item.stopTime();
		}
		super.onStop();
	}



	private void initScrollListener() {
		// Returning false lets the scroll view still handle every touch. The listener only starts
		// the settle polling when the finger lifts.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_TOUCH_EVENT_ID, v), 5);
				}
				return false;
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MOVE_TO_TOP:
				moveToTop();
				break;

			case HANDLER_TOUCH_EVENT_ID:
				// keep polling until scrolling stops, then show or hide the move-to-top button
				ScrollView scroller = (ScrollView) msg.obj;
				// Polls every 5 ms, recording the position each time, until a poll matches the
				// previous one. For example, 800 then 1500 then 1500 means it stopped at 1500, and
				// with mHeight 1344, 1500 - 1344 = 156 > 0, so the control is shown.
				if (mLeastPointY == scroller.getScrollY()) {
					int pointY = scroller.getScrollY();
					if (pointY - mHeight > 0) {
						// The parent receives this handler and HANDLER_MOVE_TO_TOP; that message
						// code is handled above by calling moveToTop.
						mParentActivity.showMoveToTop(mHandler, HANDLER_MOVE_TO_TOP);
					} else {
						mParentActivity.hintMoveToTop();
					}
				} else {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_TOUCH_EVENT_ID, scroller), 5);
					mLeastPointY = scroller.getScrollY();
				}
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		// Pull-down requests "getindex" to replace the entire home result.
		HomeAction action = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getindex");
		action.setActionListener(new SoapAction.ActionListener<HomeResult>() {
			@Override
			public void onSucceed(final HomeResult rst) {
				// page is reset because the rebuilt recommend section again holds only the first
				// data. The result is cached under "HomeAction" and stored in the application,
				// where initData reads it, and then the layout is emptied and rebuilt.
				page = 0;
				FileCache.getInstance().put("HomeAction", rst, true);
				WiseSiteApplication.getContext().setHomeResult(rst);
				mHome_parent_layout.removeAllViews();
				initData();
				initView();
				mPullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onError(final int code) {
				// On a network error, the application's result is set to the cached value even
				// when that value is null. If a cached value exists, onSucceed replays it, so the
				// screen rebuilds from the cache; otherwise a toast is shown and the refresh
				// indicator stops.
				HomeResult mHomeResult = (HomeResult) FileCache.getInstance()
						.get("HomeAction");
				WiseSiteApplication.getContext().setHomeResult(mHomeResult);
				HomeResult resultitem = (HomeResult) FileCache.getInstance()
						.get("HomeAction");
				if (resultitem != null) {
					onSucceed(resultitem);
				} else {
					Util.toast(HomeActivity.this, R.string.netword_error);
					mPullToRefreshScrollView.onRefreshComplete();
				}
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		RecommendAction action = new RecommendAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "prodlist");
		action.addJsonParam("recommend", 1);
		// page moves forward before the request and moves back on an empty result or an error, so
		// the next pull retries the same page. For example, page 0 requests 1, an empty reply
		// shows the last-one toast, and page returns to 0.
		page = page + 1;
		action.addJsonParam("page", page);
		action.setActionListener(new SoapAction.ActionListener<RecommendResult>() {
			@Override
			public void onSucceed(final RecommendResult rst) {
				// Without a recommend section, because the home data had none, any fetched items
				// are dropped and handled like an empty page.
				if (rst.recommendList.size() > 0 && mRecommed_item != null) {
					mRecommed_item.addItem(rst.recommendList);
				} else {
					Toast.makeText(HomeActivity.this, R.string.last_one, Toast.LENGTH_SHORT).show();
					if (page > 0) {
					    page = page - 1;
					}
				}
				mPullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			public void onError(final int code) {
				if (page > 0) {
				    page = page - 1;
				}
				mPullToRefreshScrollView.onRefreshComplete();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void moveToTop() {
		mScrollView.smoothScrollTo(0, 0);
		mParentActivity.hintMoveToTop();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_left_group:
			Intent toScanIntent = new Intent(HomeActivity.this, ScanCaptureActivity.class);
			startActivity(toScanIntent);
			break;
		case R.id.iv_right:
			// A non-null "isLogined" entry in DataCache counts as logged in.
			LoginEntity mloginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
			if (mloginEntity != null) {
				Intent intentNotif = new Intent(HomeActivity.this, NotificationInfoActivity.class);
				startActivity(intentNotif);
			} else {
				Intent loginIntent_4 = new Intent(HomeActivity.this, ECLoginActivity.class);
				startActivity(loginIntent_4);
			}
			break;
		case R.id.home_search:
			Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-checks the current scroll position against the same threshold, so the parent's
		// control matches this screen when it returns to the foreground.
		int pointY = mScrollView.getScrollY();
		if (pointY - mHeight > 0) {
			mParentActivity.showMoveToTop(mHandler, HANDLER_MOVE_TO_TOP);
		} else {
			mParentActivity.hintMoveToTop();
		}
	}
}
